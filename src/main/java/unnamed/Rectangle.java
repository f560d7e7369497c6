package unnamed;

/** Holds the position and size of a rectangle */
public class Rectangle {
	
	// Stores the left and top corner and the size of the rectangle (no self-correction)
	public int left;
	public int top;
	public int width;
	public int height;
	
	/**
	 * All four start at -1, and nothing keeps the width or height positive.
	 */
	public Rectangle () {
		top = left = width = height = -1;
	}

	public Rectangle (int left, int top, int width, int height) {		
		set(left, top, width, height);
	}

	public Rectangle (Rectangle rec) {
		set(rec.left, rec.top, rec.width, rec.height);
	}
	
	public void set (int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
