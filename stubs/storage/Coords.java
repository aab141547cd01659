// Stand-in for Firebase data transport's default store settings (outside library, renamed storage.Coords).
package storage;

class Coords {
    static final Coords DEFAULT = new Coords();
}
