import javax.microedition.lcdui.Graphics;

/**
 * The grid marks a visible box makes are undone only by code outside this class; draw only paints
 * images.
 */
public final class BonusBox implements Fonts  {
	
	public GameCanvas canvas;

	/**
	 * A visible box writes 3 into every grid cell it covers, so monsters bounce off it.
	 */
	public BonusBox(int posX, int posY, int height, int width, boolean visible, GameCanvas canvas) {
		this.posX = posX;
		this.posY = posY;
		this.visible = visible;
		this.canvas = canvas;
		// An invisible box leaves the grid untouched, so monsters pass through the space where it
		// would be.
		if(visible==true)
		{
			for(int i=0;i<height;i++)
			{
				for(int j=0;j<width;j++)
				{
					// Rows come from posY and columns from posX, both shifted by 5; a box reaching
					// past the grid throws ArrayIndexOutOfBoundsException.
					this.canvas.area[posY-5+i][posX-5+j] = 3;
				}
			}
		}
	}

	public int posX;
	public int posY;
	public boolean visible;

	public final void draw(Graphics g) {
		g.setColor(-1);
		if (this.visible == true) {
			// Anchor 20 is TOP|LEFT; the box at x 77 is the red one.
			if (this.posX == 77) {
				g.drawImage(this.canvas.redBoxImage,
						this.posX, this.posY, 20);
			} else {
				g.drawImage(this.canvas.blackBoxImage,
						this.posX, this.posY, 20);
			}
		}
	}
}
