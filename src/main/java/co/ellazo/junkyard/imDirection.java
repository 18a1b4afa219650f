package co.ellazo.junkyard;

/**
 * Unit step from x1,y1 towards x2,y2: DX and DY are each -1, 0 or 1 (y grows downward).
 */
public class imDirection {
	public int DX, DY;

	public imDirection(int x1, int y1, int x2, int y2) {
		DX = Integer.signum(x2 - x1);
		DY = Integer.signum(y2 - y1);
	}
}
