// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings and its Builder (outside library, renamed r7.f_2).
package r7;

public class f_2 {

    public static class b_2 {
        /** build */
        public f_2 c() {
            return new f_2();
        }
    }
}
