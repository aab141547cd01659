// Stand-in for AndroidX Lifecycle's Observer (outside library).
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
