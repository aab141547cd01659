// Stand-in for AdMob's AdRequest and its Builder (outside library, renamed p2.f_2).
package p2;

public class f_2 {

    public static class a_2 {
        /** build */
        public f_2 c() {
            return new f_2();
        }
    }
}
