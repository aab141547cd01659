// Stand-in for AdMob's OnUserEarnedRewardListener (outside library, renamed p2.s_2).
package p2;

public interface s_2 {
    void a(g3.a_2 reward);
}
