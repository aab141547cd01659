// Stand-in for Firebase data transport's TransportContext (outside library, renamed transport.TransportContext).
package transport;

public interface TransportContext {
}
