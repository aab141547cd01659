// Stand-in for Play Core's internal Preconditions (outside library, renamed core.Preconditions).
package core;

public class Preconditions {
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
