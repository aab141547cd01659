// Stand-in for Play Core's OnSuccessListener (outside library, renamed h6.c_2).
package h6;

public interface c_2<T> {
    void a(T result);
}
