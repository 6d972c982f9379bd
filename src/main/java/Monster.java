/*
 * A rectangle that moves over the canvas's shared grid and changes course now and then. Each move
 * call advances a tick, probes the cells just past its leading edges, turns back on blocking
 * squares, then steps one cell per axis. A square 4 can start the canvas blood effect, and hits
 * tests a screen point against the rectangle.
 */
import java.util.Random;

public final class Monster implements Fonts {
	
	public Random random;
	public int posX, posY, width, height, dirX, dirY, tick, halfW, halfH;
	public boolean alive;
	public GameCanvas canvas;
	
	public Monster(int posX, int posY, int width, int height,
			int tick, int halfW, int halfH, GameCanvas canvas) {
		this.random = new Random();
		this.dirX = 1;
		this.dirY = 1;
		this.alive = true;
		this.halfW = halfW;
		this.halfH = halfH;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.tick = tick;
		this.canvas = canvas;
	}
	
	/**
	 * Math.abs(nextInt() % 2) is 0 or 1, so each moving axis either keeps its direction or stops;
	 * an axis already at 0 stays 0 until aimAt.
	 */
	private void randomizeDirection()
	{
		if(this.dirX!=0)
			this.dirX = (Math.abs(random.nextInt() % 2)*this.dirX); 
		if(this.dirY!=0)
			this.dirY = (Math.abs(random.nextInt() % 2)*this.dirY);
	}

	public final void move(int playerX, int playerY) {
		// Tick climbs to 120 and stops there; because aimAt resets it to 0, a monster starting at
		// 0 randomizes at call 60 and aims at call 120, every 120 calls.
		if (this.tick < 120) {
			this.tick++;
		}
		if(this.tick == 60)
			randomizeDirection();
		else if (this.tick == 120)
			aimAt(playerX, playerY);
		// Probes the grid column just outside the leading edge; grid indices are screen
		// coordinates minus 5, and the extra 1 reaches past the left edge.
		if (this.dirX == 1)
			bounceHorizontal((this.posX + this.halfW - 5), -1);
		else if (this.dirX == -1)
			bounceHorizontal((this.posX - this.halfW - 1 - 5), 1);
		if (this.dirY == 1)
			bounceVertical((this.posY + this.halfH - 5), -1);
		else if (this.dirY == -1)
			bounceVertical((this.posY - this.halfH - 1 - 5), 1);
		this.posX += this.dirX;
		this.posY += this.dirY;
	}

	private void bounceVertical(int y, int direction) {
		boolean done = false;
		// Scans the monster's width along row y and stops at the first blocking square (1, 3 or
		// 4), sending dirY back the given way.
		for (int i = 0; i < this.width && done == false; i++) {
			short square = this.canvas.area[(y)][(this.posX - this.halfW + i - 5)];
			if (square == 1 || square == 3/*BonusBox square*/
					|| square == 4) {
				this.dirY = direction;
				done = true;
				// Touching a square 4 while no blood runs sets it off, with the blood at that
				// cell in screen coordinates (+5).
				if (square == 4 && this.canvas.bloodRunning == false) {
					this.canvas.bloodRunning = true;
					this.canvas.bloodX = (this.posX - this.halfW + i);
					this.canvas.bloodY = (y + 5);
					this.canvas.locateBlood();
				}
			}
		}
	}
	
	private void bounceHorizontal(int x, int direction) {
		boolean done = false;
		for (int i = 0; i < this.height && done == false; i++) {
			short square = this.canvas.area[(this.posY - this.halfH + i - 5)][(x)];
			if (square == 1 || square == 3/*BonusBox square*/
					|| square == 4) {
				this.dirX = direction;
				done = true;
				if (square == 4 && this.canvas.bloodRunning == false) {
					this.canvas.bloodRunning = true;
					this.canvas.bloodX = (x + 5);
					this.canvas.bloodY = (this.posY - this.halfH + i);
					this.canvas.locateBlood();
				}
			}
		}
	}
	
	//X -1 left +1 right
	//Y -1 up +1 down
	private void aimAt(int playerX, int playerY)
	{
		if(this.posX < playerX)
			this.dirX = 1;
		else if(this.posX > playerX)
			this.dirX = -1;
		else if(this.posX == playerX)
			this.dirX = 0;
		if(this.posY < playerY)
			this.dirY = 1;
		else if(this.posY > playerY)
			this.dirY = -1;
		else if(this.posY == playerY)
			this.dirY = 0;
		// Restarting the tick lets move count up again to the next randomize and aim.
		this.tick = 0;
	}
	
	public final boolean hits(int x, int y)
	{
		int distX = 0, distY = 0;
		// The hit area is this box widened by 10 cells to the left and above; with leftX 45, grid
		// x 36 (9 left) can hit, but x 35 cannot.
		int leftX = this.posX - (this.width/2), topY = this.posY - (this.height/2);
		x = x - 5;
		y = y - 5;
		if(x <= leftX)
		{
			distX = leftX - x;
			if(distX<10)
			{
				if(y <= topY)
				{
					distY = topY - y;
					if(distY<10)
					{
						return true;
					}
				} else if(y > topY)
				{
					distY = y - topY;
					if(distY<this.height)
					{
						return true;
					}
				}
			}
		} else if(x > leftX) {
			distX = x - leftX;
			if(distX<this.width)
			{
				if(y <= topY)
				{
					distY = topY - y;
					if(distY<10)
					{
						return true;
					}
				} else if(y > topY)
				{
					distY = y - topY;
					if(distY<this.height)
					{
						return true;
					}
				}
			}
		}
		return false;		
	}
}
