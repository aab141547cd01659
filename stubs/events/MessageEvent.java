// Stand-in for the billing sample's LiveData event (outside code, renamed events.MessageEvent): hands each value sent to its observers on the main looper.
package events;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class MessageEvent<T> extends LiveData<T> {

    public void send(T value) {
        postValue(value);
    }

    /** Observes another LiveData on this event's behalf. */
    public <S> void observeSource(LiveData<S> source, Observer<S> onChanged) {
        source.observeForever(onChanged);
    }

    public void subscribe(Observer<? super T> observer) {
        observeForever(observer);
    }
}
