/*
 * Draws strings in a held font: init sets it to the small font, and drawText applies that font to
 * the Graphics before each draw.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer implements Fonts {
	
	public Font font;

	public final void init() {
		this.font = SMALL_FONT;
	}

	public final void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(this.font);
		g.drawString(text, x, y, anchor);
	}
}
