// Stand-in for AdMob's OnInitializationCompleteListener (outside library, renamed u2.c_2).
package u2;

public interface c_2 {
    void a(b_2 status);
}
