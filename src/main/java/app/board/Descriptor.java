/*
 * Immutable record of a code, name, level and value, each set once through the constructor.
 */
package app.board;

public class Descriptor {

	public final int code;
	public final String name;
	public final int level;
	public final int value;

	public Descriptor(int code,String name,int level,int value) {
		this.code = code;
		this.name = name;
		this.level = level;
		this.value = value;
	}

}
