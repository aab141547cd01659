// Stand-in for Play Core's Task (outside library, renamed h6.d_2); listeners run on the main looper.
package h6;

import g5.g_2;

public class d_2<T> extends g_2<T> {

    /** addOnSuccessListener */
    public d_2<T> d(c_2<T> listener) {
        when(() -> { if (getException() == null) listener.a(q()); });
        return this;
    }

    /** addOnFailureListener */
    public d_2<T> b(b_2 listener) {
        when(() -> { if (getException() != null) listener.c(getException()); });
        return this;
    }
}
