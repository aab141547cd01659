// Stand-in for AdMob's ResponseInfo (outside library, renamed p2.u_2).
package p2;

public class u_2 {
    @Override
    public String toString() {
        return "{}";
    }
}
