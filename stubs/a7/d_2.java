// Stand-in for Firebase Dynamic Links' GoogleAnalyticsParameters and its Builder (outside library, renamed a7.d_2).
package a7;

public class d_2 {

    public static class a_2 {
        /** setSource */
        public a_2 c(String source) {
            return this;
        }

        /** setCampaign */
        public a_2 b(String campaign) {
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2();
        }
    }
}
