/*
 * Exposes one shared CoinReward.Callback instance; its private constructor blocks creating others.
 */
package app.resids;

public final class DefaultInstance
  implements CoinReward.Callback {
  public static final DefaultInstance instance = new DefaultInstance();
  
  private DefaultInstance() {}
}
