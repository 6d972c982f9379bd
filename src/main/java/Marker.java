import javax.microedition.lcdui.Graphics;

public final class Marker implements Fonts  {
	
	public GameCanvas canvas;

	/**
	 * A marked marker writes 3 into every grid cell it covers, so enemies bounce off it.
	 */
	public Marker(int posX, int posY, int height, int width, boolean mark, GameCanvas canvas) {
		this.posX = posX;
		this.posY = posY;
		this.mark = mark;
		this.canvas = canvas;
		if(mark==true)
		{
			for(int i=0;i<height;i++)
			{
				for(int j=0;j<width;j++)
				{
					this.canvas.cutGrid[posY-5+i][posX-5+j] = 3;
				}
			}
		}
	}

	public int posX;
	public int posY;
	public boolean mark;

	public final void paint(Graphics g) {
		g.setColor(-1);
		if (this.mark == true) {
			// Anchor 20 is TOP|LEFT; the marker at x 77 draws the red box.
			if (this.posX == 77) {
				g.drawImage(this.canvas.boxRedImage,
						this.posX, this.posY, 20);
			} else {
				g.drawImage(this.canvas.boxBlackImage,
						this.posX, this.posY, 20);
			}
		}
	}
}
