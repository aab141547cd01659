/*
 * Holds a quadratic curve path and its measure; each addCurve call begins a new subpath at the
 * start point, adds one curve and rebinds the measure to the path.
 */
package game.board;

import android.graphics.Path;
import android.graphics.PathMeasure;

class QuadPath {
    private final Path path = new Path();
    private final PathMeasure measure = new PathMeasure();

    public QuadPath() {
    }

    public void addCurve(float startX, float startY, float ctrlX, float ctrlY, float endX, float endY, float ctrlZ) {
        this.path.moveTo(startX, startY);
        this.path.quadTo(ctrlX, ctrlY, endX, endY);
        this.measure.setPath(this.path, false);
    }
}
