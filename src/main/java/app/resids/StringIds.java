/*
 * Holds one fixed string resource identifier, assigned in a static initializer.
 */
package app.resids;

public final class StringIds {
  public static final int stringIdOne;

  static {
    stringIdOne = 2131100224;
  }
}
