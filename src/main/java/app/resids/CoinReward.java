package app.resids;

/** Coin reward hand-off; DefaultInstance is its one shared callback. */
public final class CoinReward {

    public interface Callback {
    }
}
