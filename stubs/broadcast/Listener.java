// Stand-in for Play Core's internal state-update listener (outside library, renamed broadcast.Listener).
package broadcast;

public interface Listener {
    void onEvent(Object event);
}
