/*
 * Runs the intro sequence through a phase value that drawPhase reads every frame. Phase 4 fades a
 * background in and hands off on the UI thread to finishVideo, which starts the video in phase 2.
 * In phase 2, updateStage shows six captions in turn, each fading in, holding and fading out on
 * wall-clock timers; it then shrinks the last caption down the screen while a logo appears, and
 * moves to phase 5. Phase 5 slides the two halves of the background apart, sets up the map and
 * HUD, and ends in phase 1. Phase 3 freezes the captions while a skip dialog is open. reset must
 * run before drawPhase, because it creates stageTimer and the stages; stage and introDone are
 * static and shared by all instances.
 */
package app.alerts;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.ralrozo.swipedgeo.GameDialog;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.coin.FontStyles;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;
import app.easing.LinearMap;
import game.sprite.GameMenu;
import app.hud.HudScreen;
import app.achievements.MapRenderer;

public class IntroScreen {
    /**
     * When false, the skip button is never updated during captions.
     */
    public static boolean musicEnabled = true;
    /**
     * Entries are null until reset fills them; index 5 is the only stage with a subtitle.
     */
    private final IntroStage[] stages = new IntroStage[6];
    /**
     * Blocks a second skip-animation dialog; either button of that dialog clears it.
     */
    public static boolean animationSkipped = false;
    /**
     * Becomes true once the last caption finishes or the intro is skipped, switching updateStage
     * to its ending branch.
     */
    public static boolean introDone;
    /**
     * Current caption, 0 to 5; static, so every instance shares it.
     */
    private static int stage = 0;
    /**
     * Drives the final caption's slide in the ending branch; reset rewinds it.
     */
    private static final Tween tween = new Tween();
    /**
     * Video position captured by pauseVideo and restored by resumeVideo.
     */
    private int savedPosition;
    /**
     * drawPhase handles 2, 3, 4 and 5; 0 and 1 draw nothing there.
     */
    public int phase = 0;
    public boolean ready = false;
    /**
     * Caption y, -100 until the video's prepared listener sets it from the screen size.
     */
    private float textY = -100.0F;
    /**
     * Created by reset; times the phase 4 fade and the phase 5 split, and is reset at the end of
     * each.
     */
    private Tween stageTimer;
    public boolean hintShown = false;

    /**
     * Phase saved when the skip dialog opens and restored by either of its buttons.
     */
    private int previousPhase = 0;
    /**
     * Caption fade endpoints, 0 to 255 for fade-in; updateStage swaps them for the fade-out and
     * back again for the next caption.
     */
    private float textAlpha = 0.0F;
    private float textAlphaEnd = 255.0F;
    /**
     * Stops a second skip-video dialog; it stays true after Yes, so the dialog is not offered
     * again until reset.
     */
    private boolean skipDialogShown = false;
    /**
     * Time spent in the current caption, kept so phase 3 can hold it while paused.
     */
    private long stageElapsed;
    /**
     * Last computed caption alpha, reused by drawStageText while paused.
     */
    private float stageTextAlpha = 0.0F;

    /**
     * Posted to the UI thread from phase 4 because finishVideo works on the VideoView; does
     * nothing unless the controller and its screen exist.
     */
    private static void notifyIntroFinished() {
        if (GameHolder.getGameActivity().introController != null) {
            if (GameHolder.getGameActivity().introController.screen != null) {
                GameHolder.getGameActivity().introController.screen.finishVideo();
            }
        }
    }

