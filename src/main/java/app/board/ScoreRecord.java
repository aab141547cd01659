/*
 * Holds eight int values and a code; setValues overwrites all nine in one call, reusing the array
 * allocated once.
 */
package app.board;

class ScoreRecord {


	public final int[] values;
	public int code;


	public ScoreRecord() {
		this.values = new int[8];
	}


	public void setValues(int newCode, int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7) {
		values[0] = v0;
		values[1] = v1;
		values[2] = v2;
		values[3] = v3;
		values[4] = v4;
		values[5] = v5;
		values[6] = v6;
		values[7] = v7;
		code = newCode;
	}
}
