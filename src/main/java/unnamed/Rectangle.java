package unnamed;

/** Holds the bounds of a rectangle */
public class Rectangle {
	
	// Stores the bounds of the rectangle (no self-correction)
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	/**
	 * All four sides start at -1, and nothing keeps left below right or top below bottom.
	 */
	public Rectangle () {
		top = left = right = bottom = -1;
	}

	public Rectangle (int left, int top, int right, int bottom) {		
		set(left, top, right, bottom);
	}

	public Rectangle (Rectangle rec) {
		set(rec.left, rec.top, rec.right, rec.bottom);
	}
	
	public void set (int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
