// Stand-in for Google Play services' OnCanceledListener (outside library, renamed g5.b_2).
package g5;

public interface b_2 {
    void e();
}
