/*
 * Declares closeable storage of transport events keyed by TransportContext: events are persisted
 * and loaded per context, marked in flight and then released, and each context has a next call
 * time.
 */
package storage;

import transport.Event;
import transport.TransportContext;

import java.io.Closeable;

public interface EventStore extends Closeable {
    PersistedEvent persistEvent(TransportContext transportContext, Event event);

    Iterable<PersistedEvent> loadEvents(TransportContext transportContext);

    boolean hasPendingEvents(TransportContext transportContext);

    long getNextCallTime(TransportContext transportContext);

    void markInFlight(Iterable<PersistedEvent> events);

    void setNextCallTime(TransportContext transportContext, long nextCallTime);

    void releaseInFlight(Iterable<PersistedEvent> events);

    int getPendingCount();

    Iterable<TransportContext> getContextKeys();
}
