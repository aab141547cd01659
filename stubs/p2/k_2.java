// Stand-in for AdMob's FullScreenContentCallback (outside library, renamed p2.k_2).
package p2;

public class k_2 {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(a_2 adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
