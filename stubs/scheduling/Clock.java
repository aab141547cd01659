// Stand-in for Firebase data transport's Clock as its scheduler names it (outside library, renamed scheduling.Clock).
package scheduling;

public interface Clock {
}
