package map.view;

/** Receives taps on map points. */
public interface PointListener {
    void onRedrawRequested();

    void onPointTapped(MapSprite sprite);
}
