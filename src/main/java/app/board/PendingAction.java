package app.board;

import app.alerts.Tween;

/**
 * One tile of the reveal preview: its place and size, the part of the picture it shows
 * (texLeft..texBottom) and its stage (-1 hidden, 1 cover, 2 or more picture). The tweens swell the
 * landing piece and shrink it back to the tile size.
 */
class PendingAction {
    int stage;
    float x, y, width, height, texLeft, texTop, texRight, texBottom;
    final Tween[] growTweens = {new Tween(), new Tween()};
    final Tween[] shrinkTweens = {new Tween(), new Tween()};
}
