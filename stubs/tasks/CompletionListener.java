// Stand-in for Google Play services' OnCompleteListener (outside library, renamed tasks.CompletionListener).
package tasks;

public interface CompletionListener<T> {
    void onComplete(LevelBoard<T> task);
}
