// Stand-in for Firebase data transport's client-health sink (outside library, renamed store.EventSink).
package store;

public interface EventSink {
}
