// Stand-in for Firebase data transport's PersistedEvent (outside library, renamed storage.PersistedEvent).
package storage;

public interface PersistedEvent {
}
