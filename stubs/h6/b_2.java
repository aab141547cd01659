// Stand-in for Play Core's OnFailureListener (outside library, renamed h6.b_2).
package h6;

public interface b_2 {
    void c(Exception e);
}
