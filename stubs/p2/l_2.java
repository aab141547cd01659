// Stand-in for AdMob's LoadAdError (outside library, renamed p2.l_2).
package p2;

public class l_2 extends a_2 {
    private final String message;

    public l_2(String message) {
        this.message = message;
    }

    /** getMessage */
    public String c() {
        return message;
    }

    /** getResponseInfo */
    public u_2 f() {
        return new u_2();
    }
}
