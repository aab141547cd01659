// Stand-in for Google Play services' Continuation (outside library, renamed tasks.TaskContinuation).
package tasks;

public interface TaskContinuation<T, R> {
    R then(LevelBoard<T> task) throws Exception;
}
