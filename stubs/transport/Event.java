// Stand-in for Firebase data transport's Event (outside library, renamed transport.Event).
package transport;

public interface Event {
}
