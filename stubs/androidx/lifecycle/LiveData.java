// Stand-in for AndroidX Lifecycle's LiveData (outside library): holds a value and hands each new one to its observers on the main looper.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveData<T> {
    private final List<Observer<? super T>> observers = new CopyOnWriteArrayList<>();
    private volatile T value;
    private volatile boolean set;

    /** Call on the main thread. */
    protected void setValue(T value) {
        this.value = value;
        set = true;
        for (Observer<? super T> observer : observers) observer.onChanged(value);
    }

    protected void postValue(T value) {
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    /** The observer also gets the current value, if one was set. */
    public void observeForever(Observer<? super T> observer) {
        observers.add(observer);
        if (set) observer.onChanged(value);
    }
}
