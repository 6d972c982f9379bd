/*
 * Shared font constants that implementing classes, such as Monster and BonusBox, use by plain
 * name.
 */
import javax.microedition.lcdui.Font;

public interface Fonts {
	
	public static final Font PROMPT_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font MENU_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font LARGE_FONT = createLargeFont();
	public static final Font SMALL_FONT = createSmallFont();
	
	/**
	 * The earlier getFont results are dropped, so only the returned bold monospace medium font
	 * becomes LARGE_FONT; createSmallFont likewise yields plain system small.
	 */
	private static Font createLargeFont()
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}
	
	private static Font createSmallFont()
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

}
