// Stand-in for Firebase data transport's synchronization guard (outside library, renamed sync.Dispatcher): runs a section and returns its result.
package sync;

import java.util.function.Supplier;

public interface Dispatcher {
    <T> T dispatch(Supplier<T> section);
}
