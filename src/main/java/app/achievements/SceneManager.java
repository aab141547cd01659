/*
 * Routes touch input and the per-frame draw to whichever screen screenId names, and switches
 * screens through setScreen. setScreen raises screenChanged only when the id actually differs, and
 * the next update on screen 0, 15, 16 or 17 lowers it again. Entering screen 16 also resets the
 * achievements scroller to limits -2190..0, restarts StateHolder.bufferL and re-sorts the list,
 * and touch handling on 16 then waits until bufferL reports finished.
 */
package app.achievements;

import android.view.MotionEvent;

import app.coin.StateHolder;

public class SceneManager
{
    public static int screenId;
    private static boolean screenChanged;

    // Screen ids: 15 lucky wheel, 16 achievements, 17 map zoom
    public static void onTouch(float x, float y, MotionEvent event)
    {
        switch (SceneManager.screenId)
        {
            case 15:
                LuckyWheel.onWheelTouch(x, y, event);
                break;
            case 16:

                // Scrolling is blocked while the wheel is up, an unlock is pending or the bufferL
                // sequence started by setScreen is still running.
                if(!LuckyWheel.active &&!Achievements.pendingUnlock &&
                        StateHolder.bufferL.isFinished())
                    Achievements.scroller.onTouch(x,y,event);

                break;
            case 17:
                AchievementsPanel.handler.onTouch(x,y,event);
                break;
        }
    }

    public static void update()
    {
        switch (SceneManager.screenId)
        {
            case 0:
            {
                if(screenChanged)
                    screenChanged = false;

                break;
            }
            case 15:

                if(screenChanged)
                    screenChanged = false;

                LuckyWheel.drawWheel();

                if(LuckyWheel.closing)
                    LuckyWheel.drawBuyPanel();

                if(LuckyWheel.pendingCollect)
                    LuckyWheel.fadeOutSpinLabel();

                break;
            case 16:

                if(screenChanged)
                    screenChanged = false;

                Achievements.drawAchievements();

                break;
            case 17:

                if(screenChanged)
                    screenChanged = false;

                AchievementsPanel.update();
                break;
        }
    }

    public static int getScreenId() {
        return screenId;
    }

    public static void setScreen(int inScreenId, int gameMode)
    {
        if(SceneManager.screenId != inScreenId)
            screenChanged = true;

        SceneManager.screenId = inScreenId;

        switch (SceneManager.screenId)
        {
            case 16:

                Achievements.achievements.size();

                Achievements.scroller.setVerticalLimits(-2190, 0);

                // Puts the list at y 500 and then starts a 1000 ms animation with start (0,0) and
                // end (500,0); on a vertical axis that is a zero-length run at y 0.
                Achievements.scroller.setScrollPosition(0, 500);
                Achievements.scroller.animateTo(0, 0, 500, 0);

                StateHolder.bufferL.restart(true);

                Achievements.sortAchievements();

                break;
        }
    }
}
