// Stand-in for Firebase data transport's Clock (outside library, renamed clock.Clock).
package clock;

public interface Clock {
}
