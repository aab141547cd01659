// Stand-in for Google Play services' OnCompleteListener (outside library, renamed g5.c_2).
package g5;

public interface c_2<T> {
    void a(g_2<T> task);
}
