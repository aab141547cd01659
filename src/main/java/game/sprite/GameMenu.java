/*
 * Runs an in-game radial settings menu and a sliding side panel. createButtons builds the sprites,
 * update animates and draws them each frame, onTouch routes touches to them, and onSpriteTapped
 * reacts to a tapped sprite by its image id. Two shared tweens drive opening and closing:
 * StateHolder.bufferH for the arc of buttons and bufferJ for the panel. restart(true) starts an
 * opening and restart(false) a closing, and update clears menuOpen once the bufferH closing
 * finishes. Screen state 1 shows settings-style buttons and the panel, screen state 2 shows
 * pause-style buttons, and createButtons must run before update or onTouch use the sprites.
 */
package game.sprite;

import android.content.Context;
import android.graphics.RectF;
import android.widget.Toast;

import app.achievements.AchievementsPanel;
import app.achievements.SceneManager;
import app.alert.PrivacyPolicyView;
import app.alerts.IntroScreen;
import app.board.BringMeDownLevels;
import app.board.BoardLogic;
import app.board.CatchTheFlagMode;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.ReducingCandyMode;
import app.board.RevealItMode;
import app.board.SpiderGame;
import app.board.TargetSequence;
import app.board.WordManiaGame;
import app.coin.FontStyles;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.hud.HudScreen;
import app.render.SpriteRenderer;
import com.ralrozo.an.gllibrary.music.BackgroundMusic;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import font.text.FontText;
import app.easing.LinearMap;
import game.board.LevelPowerManager;
import game.board.LevelUpScreen;
import game.board.SplPowerManager;

import static app.alerts.AlertLayouts.commonAlertPrimary;
import static app.alerts.AlertLayouts.fbAlertShort;

/**
 * Receives taps from every sprite it creates, since createButtons registers this instance as each
 * one's listener.
 */