    /**
     * Redraws the current caption at its last alpha without touching tweens or timers, for the
     * paused phase 3; stage 5 adds the subtitle 20 units lower.
     */
    private void drawStageText() {
        if (!introDone) {
            if (stage >= 5) {
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].title + "", 160f, textY, 320.0F, 100.0F, 0.5F, -4.0F, -1,
                        stageTextAlpha, 0);
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].subtitle + "", 160f, textY + 20.0F,
                        320f, 100f, 0.5f, -4.0F, -1, stageTextAlpha, 0);
            } else {
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].title + "", 160f, textY, 320.0F, 100.0F, 0.5F, -4.0F, -1,
                        stageTextAlpha, 0);
            }
        }
    }

    /**
     * Before introDone, each call fades the caption in and waits until displayMs has passed since
     * startTime. It then starts one fade-out and moves to the next stage once fadeMs has passed
     * since that. After introDone it runs the ending instead.
     */
    private void updateStage() {
        if (!introDone) {
            stageTextAlpha = stages[stage].tween.tweenByType(1000.0F, 10.0F, textAlpha, textAlphaEnd, 8.0F, 27);

            if (stage >= 5) {
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].title + "", 160f, textY, 320.0F, 100.0F, 0.5F, -4.0F, -1,
                        stageTextAlpha, 0);
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].subtitle + "", 160f, textY + 20.0F,
                        320f, 100f, 0.5f, -4.0F, -1, stageTextAlpha, 0);
            } else {
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].title + "", 160f, textY, 320.0F, 100.0F, 0.5F, -4.0F, -1,
                        stageTextAlpha, 0);
            }

            if (stage >= 1 && musicEnabled) GameScreen.skipIntroButton.update();
            // Zero means the stage has not started, so its clock starts on the first frame it is
            // shown.
            if (stages[stage].startTime == 0L) {
                stages[stage].startTime = System.currentTimeMillis();
            }

            // Saved each frame so phase 3 can hold elapsed time steady while paused.
            stageElapsed = System.currentTimeMillis() - stages[stage].startTime;
            if (System.currentTimeMillis() - stages[stage].startTime >= stages[stage].displayMs) {
                // The zero check makes the fade-out setup, swapping endpoints and rewinding the
                // tween, happen once per stage.
                if (stages[stage].fadeOutStart == 0L) {
                    stages[stage].fadeOutStart = System.currentTimeMillis();
                    textAlpha = 255.0F;
                    textAlphaEnd = 0.0F;
                    stages[stage].tween.resetState();
                }
                if (System.currentTimeMillis() - stages[stage].fadeOutStart >= stages[stage].fadeMs) {
                    textAlpha = 0.0F;
                    textAlphaEnd = 255.0F;
                    ++stage;
                    // Past the last caption the index is held at 5 so stages[stage] stays valid,
                    // and this moment becomes the ending's start.
                    if (stage >= 6) {
                        stage = 5;
                        stages[stage].fadeOutStart = System.currentTimeMillis();
                        stages[stage].tween.resetState();
                        introDone = true;
                    }
                }
            }
        } else {
            // In the ending, the caption tween runs from 255 toward 0 and the logo is drawn at
            // (255 - alpha)/255, so the logo comes in as alpha falls while the caption itself
            // stays fully opaque. Once alpha is at most 30, the caption slides from textY toward y
            // 260. ts, passed where 0.5 was used before, is derived from that position between 0.5
            // and 0.55 and capped at 0.55.
            float alpha = stages[stage].tween.tweenByType(1000.0F, 10.0F, 255.0F, 0.0F,
                    5.0F, 27);
            float ts = 0.5F;
            float yy = textY;
            if (alpha <= 30.0F) {
                int stopY = 260;
                yy = tween.tweenByType(2000.0F, 10.0F, yy, stopY, 10.0F, 19);
                ts = LinearMap.interpolate(textY, stopY, 0.5F, 0.55F, yy);
                if (ts >= 0.55F) {
                    ts = 0.55F;
                }

                // Checked only while alpha is at most 30: three seconds after the ending started,
                // drawPhase moves to the background split.
                if (System.currentTimeMillis() - stages[stage].fadeOutStart >= 3000L) {
                    phase = 5;
                }
            }

            SpriteRenderer.drawTexture(-1534745112, true, 160.0F, 240.0F, 90.0F, 90.0F, 0.0F, 0.0F, 0.125F, 1.0F,
                    (255.0F - alpha) / 255.0F, 0.5F, 1.0F);
            if (stage >= 5) {
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].title + "", 160f, yy, 320.0F, 100.0F, ts, -4.0F, -1,
                        255.0F, 0);
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].subtitle + "", 160f, yy + 20.0F,
                        320f, 100f, ts, -4.0F, -1, 255f, 0);
            } else {
                FontStyles.grayLabel.drawAndMeasure(40, stages[stage].title + "", 160f, yy, 320.0F, 100.0F, ts, -4.0F, -1,
                        255.0F, 0);
            }
        }
    }

    /**
     * Yes restores the saved phase, hides the video and jumps straight to the ending like
     * skipToEnd, leaving skipDialogShown true. No restores the phase, resumes the video from the
     * saved position and lets the dialog be asked again.
     */
    private void showSkipVideoDialog(Context ctx) {
        new GameDialog(ctx, R.style.EditTextTintTheme, true)
                .setAccentColor(R.color.indigo)
                .setTitle("Skip Video")
                .setMessage("Do you want to skip intro video?")
                .setCancelable(false)
                .setYesButton("Yes", new GameDialog.PositiveListener() {
                    @Override
                    public void onPositive() {
                        if (GameScreen.isSoundEnabled()) SoundPlayer.play(R.raw.button_sud);
                        phase = previousPhase;
                        GameHolder.getGameActivity().getVideoView().setVisibility(View.INVISIBLE);
                        skipDialogShown = true;
                        stage = 5;
                        stages[stage].fadeOutStart = System.currentTimeMillis();
                        stages[stage].tween.resetState();
                        introDone = true;
                        IGT_GameActivity.logIntroStep(3);
                    }
                })
                .setNoButton("No", new GameDialog.NegativeListener() {
                    @Override
                    public void onNegative() {
                        if (GameScreen.isSoundEnabled()) SoundPlayer.play(R.raw.button_sud);
                        phase = previousPhase;
                        resumeVideo();
                        skipDialogShown = false;
                    }
                })
                .show();
    }

    /**
     * Called every frame; the branch is chosen by phase.
     */
    public void drawPhase() {
        if (phase == 4) {
            // Phase 4: timer tweens from 240 toward 0, and the background alpha is derived from
            // it, then divided by 100 for drawing.
            float timer = stageTimer.tweenWithDuration(10.0f, 240.0f, 0.0f, 15.0f, 28);

            float alpha = LinearMap.interpolate(0.0f,
                    240.0f, 100.0f, 0.0f, timer);

            // Hand-off once timer is at most 15 or the tween ends: switch to phase 2 and rewind
            // stageTimer so phase 5 starts from zero.
            if (timer <= 15.0f || stageTimer.isFinished()) {
                GameHolder.getGameActivity().runOnUiThread(IntroScreen::notifyIntroFinished);
                phase = 2;
                stageTimer.resetState();

                // The tutorial hint is skipped while the menu is open.
                if (!GameMenu.menuOpen) {
                    GameScreen.showTutorialHint();
                }
            }

            SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 160.0f, 240.0f, 320.0f, 480.0f,
                    GameScreen.uMin, GameScreen.vMin, GameScreen.uMax, GameScreen.vMax,
                    alpha / 100.0f, 0.5f, 0.5f);
        } else if (phase == 5) {
            // Phase 5: timer tweens from 0 to 240; the upper half of the background moves up by
            // timer and the lower half down by timer, so they part from the middle.
            float timer = stageTimer.tweenWithDuration(10.0f, 0.0f, 240.0f, 10.0f, 28);

            float alpha = LinearMap.interpolate(0.0f,
                    240.0f, 100.0f, 0.0f, timer);

            // When the split ends, the map and HUD are set up only if the menu is closed. Phase 1,
            // the hint flag, the timer reset and the music change happen either way.
            if (stageTimer.isFinished()) {
                if (!GameMenu.menuOpen) {
                    // A false mapmovehint, written by the skip-animation Yes button, rewinds the
                    // map hint, hides the HUD and sets ready to false; otherwise ready is true and
                    // the HUD shows.
                    if (!IGT_GameActivity.settings.getBoolean("mapmovehint", true, false)) {
                        map.MapMenu.hintTween.resetState();
                        GameRenderer.hudScene.setHudVisible(false);
                        GameHolder.getGameActivity().introController.screen.ready = false;
                    } else {
                        GameHolder.getGameActivity().introController.screen.ready = true;
                        IGT_GameActivity.logIntroStep(4);
                        GameRenderer.hudScene.setHudVisible(true);
                    }

                    // The map camera goes back to the origin and both HUD slide offsets are pulled
                    // to -30 before HudScreen enters phase 5.
                    MapRenderer.frameCount = 1;
                    MapRenderer.cameraZoom = 0.0f;
                    MapRenderer.cameraY = 0.0f;
                    MapRenderer.cameraX = 0.0f;
                    for (int i = 0; i < 2; i++) {
                        HudScreen.slideOffsets[i] = -30.0f;
                    }

                    HudScreen.phase = 5;
                }

                phase = 1;
                GameHolder.getGameActivity().introController.screen.hintShown = false;
                stageTimer.resetState();

                GameRenderer.requestMusicChange();
            }

            SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 160.0f, 240.0f - timer, 320.0f, 480.0f,
                    GameScreen.uMin, GameScreen.vMin, GameScreen.uMax,
                    GameScreen.vMax * 0.5f, alpha / 100.0f, 0.5f, 1.0f);
            SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 160.0f, 240.0f + timer, 320.0f, 480.0f,
                    GameScreen.uMin, GameScreen.vMin + GameScreen.vMax * 0.5f, GameScreen.uMax,
                    GameScreen.vMax, alpha / 100.0f, 0.5f, 0.0f);
        } else if (phase == 2) {
            // Phase 2: both halves are drawn at rest, covering the full screen, while the captions
            // advance.
            SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 160.0f, 240.0f, 320.0f, 480.0f,
                    GameScreen.uMin, GameScreen.vMin, GameScreen.uMax,
                    GameScreen.vMax * 0.5f, 1.0f, 0.5f, 1.0f);
            SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 160.0f, 240.0f, 320.0f, 480.0f, GameScreen.uMin,
                    GameScreen.vMin + GameScreen.vMax * 0.5f, GameScreen.uMax, GameScreen.vMax, 1.0f,
                    0.5f, 0.0f);
            updateStage();
        } else if (phase == 3) {
            // Phase 3: the same still background, with captions frozen while the skip dialog is
            // open.
            SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 160.0f, 240.0f, 320.0f, 480.0f,
                    GameScreen.uMin, GameScreen.vMin, GameScreen.uMax,
                    GameScreen.vMax * 0.5f, 1.0f, 0.5f, 1.0f);
            SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 160.0f, 240.0f, 320.0f, 480.0f, GameScreen.uMin,
                    GameScreen.vMin + GameScreen.vMax * 0.5f, GameScreen.uMax, GameScreen.vMax, 1.0f,
                    0.5f, 0.0f);
            drawStageText();
            // Moving startTime forward keeps elapsed time at its paused value: if paused 800 ms
            // into a caption, after a 5 s dialog it resumes at 800 ms.
            stages[stage].startTime = System.currentTimeMillis() - stageElapsed;
        }
    }

    /**
     * Only the first request opens the dialog; phase 3 freezes the captions, and the video is
     * paused so No can resume it.
     */
    public void requestSkipVideo(Context ctx) {
        if (!skipDialogShown) {
            skipDialogShown = true;
            previousPhase = phase;
            phase = 3;
            pauseVideo();
            showSkipVideoDialog(ctx);
        }
    }

    /**
     * Ignored while the skip-animation dialog is already open.
     */
    public void requestSkipAnim(Context ctx) {
        if (!animationSkipped) {
            animationSkipped = true;
            showSkipAnimDialog(ctx);
        }
    }

    public void pauseVideo() {
        // Position is read before pausing so resumeVideo can seek back to it.
        savedPosition = GameHolder.getGameActivity().getVideoView().getCurrentPosition();
        GameHolder.getGameActivity().getVideoView().pause();
    }

    public void resumeVideo() {
        GameHolder.getGameActivity().getVideoView().seekTo(savedPosition);
        GameHolder.getGameActivity().getVideoView().start();
    }

    /**
     * On prepare, the caption y is half the screen height plus 0.85 of the width halved, converted
     * to logical units. On completion, the video is hidden and VideoPlayed is stored.
     */
    public void setVideoListeners() {
        GameHolder.getGameActivity().getVideoView().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                textY = SpriteRenderer.toLogicalY(IGT_GameActivity.screenHeight * 0.5f + (IGT_GameActivity.screenWidth * 0.85f / 2.0f));
            }
        });
        GameHolder.getGameActivity().getVideoView().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                GameHolder.getGameActivity().getVideoView().setVisibility(View.INVISIBLE);
                IGT_GameActivity.settings.setBoolean("VideoPlayed", true, true);
            }
        });
    }

    /**
     * Rebuilds the six captions and rewinds every tween and fade, so it has to run before each
     * intro. It also fades the background music quickly when sound is on and both screen states
     * are 1.
     */
    public void reset() {
        skipDialogShown = false;
        stage = 0;
        ready = true;
        phase = 0;
        stageTimer = new Tween();
        stageTimer.resetState();
        tween.resetState();
        stages[0] = new IntroStage("Tom playing outside his home", "", 2000, 1000);
        stages[1] = new IntroStage("Aliens abduct him", "", 1500, 1000);
        stages[2] = new IntroStage("Alien spaceship hit by a missile", "", 1500, 1000);
        stages[3] = new IntroStage("Tom escape aliens ", "", 2000, 1000);
        stages[4] = new IntroStage("Solve puzzles en route", "", 3000, 1000);
        stages[5] = new IntroStage("Tackle alien fruit puzzles,", "help tom reach his home", 1000, 0);
        for (int i = 0; i < 6; i++) {
            stages[i].tween.resetState();
            stages[i].fadeOutStart = 0L;
        }

        introDone = false;
        if (GameScreen.isSoundEnabled() && GameScreen.getScreenState() == 1
                && GameRenderer.screenState == 1) {
            if (IGT_GameActivity.backgroundMusic != null) {
                IGT_GameActivity.backgroundMusic.quickFadeOut();
            }
        }
    }

    public void loadVideo() {
        // An android.resource URI under this package's name; the view stays invisible until
        // finishVideo shows it.
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                GameHolder.getContext().getPackageName() + "/2131689507");
        GameHolder.getGameActivity().getVideoView().setVideoURI(uri);
        GameHolder.getGameActivity().getVideoView().setVisibility(View.INVISIBLE);
    }

    /**
     * Yes stores mapmovehint as false, which phase 5 reads to hide the HUD, and sets the HUD hint
     * timer to 10; both buttons clear animationSkipped so the dialog can be asked again.
     */
    public void showSkipAnimDialog(Context ctx) {
        new GameDialog(ctx, R.style.EditTextTintTheme, true)
                .setAccentColor(R.color.indigo)
                .setTitle("Skip Animation")
                .setMessage("Do you want to skip intro anim?")
                .setCancelable(false)
                .setYesButton("Yes", new GameDialog.PositiveListener() {
                    @Override
                    public void onPositive() {
                        if (GameScreen.isSoundEnabled()) SoundPlayer.play(R.raw.button_sud);
                        IGT_GameActivity.settings.setBoolean("mapmovehint", false, true);
                        GameRenderer.hudScene.hintTimer = 10;
                        animationSkipped = false;
                        IGT_GameActivity.logIntroStep(5);
                    }
                })
                .setNoButton("No", new GameDialog.NegativeListener() {
                    @Override
                    public void onNegative() {
                        if (GameScreen.isSoundEnabled()) SoundPlayer.play(R.raw.button_sud);
                        animationSkipped = false;
                    }
                })
                .show();
    }

    /**
     * The same jump to the ending as the skip dialog's Yes, but straight into phase 2 without the
     * dialog.
     */
    public void skipToEnd() {
        phase = 2;
        GameHolder.getGameActivity().getVideoView().setVisibility(View.INVISIBLE);
        stage = 5;
        stages[stage].fadeOutStart = System.currentTimeMillis();
        stages[stage].tween.resetState();
        introDone = true;
        IGT_GameActivity.logIntroStep(3);
    }

    /**
     * Reached from phase 4 through notifyIntroFinished; sets phase 2 so the captions start
     * advancing as the video becomes visible and plays.
     */
    public void finishVideo() {
        if (IGT_GameActivity.backgroundMusic != null) {
            IGT_GameActivity.backgroundMusic.fadeOut();
        }
        phase = 2;
        GameHolder.getGameActivity().getVideoView().setVisibility(View.VISIBLE);
        GameHolder.getGameActivity().getVideoView().start();
        IGT_GameActivity.settings.setBoolean("VideoPlayed", true, true);
    }
}
