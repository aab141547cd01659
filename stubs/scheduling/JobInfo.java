// Stand-in for Firebase data transport's job info and its Priority (outside library, renamed scheduling.JobInfo).
package scheduling;

public class JobInfo {
    public enum Priority {
        DEFAULT
    }
}
