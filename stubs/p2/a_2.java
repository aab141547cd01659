// Stand-in for AdMob's AdError (outside library, renamed p2.a_2).
package p2;

public class a_2 {
}
