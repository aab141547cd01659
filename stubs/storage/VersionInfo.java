// Stand-in for Firebase data transport's schema version (outside library, renamed storage.VersionInfo).
package storage;

class VersionInfo {
    static final int version = 1;
}
