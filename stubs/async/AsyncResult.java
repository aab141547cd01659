// Stand-in for Google Play services' Task as the installations API names it (outside library, renamed async.AsyncResult).
package async;

public class AsyncResult<T> extends com.google.android.gms.tasks.Task<T> {
}
