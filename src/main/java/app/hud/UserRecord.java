package app.hud;

/**
 * Request flags for one friend, kept in FriendDatabase.friendStatuses keyed by name.
 */
public class UserRecord {
        public String name;
        public boolean confirmed = false;
        public boolean declined = false;
        public boolean asked = false;
        public boolean accepted = false;
    }
