// Stand-in for Play Core's internal broadcast receiver (outside library, renamed broadcast.ListenerReceiver): hands each broadcast to its registry.
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ListenerReceiver extends BroadcastReceiver {
    private final ListenerRegistry registry;

    ListenerReceiver(ListenerRegistry registry, Object unused) {
        this.registry = registry;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        registry.onReceive(context, intent);
    }
}
