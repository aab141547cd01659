// Stand-in for Google Play services' OnFailureListener (outside library, renamed tasks.FailureListener).
package tasks;

public interface FailureListener {
    void onFailure(Exception e);
}
