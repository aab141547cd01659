/*
 * An inbox entry: a user id and its request flag bits.
 */
package app.hud;

public class FriendRecord {

    public String userId;
    public int requestFlags;

}
