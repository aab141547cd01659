package map;

import app.alerts.Tween;

/** The map menu's hint tour: while touring, the hand hint tween runs and menu touches wait. */
public class MapMenu {
    public static boolean touring;
    public static final Tween hintTween = new Tween();
}
