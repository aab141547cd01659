// Stand-in for Firebase Dynamic Links' IosParameters and its Builder (outside library, renamed a7.e_2).
package a7;

public class e_2 {

    public static class a_2 {
        public a_2(String bundleId) {
        }

        /** setAppStoreId */
        public a_2 b(String id) {
            return this;
        }

        /** build */
        public e_2 a() {
            return new e_2();
        }
    }
}
