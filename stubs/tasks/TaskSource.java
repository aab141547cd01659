// Stand-in for Google Play services' TaskCompletionSource (outside library, renamed tasks.TaskSource).
package tasks;

public class TaskSource<T> {
    private final LevelBoard<T> task = new LevelBoard<>();

    public void setResult(T result) {
        task.complete(result, null);
    }

    public LevelBoard<T> getTask() {
        return task;
    }
}
