/*
 * Holds four fixed integer attribute resource identifiers, assigned once in a static initializer.
 */
package app.resids;

public final class AttrIds {
  public static final int attrIdOne;
  public static final int attrIdThree;
  public static final int attrIdFour;
  public static final int attrIdTwo;
  
  static {
    attrIdTwo = 2130903918;
    attrIdOne = 2130903841;
    attrIdFour = 2130904157;
    attrIdThree = 2130904155;
  }
}
