package app.alerts;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The five lanes of one fish path: lane 0 follows the waypoints, the others run beside it.
 */
class PathGroup {
    final Lane[] lanes = new Lane[5];

    PathGroup() {
        for (int i = 0; i < lanes.length; i++)
            lanes[i] = new Lane();
    }

    static class Lane {
        final ArrayList<PointF> points = new ArrayList<>();
    }
}
