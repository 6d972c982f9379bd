import javax.microedition.lcdui.Font;

public interface Fonts {
	
	public static final Font PROMPT_FONT = Font.getFont(64, 0, 8);
	public static final Font MENU_FONT = Font.getFont(0, 1, 8);
	public static final Font LARGE_FONT = createR();
	public static final Font SMALL_FONT = createS();
	
	private static Font createR()
	{
		// Only the last getFont result is kept; the earlier calls' fonts are dropped.
		Font.getFont(0,0,0);
		return Font.getFont(32, 1, 0);
	}
	
	private static Font createS()
	{
		Font.getFont(0,0,16);
		Font.getFont(0, 1, 16);
		return Font.getFont(0, 0, 8);
	}

}
