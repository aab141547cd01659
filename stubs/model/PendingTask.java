// Stand-in for Firebase data transport's pending-work record (outside library, renamed model.PendingTask).
package model;

public interface PendingTask {
}