public class GameMenu
implements SpriteListener {
    /**
     * Set to true when an open tap starts the tween. It stays true through the closing tween and
     * is cleared only in update once bufferH reports that closing has finished.
     */
    public static boolean menuOpen;
    /**
     * Shown and enabled only on screen state 1; update disables it on screen state 2.
     */
    public static Sprite settingsButton;
    private Sprite musicButton;
    private Sprite soundButton;
    private Sprite aboutButton;
    private Sprite homeButton;
    private Sprite retryButton;
    private Sprite notificationButton;
    /**
     * Shares the settings button's corner position; update keeps it disabled on screen state 1 and
     * drives it on screen state 2.
     */
    public static Sprite pauseButton;
    public static Sprite nameChangeButton;
    public static Sprite privacyButton;
    private Sprite introVideoButton;
    public static int pendingIndex;
    public static int pendingFlag;
    public static int pendingCount;
    /**
     * True while update is running the bufferH tween. It is cleared when the opening tint reaches
     * 100 or when the closing tween finishes.
     */
    public static boolean animating;

    public GameMenu() {
    }

    /**
     * Draws the saved player name, defaulting to "Player", inside the fbAlertShort panel. Every
     * coordinate goes through the panel's scale helpers, so the text follows the panel's current
     * slide offset set in update. It is static and touches the static nameChangeButton, so
     * createButtons must have run first.
     */
    public static void drawPlayerName() {
        String playerName = IGT_GameActivity.settings.getNameInString("playerName", "Player", false);
        FontStyles.carterRedLabel.drawAndMeasure(15, "You: ", fbAlertShort.scaleX(74 - 34), fbAlertShort.scaleY(39 - 5), fbAlertShort.scaleWidth(174 - 74), fbAlertShort.scaleHeight(100), fbAlertShort.scaleSize(0.5f), -5.0f, -1, 255.0f, 0);
        SpriteRenderer.drawTexture(R.drawable.name_bar, false, fbAlertShort.scaleX(139 - 79), fbAlertShort.scaleY(35), fbAlertShort.scaleWidth(219 - 139), fbAlertShort.height * (24.0f / fbAlertShort.baseHeight), 0.0f, 0.5f);
        // Only names made entirely of ASCII letters, digits and whitespace use grayLabel. A name
        // with any other character, such as an accented letter, is drawn through FontText with
        // carterPaint instead.
        if (playerName.matches("^[a-zA-Z0-9\\s]*$")) {
            FontStyles.grayLabel.drawAndMeasure(15, "" + playerName, fbAlertShort.scaleX(164 - 65), fbAlertShort.scaleY(39 - 5), fbAlertShort.scaleWidth(240 - 170), fbAlertShort.height * (19.0f / fbAlertShort.baseHeight), fbAlertShort.scaleSize(0.38f), -5.0f, -1, 255.0f, 0);
        } else {
            String str = "" + playerName;
            FontText.drawText(str, fbAlertShort.scaleX(164 - 65), fbAlertShort.scaleY(39 - 5), fbAlertShort.scaleWidth(220 - 160), fbAlertShort.height * (19.0f / fbAlertShort.baseHeight), 0.42f, 0.0f, -1, 0, FontStyles.carterPaint, 1);
        }
        // The button is placed and enabled again on every call, so it moves with the sliding
        // panel.
        nameChangeButton.placeAt(fbAlertShort.scaleX(140), fbAlertShort.scaleY(35), fbAlertShort.scaleWidth(25), fbAlertShort.scaleHeight(25), 0.0F, 0.5F);
        nameChangeButton.setEnabled(true);
        nameChangeButton.update();
    }

    /**
     * Enables or disables the four arc buttons used on screen state 2. A pause tap calls it with
     * true, and the end of the closing tween calls it with false.
     */
    private void setLeftButtonsVisible(boolean visible) {
        this.soundButton.setEnabled(visible);
        this.musicButton.setEnabled(visible);
        this.retryButton.setEnabled(visible);
        this.homeButton.setEnabled(visible);
    }

    /**
     * Screen state 1 counterpart: true moves both HUD slide offsets to 0 and sets phase 6, false
     * moves them to -30 and sets phase 5. Either way it also toggles the four arc buttons of that
     * screen.
     */
    private void setPlayfieldState(boolean visible) {
        if (visible) {
            for (int i = 0; i < 2; ++i) {
                HudScreen.slideOffsets[i] = 0.0f;
            }
            HudScreen.phase = 6;
        } else {
            for (int i = 0; i < 2; ++i) {
                HudScreen.slideOffsets[i] = -30.0f;
            }
            HudScreen.phase = 5;
        }
        this.aboutButton.setEnabled(visible);
        this.musicButton.setEnabled(visible);
        this.notificationButton.setEnabled(visible);
        this.soundButton.setEnabled(visible);
    }

    /**
     * Every tap first plays button_sud when sound is on. Settings and pause taps then also play
     * coinsound2, so those two give two sounds.
     */
    @Override
    public void onSpriteTapped(Sprite sprite) {
        if (GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.button_sud);
        }
        switch (sprite.getImageId()) {
            // Works as a toggle. When the menu is open it only starts the closing tweens and
            // leaves menuOpen set until update sees them finish. Otherwise it starts the opening
            // tweens and marks the menu open.
            case R.drawable.settings: {
                if (GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.coinsound2);
                }
                if (menuOpen) {
                    StateHolder.bufferH.restart(false);
                    StateHolder.bufferJ.restart(false);
                    return;
                }
                StateHolder.bufferH.restart(true);
                StateHolder.bufferJ.restart(true);
                menuOpen = true;
                this.setPlayfieldState(true);
                return;
            }
            // Does nothing without an intro controller. The policy view is created on the first
            // tap and reused afterwards, but its layout is rebuilt at screen size on each tap.
            case R.drawable.btn_privatepolicy: {
                if (GameHolder.getGameActivity().introController == null) return;
                if (GameHolder.getGameActivity().introController.engine == null) {
                    GameHolder.getGameActivity().introController.engine = new PrivacyPolicyView();
                }
                GameHolder.getGameActivity().introController.engine.createLayout(IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight);
                return;
            }
            case R.drawable.btn_namechange: {
                GameHolder.getGameActivity().introController.inputState.submitNickname();
                return;
            }
            // Setting hintShown makes onTouch drop every touch on screen state 1 while it stays
            // set. Intro music is turned off before the video is reset and finished.
            case R.drawable.btn_introvideo: {
                GameHolder.getGameActivity().introController.introScreen.hintShown = true;
                IntroScreen.musicEnabled = false;
                GameHolder.getGameActivity().introController.introScreen.reset();
                GameHolder.getGameActivity().introController.introScreen.finishVideo();
                return;
            }
            // Flips the sound setting and confirms it with a Toast. The duration 0 is
            // Toast.LENGTH_SHORT.
            case R.drawable.sound: {
                if (GameScreen.isSoundEnabled()) {
                    GameScreen.setSoundEnabled(false);
                    Toast.makeText(GameHolder.getContext(), "Sound OFF", 0).show();
                    return;
                }
                GameScreen.setSoundEnabled(true);
                Toast.makeText(GameHolder.getContext(), "Sound ON", 0).show();
                return;
            }
            case R.drawable.notification: {
                if (GameScreen.isNotificationEnabled()) {
                    GameScreen.setNotificationEnabled(false);
                    Toast.makeText(GameHolder.getContext(), "Notification Disabled", 0).show();
                    return;
                }
                GameScreen.setNotificationEnabled(true);
                Toast.makeText(GameHolder.getContext(), "Notification Enabled", 0).show();
                return;
            }
            // Turning music off fades out the current background music only when a player instance
            // exists.
            case R.drawable.music: {
                if (GameScreen.isMusicEnabled()) {
                    GameScreen.setMusicEnabled(false);
                    if (IGT_GameActivity.backgroundMusic != null) {
                        IGT_GameActivity.backgroundMusic.quickFadeOut();
                    }
                    Toast.makeText(GameHolder.getContext(), "Music OFF", 0).show();
                    return;
                }
                GameScreen.setMusicEnabled(true);
                // resumeMusic is raised only when nothing is playing, and requestMusicChange runs
                // either way.
                if (!BackgroundMusic.isPlaying()) {
                    Board.resumeMusic = true;
                }
                GameRenderer.requestMusicChange();
                Toast.makeText(GameHolder.getContext(), "Music ON", 0).show();
                return;
            }
            case R.drawable.home: {
                // The count is stored per mode, e.g. mode 3 reads the key "modeLevelsPlayed3" from
                // persistent progress.
                int levelsPlayed = IGT_GameActivity.progress.getInt("modeLevelsPlayed" + Board.gameMode, 0, true);
                int threshold = Board.gameMode == 1 ? 7 : 1;
                // For mode 1 the quit prompt asks first only after more than 7 levels: 8 asks, 7 goes
                // straight through. Other modes ask after more than 1. Bonus mode or a disabled
                // limit always acts at once.
                if (!GameMode.challengeActive && Board.limitEnabled && levelsPlayed > threshold) {
                    // Instead of leaving at once, the flag and pauseAlert ask first. While
                    // quitToMenu stays set, onTouch also keeps the pause button from getting
                    // touches.
                    Board.quitToMenu = true;
                    StateHolder.pauseAlert.restart(true);
                } else {
                    // Goes straight to state 1, then sets the panel flags with a last argument of
                    // 1, which the retry path replaces with 2.
                    GameScreen.changeState(1);
                    GameScreen.setPanelFlags(true, false, 1, 1);
                }
                // Both the local and the Board copy of the menu flag are cleared, so the menu is
                // treated as closed without playing the closing tween.
                GameMenu.menuOpen = false;
                Board.setMenuOpen(false);
                return;
            }
            // Uses the same played-levels rule as home but sets quitToMap. On the direct path it
            // only sets the panel flags, without changing screen state.
            case R.drawable.retry: {
                int levelsPlayed = IGT_GameActivity.progress.getInt("modeLevelsPlayed" + Board.gameMode, 0, true);
                int threshold = Board.gameMode == 1 ? 7 : 1;
                if (!GameMode.challengeActive && Board.limitEnabled && levelsPlayed > threshold) {
                    Board.quitToMap = true;
                    StateHolder.pauseAlert.restart(true);
                } else {
                    GameScreen.setPanelFlags(true, false, 1, 2);
                }
                GameMenu.menuOpen = false;
                Board.setMenuOpen(false);
                return;
            }
            // Opens screen 17 with its list scrolled to 600, then starts closing the menu if it is
            // open.
            case R.drawable.about: {
                SceneManager.setScreen(17, 0);
                StateHolder.bufferE.restart(true);
                AchievementsPanel.state.scrollTop = 600.0f;
                if (!menuOpen) return;
                StateHolder.bufferH.restart(false);
                StateHolder.bufferJ.restart(false);
                return;
            }
            // Before toggling, it cancels one active special power: the first of the three slots
            // that is animating with a used flag of 1. In challenge mode it also steps the
            // challenge back by one. The break stops after that first match, so only one slot is
            // reset per tap.
            case R.drawable.pause: {
                for (int i = 0; i < 3; ++i) {
                    if (!SplPowerManager.powerAnimating[i] || SplPowerManager.powerUsedFlags[i] != 1) continue;
                    if (GameMode.challengeActive) {
                        GameMode.advanceChallenge(-1);
                    }
                    SplPowerManager.setSelectedPower(100);
                    StateHolder.slotArray[i].restart(true);
                    SplPowerManager.powerUsedFlags[i] = 0;
                    break;
                }
                if (GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.coinsound2);
                }
                // Same toggle as settings, except that opening also marks the Board menu open and
                // enables the screen state 2 arc buttons.
                if (menuOpen) {
                    StateHolder.bufferH.restart(false);
                    StateHolder.bufferJ.restart(false);
                    return;
                }
                StateHolder.bufferH.restart(true);
                StateHolder.bufferJ.restart(true);
                menuOpen = true;
                Board.setMenuOpen(true);
                this.setLeftButtonsVisible(true);
                return;
            }
        }
    }

    /**
     * While the menu is open and bufferH is looping, which update treats as the opening direction,
     * the menu handles the touch before the settings and pause buttons do.
     */
    public void onTouch(float x, float y, int action) {
        if (menuOpen && StateHolder.bufferH.isLooping()) {
            // Distance from the arc centre (20, 460), where update lays buttons at radius 70. A
            // touch counts as on the ring for 60 to 120: (20, 390) gives 70 and stays, while (200,
            // 460) gives 180 and closes.
            float dx = x - 20.0f;
            float dy = y - 460.0f;
            float distance = (float)Math.sqrt(dx * dx + dy * dy);
            // The panel area: touches inside it do not close the menu on screen state 1, even when
            // they are off the ring.
            RectF rect = new RectF(0.0f, 130.0f, 190.0f, 390.0f);
            if (GameRenderer.getScreenState() == 1) {
                // Touches are ignored entirely while the intro hint is shown, and until the
                // bufferH tween reports finished.
                if (GameHolder.getGameActivity().introController.introScreen.hintShown) return;
                if (!StateHolder.bufferH.isFinished()) {
                    return;
                }
                // A touch both off the ring and outside the panel rectangle closes the menu and is
                // consumed. Any other touch reaches all eight menu and panel buttons and then
                // falls through to the settings and pause handling below.
                if (distance < 60.0f || distance > 120.0f) {
                    if (!rect.contains(x, y)) {
                        StateHolder.bufferH.restart(false);
                        StateHolder.bufferJ.restart(false);
                        if (GameScreen.isSoundEnabled()) {
                            SoundPlayer.play(R.raw.coinsound2);
                        }
                        return;
                    }
                }
                this.introVideoButton.onTouch(x, y, action);
                this.soundButton.onTouch(x, y, action);
                this.musicButton.onTouch(x, y, action);
                this.aboutButton.onTouch(x, y, action);
                this.notificationButton.onTouch(x, y, action);
                privacyButton.onTouch(x, y, action);
                HudScreen.feedbackButton.onTouch(x, y, action);
                nameChangeButton.onTouch(x, y, action);
            } else if (GameRenderer.getScreenState() == 2) {
                // On screen state 2 the four arc buttons get the touch first. After that, a touch
                // off the ring closes the menu, so tapping a button never closes it in the same
                // step.
                if (!StateHolder.bufferH.isFinished()) {
                    return;
                }
                this.soundButton.onTouch(x, y, action);
                this.musicButton.onTouch(x, y, action);
                this.homeButton.onTouch(x, y, action);
                this.retryButton.onTouch(x, y, action);
                if (distance < 60.0f || distance > 120.0f) {
                    StateHolder.bufferH.restart(false);
                    StateHolder.bufferJ.restart(false);
                    if (GameScreen.isSoundEnabled()) {
                        SoundPlayer.play(R.raw.coinsound2);
                    }
                    return;
                }
            }
        }
        // Every touch not consumed above reaches the settings button. The pause button only gets
        // it when none of the mode guards below return.
        this.settingsButton.onTouch(x, y, action);
        // Pause is reachable only while play is allowed, the board is in state 0 and no level-up
        // screen is up.
        if (!Board.canPlay() || Board.gameState != 0) return;
        if (LevelUpScreen.active) return;
        // Each mode-specific guard blocks pause while that mode animates, is busy, or has already
        // met its end condition.
        if (Board.gameMode == 9 && (BoardLogic.animating || BoardLogic.selecting || BoardLogic.targetReached)) {
            return;
        }
        if (Board.gameMode == 8 && BringMeDownLevels.needsRefresh) {
            return;
        }
        if (Board.gameMode == 12 && CatchTheFlagMode.isAnimating()) {
            return;
        }
        if (LevelPowerManager.animating) {
            return;
        }
        // In mode 12, pause is blocked once either turn counter, index 1 or 2, has reached the win
        // threshold.
        if (Board.gameMode == 12 && (CatchTheFlagMode.turnCounts[2] >= CatchTheFlagMode.winThreshold || CatchTheFlagMode.turnCounts[1] >= CatchTheFlagMode.winThreshold)) {
            return;
        }
        if (Board.gameMode == 10 && RevealItMode.isBusy()) {
            return;
        }
        // While the quit prompt of a home or retry shows, pause cannot reopen the menu.
        if (Board.quitToMenu || Board.quitToMap) return;
        if (Board.gameMode == 4) {
            if (WordManiaGame.allWordsSolved()) return;
            if (WordManiaGame.animating) {
                return;
            }
        } else if (Board.gameMode == 5 && MiningGame.activeTileCount == 0) {
            return;
        }
        if (Board.gameMode == 8 && BringMeDownLevels.allPlaced) {
            return;
        }
        if (Board.gameMode == 3 && GemLevelManager.goalReached) {
            return;
        }
        // For modes 1, 2, 6, 7, 11 and 13, pause is blocked once the saved "scr" value has reached
        // the level's target score (Board.targetScore). Other modes skip the check.
        if (Board.gameMode == 1 || Board.gameMode == 11 || Board.gameMode == 13 || Board.gameMode == 6 || Board.gameMode == 7 || Board.gameMode == 2 ? IGT_GameActivity.progress.getInt("scr", 0, false) >= Board.targetScore : false) {
            return;
        }
        // Both the phase and the state of the target sequence must be 0 before pause can take a
        // touch.
        if (TargetSequence.phase != 0) {
            return;
        }
        if (TargetSequence.state != 0) {
            return;
        }
        if (Board.gameMode == 13 && (SpiderGame.moving || SpiderGame.placing || SpiderGame.dropping)) {
            return;
        }
        if (Board.gameMode == 11 && (ReducingCandyMode.isFilling || ReducingCandyMode.fillRequested)) {
            return;
        }
        GameMenu.pauseButton.onTouch(x, y, action);
    }

    /**
     * Runs once per frame: it animates and draws the open menu, then sets which corner button is
     * active for the current screen state.
     */
    public void update() {
        float angle = 0;
        float tint = 0.0f;
        // Disabled every frame and enabled again only while the panel is drawn on screen state 1,
        // so it can be tapped only while visible.
        this.introVideoButton.setEnabled(false);
        if (menuOpen) {
            float[] slotPos;
            if (StateHolder.bufferH.isLooping()) {
                animating = true;
                float delta = GameRenderer.getFrameDelta();
                // When opening, the arc angle runs from -120 to 0 and the tint from 0 to 100;
                // halfway, an angle of -60 maps to a tint of 50.
                angle = StateHolder.bufferH.tweenWithDuration(delta / 8.0f, -120.0f, 0, 4, 1);
                tint = LinearMap.ease(-120.0f, 0, 0, 100.0f, angle);
                if (tint >= 100.0f) {
                    animating = false;
                }
            } else {
                animating = true;
                float delta = GameRenderer.getFrameDelta();
                // When closing, the angle runs from 0 to 120 and the tint from 100 back to 0, so
                // an angle of 60 also gives a tint of 50.
                angle = StateHolder.bufferH.tweenWithDuration(delta / 2.0f, 0, 120.0f, 4, 30);
                tint = LinearMap.ease(0, 120.0f, 100.0f, 0, angle);
                // When the closing tween ends, the menu flags are cleared and only the buttons of
                // the current screen state are disabled.
                if (StateHolder.bufferH.isFinished()) {
                    animating = false;
                    menuOpen = false;
                    if (GameRenderer.getScreenState() == 1) {
                        this.setPlayfieldState(false);
                    } else if (GameRenderer.getScreenState() == 2) {
                        this.setLeftButtonsVisible(false);
                    }
                    Board.setMenuOpen(false);
                }
            }
            GameRenderer.drawBlackTint(tint, 0.6f);
            // Buttons are laid out on an arc of radius 70 around the corner point (20, 460)
            float[] pos = SpriteRenderer.scaleToPixels((float)(Math.cos((270.0f + angle) * 0.017453292519943295) * 70.0) + 20.0f - 20.0f, (float)(Math.sin((270.0f + angle) * 0.017453292519943295) * 70.0) + 460.0f - 460.0f);
            this.soundButton.placeAt(20.0f + pos[0], 460.0f + pos[1], 30.0f, 30.0f, 0.5f, 0.5f);
            this.soundButton.update();
            // A smaller disable mark is drawn over a button whose setting is off.
            if (!GameScreen.isSoundEnabled()) {
                SpriteRenderer.drawTexture(R.drawable.disable, true, 20.0f + pos[0], 460.0f + pos[1], 20.0f, 20.0f, 0.5f, 0.5f);
            }
            pos = SpriteRenderer.scaleToPixels((float)(Math.cos((300.0f + angle) * 0.017453292519943295) * 70.0) + 20.0f - 20.0f, (float)(Math.sin((300.0f + angle) * 0.017453292519943295) * 70.0) + 460.0f - 460.0f);
            this.musicButton.placeAt(20.0f + pos[0], 460.0f + pos[1], 30.0f, 30.0f, 0.5f, 0.5f);
            this.musicButton.update();
            if (!GameScreen.isMusicEnabled()) {
                SpriteRenderer.drawTexture(R.drawable.disable, true, 20.0f + pos[0], 460.0f + pos[1], 20.0f, 20.0f, 0.5f, 0.5f);
            }
            // The last two slots differ by screen state: notification and about on state 1, retry
            // and home elsewhere.
            if (GameRenderer.getScreenState() == 1) {
                slotPos = SpriteRenderer.scaleToPixels((float)(Math.cos((330.0f + angle) * 0.017453292519943295) * 70.0) + 20.0f - 20.0f, (float)(Math.sin((330.0f + angle) * 0.017453292519943295) * 70.0) + 460.0f - 460.0f);
                this.notificationButton.placeAt(20.0f + slotPos[0], 460.0f + slotPos[1], 30.0f, 30.0f, 0.5f, 0.5f);
                this.notificationButton.update();
                if (!GameScreen.isNotificationEnabled()) {
                    SpriteRenderer.drawTexture(R.drawable.disable, true, 20.0f + slotPos[0], 460.0f + slotPos[1], 20.0f, 20.0f, 0.5f, 0.5f);
                }
                slotPos = SpriteRenderer.scaleToPixels((float)(Math.cos((angle + 360.0f) * 0.017453292519943295) * 70.0) + 20.0f - 20.0f, (float)(Math.sin((angle + 360.0f) * 0.017453292519943295) * 70.0) + 460.0f - 460.0f);
                this.aboutButton.placeAt(20.0f + slotPos[0], 460.0f + slotPos[1], 30.0f, 30.0f, 0.5f, 0.5f);
                this.aboutButton.update();
            } else {
                slotPos = SpriteRenderer.scaleToPixels((float)(Math.cos((330.0f + angle) * 0.017453292519943295) * 70.0) + 20.0f - 20.0f, (float)(Math.sin((330.0f + angle) * 0.017453292519943295) * 70.0) + 460.0f - 460.0f);
                this.retryButton.placeAt(20.0f + slotPos[0], 460.0f + slotPos[1], 30.0f, 30.0f, 0.5f, 0.5f);
                this.retryButton.update();
                slotPos = SpriteRenderer.scaleToPixels((float)(Math.cos((angle + 360.0f) * 0.017453292519943295) * 70.0) + 20.0f - 20.0f, (float)(Math.sin((angle + 360.0f) * 0.017453292519943295) * 70.0) + 460.0f - 460.0f);
                this.homeButton.placeAt(20.0f + slotPos[0], 460.0f + slotPos[1], 30.0f, 30.0f, 0.5f, 0.5f);
                this.homeButton.update();
            }
            float slide;
            // The panel slide runs from -width to -5 while opening and from -5 back to -width
            // while closing.
            if (StateHolder.bufferJ.isLooping()) {
                slide = StateHolder.bufferJ.tweenWithDuration(GameRenderer.getFrameDelta() / 4.0f, -fbAlertShort.width, -5.0f, 5.0f, 19);
            } else {
                slide = StateHolder.bufferJ.tweenWithDuration(GameRenderer.getFrameDelta() / 4.0f, -5.0f, -fbAlertShort.width, 5.0f, 1);
                StateHolder.bufferJ.isFinished();
            }
            // The panel is drawn only on screen state 1, and the slide value positions it. Its
            // contents use the panel's scale helpers so they move with it.
            if (GameRenderer.getScreenState() == 1) {

                fbAlertShort.setOffset(slide, 100.0f, 0.0f, 0.0f);
                SpriteRenderer.drawTexture(fbAlertShort.textureId, false, fbAlertShort.x, fbAlertShort.y, fbAlertShort.width, fbAlertShort.height);
                GameMenu.drawPlayerName();
                HudScreen.feedbackButton.placeAt(fbAlertShort.scaleX(172 - 79), fbAlertShort.scaleY(160 - 40), fbAlertShort.scaleWidth(272 - 174), fbAlertShort.scaleHeight(95 - 59), 0.5f, 0.5f);
                HudScreen.feedbackButton.update();
                privacyButton.placeFlipped(false, fbAlertShort.scaleX(173 - 79), fbAlertShort.scaleY(203 - 38), commonAlertPrimary.scaleWidth(224 - 149), commonAlertPrimary.scaleHeight(67 - 37), 0.5f, 0.5f);
                privacyButton.update();
                FontStyles.carterRedLabel.drawCached(R.string.txt_IntroVideo, GameHolder.getContext().getString(R.string.txt_IntroVideo), fbAlertShort.scaleX(131 - 59), fbAlertShort.scaleY(262 - 42), fbAlertShort.width * 0.75f, fbAlertShort.height * 0.2f, 0.43f, -5.0f, -1, 255.0f, 0);
                this.introVideoButton.placeAt(fbAlertShort.scaleX(142), fbAlertShort.scaleY(262 - 42), fbAlertShort.scaleWidth(241 - 201), fbAlertShort.scaleHeight(91 - 51), 0.5f, 0.5f);
                this.introVideoButton.setEnabled(true);
                this.introVideoButton.update();
            }
        }
        // Screen state 1 shows settings and disables pause, even after the menu code above has
        // run.
        if (GameRenderer.getScreenState() == 1) {
            this.settingsButton.setEnabled(true);
            this.settingsButton.update();
            GameMenu.pauseButton.setEnabled(false);
            return;
        }
        if (GameRenderer.getScreenState() == 2) {
            // Pause is updated only from level phase 2 onwards while the level-up phase is below
            // 4. At level-up phase 6 it is only placed back in the corner.
            if (Board.getLevelPhase() >= 2 || Board.getLevelPhase() == 3) {
                if (LevelUpScreen.phase < 4) {
                    GameMenu.pauseButton.update();
                } else if (LevelUpScreen.phase == 6) {
                    float[] corner = SpriteRenderer.scaleToPixels(20.0f, 20.0f);
                    GameMenu.pauseButton.placeAt(corner[0], 480.0f - corner[1], 35.0f, 35.0f, 0.5f, 0.5f);
                }
            }
            this.settingsButton.setEnabled(false);
        }
    }

    /**
     * Builds every menu sprite and must run before update or onTouch. Settings and pause share one
     * corner spot, scaled from (20, 20) and measured from 480, and update chooses which one is
     * active. The arc buttons start disabled at (40, 420) until update places them. Each sprite
     * registers this instance as its listener.
     */
    public void createButtons(Context context) {
        float[] corner = SpriteRenderer.scaleToPixels(20.0f, 20.0f);
        this.settingsButton = new Sprite(R.drawable.settings, 0, 0.0F);
        this.settingsButton.placeAt(corner[0], 480.0f - corner[1], 35.0f, 35.0f, 0.5f, 0.5f);
        this.settingsButton.setEnabled(true);
        this.settingsButton.setFlipX(true);
        this.settingsButton.setListener(this);
        this.settingsButton.setStage((byte) 2);
        this.introVideoButton = new Sprite(R.drawable.btn_introvideo, 0, 0.0F);
        this.introVideoButton.placeAt(0.0f, 130.0f, 35.0f, 35.0f, 0.0f, 0.5f);
        this.introVideoButton.setEnabled(false);
        this.introVideoButton.setListener(this);

        privacyButton = new Sprite(R.drawable.btn_privatepolicy, 0, 0.0F);
        privacyButton.placeAt(0.0f, 130.0f, 35.0f, 35.0f, 0.0f, 0.5f);
        privacyButton.setEnabled(true);
        privacyButton.setListener(this);
        
        nameChangeButton = new Sprite(R.drawable.btn_namechange, 0, 5.0f);
        nameChangeButton.placeAt(0.0f, 130.0f, 35.0f, 35.0f, 0.0f, 0.5f);
        nameChangeButton.setEnabled(true);
        nameChangeButton.setListener(this);
        GameMenu.pauseButton = new Sprite(R.drawable.pause, 0, 2.0f);
        GameMenu.pauseButton.placeAt(corner[0], 480.0f - corner[1], 35.0f, 35.0f, 0.5f, 0.5f);
        GameMenu.pauseButton.setEnabled(false);
        GameMenu.pauseButton.setFlipX(true);
        GameMenu.pauseButton.setListener(this);
        this.soundButton = new Sprite(R.drawable.sound, 0, 2.0f);
        this.soundButton.placeAt(40.0f, 420.0f, 30.0f, 30.0f, 0.5f, 0.5f);
        this.soundButton.setEnabled(false);
        this.soundButton.setFlipX(true);
        this.soundButton.setListener(this);
        this.musicButton = new Sprite(R.drawable.music, 0, 2.0f);
        this.musicButton.placeAt(40.0f, 420.0f, 30.0f, 30.0f, 0.5f, 0.5f);
        this.musicButton.setEnabled(false);
        this.musicButton.setFlipX(true);
        this.musicButton.setListener(this);
        this.homeButton = new Sprite(R.drawable.home, 0, 2.0f);
        this.homeButton.placeAt(40.0f, 420.0f, 30.0f, 30.0f, 0.5f, 0.5f);
        this.homeButton.setEnabled(false);
        this.homeButton.setFlipX(true);
        this.homeButton.setListener(this);
        this.retryButton = new Sprite(R.drawable.retry, 0, 2.0f);
        this.retryButton.placeAt(40.0f, 420.0f, 30.0f, 30.0f, 0.5f, 0.5f);
        this.retryButton.setEnabled(false);
        this.retryButton.setFlipX(true);
        this.retryButton.setListener(this);
        this.aboutButton = new Sprite(R.drawable.about, 0, 2.0f);
        this.aboutButton.placeAt(40.0f, 420.0f, 30.0f, 30.0f, 0.5f, 0.5f);
        this.aboutButton.setEnabled(false);
        this.aboutButton.setFlipX(true);
        this.aboutButton.setListener(this);
        this.notificationButton = new Sprite(R.drawable.notification, 0, 2.0f);
        this.notificationButton.placeAt(40.0f, 420.0f, 30.0f, 30.0f, 0.5f, 0.5f);
        this.notificationButton.setEnabled(false);
        this.notificationButton.setFlipX(true);
        this.notificationButton.setListener(this);
    }
}
