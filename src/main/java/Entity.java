/**
 * Holds a screen position that starts at x 120 and the given y, reports it, and moves it by
 * applyOffset; the orientation it reports is always 0.
 */
public final class Entity extends AnimationPlayer {

	private int posX = 120, posY;

	public Entity( LevelData level, int id, int y ) {
		super( level );
		this.posY = y;
	}

	public final byte getOrientation() {
		return 0;
	}

	public final int getOffsetX() {
		return this.posX;
	}

	public final int getOffsetY() {
		return this.posY;
	}

	public final void applyOffset( int dx, int dy ) {
		this.posX += dx;
		this.posY += dy;

	}

}
