package app.board;

/**
 * A ladder token moving along a quadratic curve from start through ctrl to end; progress runs
 * from 0 to 1 while moving, and pending marks a move that is set up but not started.
 */
class TweenState {
    boolean moving, pending;
    float progress, startX, startY, ctrlX, ctrlY, endX, endY;
}
