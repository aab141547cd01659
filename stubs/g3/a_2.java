// Stand-in for AdMob's RewardItem (outside library, renamed g3.a_2).
package g3;

public class a_2 {
}
