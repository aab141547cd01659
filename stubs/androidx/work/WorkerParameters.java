// Stand-in for AndroidX WorkManager's WorkerParameters (outside library): the tags of the request being run.
package androidx.work;

import java.util.Set;

public class WorkerParameters {
    final Set<String> tags;

    public WorkerParameters(Set<String> tags) {
        this.tags = tags;
    }
}
