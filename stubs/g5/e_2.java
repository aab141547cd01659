// Stand-in for Google Play services' OnSuccessListener (outside library, renamed g5.e_2).
package g5;

public interface e_2<T> {
    void a(T result);
}
