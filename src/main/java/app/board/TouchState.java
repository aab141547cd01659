/*
 * Holds mutable touch state; mode starts at 0, all other fields at -1.
 */
package app.board;

public class TouchState {

	public int mode = 0;

	public int index = -1;
	public float scale = -1;
	public float offset = -1;
	public int rowIndex = -1;
	public int colIndex = -1;

	/**
	 * Restores every field to its declared starting value.
	 */
	public void reset() {

		mode = 0;
		index = -1;
		scale = -1;
		offset = -1;
		rowIndex = -1;
		colIndex = -1;

	}

}
