/*
 * Holds one board cell's mutable state; -1 marks no colour or special.
 */
package app.board;

class Cell {

	int color = -1;
	int special = -1;
	int owner = 0;
	
	boolean active = false;
	boolean visited = false;
	boolean marked = false;
	boolean flag = false;

}
