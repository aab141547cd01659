// Stand-in for Google Play services' OnFailureListener (outside library, renamed g5.d_2).
package g5;

public interface d_2 {
    void c(Exception e);
}
