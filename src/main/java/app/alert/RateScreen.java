/*
 * Draws and animates a rate-this-app panel, and opens this app's store listing when the player
 * chooses to rate. A static Tween sets the panel's vertical position on each draw call, and a dark
 * tint follows that position. The two button sprites are placed again relative to the panel on
 * every frame. A tap on either button restarts the tween. Once the tween reports finished, draw
 * either launches the store intent, when rate was chosen, or clears the RateItScreen flags that
 * keep the prompt up.
 */
package app.alert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.alerts.Viewport;

import app.coin.FontStyles;

import app.easing.LinearMap;

import app.render.SpriteRenderer;

import font.text.TextRenderer;

import game.sprite.Sprite;
import game.sprite.SpriteListener;

class RateScreen {
    /**
     * Static, so the button listeners, draw and handleTouch all reach the same tween; building
     * another RateScreen replaces it for every one of them.
     */
    static Tween renderer;
    /**
     * Set by the rate button's listener and read by draw once the tween finishes; being static, it
     * outlives this instance until draw clears it.
     */
    private static boolean rateRequested = false;
    private Sprite closeButton;
    private final Context context;
    private Sprite rateButton;

    public RateScreen(Context _cont) {
        this.context = _cont;
        renderer = new Tween();
        createButtons();
    }

    private static void showOpenStoreError() {
        Toast.makeText(GameHolder.getContext(), "Can't open Playstore", Toast.LENGTH_SHORT).show();
    }

    private static void showStoreMissingError() {
        Toast.makeText(GameHolder.getContext(), "Playstore not Installed", Toast.LENGTH_SHORT).show();
    }

    public void draw() {
        float by;
        float sy = 0.0f;
        // While isLooping holds, the panel moves from half its height plus 480 to y 240, and the
        // tint remaps that range onto 0..100; with a panel height of 200 the start is 580, so by =
        // 410 gives sy = 50.
        if (renderer.isLooping()) {
            by = renderer.tweenWithDuration(5.0f, (AlertLayouts.ratePanel.height / 2.0f) + 480.0f, 240.0f, 3.0f, 1);
            sy = LinearMap.remap(AlertLayouts.ratePanel.height / 2.0f
                    + 480.0f, 240.0f, 0.0f, 100.0f, by);
        } else {
            by = renderer.tweenWithDuration(5.0f, 240.0f, -(AlertLayouts.ratePanel.height / 2.0f),
                    3.0f, 0);
            // Outgoing motion runs from 240 to minus half the panel height, with the tint fading
            // from 100 back to 0.
            sy = LinearMap.remap(240.0f, -(AlertLayouts.ratePanel.height / 2.0f), 100.0f, 0.0f, by);
            // This check passes on every frame after the tween finishes, so rateRequested is
            // cleared before the intent starts; that keeps the store from being opened again on
            // the next frame.
            if (renderer.isFinished()) {
                if (rateRequested) {
                    rateRequested = false;
                    RateItScreen.showRatePrompt = false;
                    // startActivity can throw when nothing handles the market URI; the catch picks
                    // its message by whether the store app is installed.
                    try {
                        GameHolder
                                .getContext()
                                .startActivity(
                                        new Intent(
                                                "android.intent.action.VIEW",
                                                Uri.parse("market://details?id="
                                                        + GameHolder
                                                                .getContext().getPackageName())));
                    } catch (Exception e) {
                        if (IGT_GameActivity.isPlayStoreInstalled(GameHolder.getContext())) {
                            // Android shows a Toast only from a thread with a Looper, so both
                            // messages are posted to the UI thread.
                            GameHolder.getGameActivity().runOnUiThread(
                                    () -> {
                                        RateScreen.showOpenStoreError();
                                    });
                        } else {
                            GameHolder.getGameActivity().runOnUiThread(
                                    () -> {
                                        RateScreen.showStoreMissingError();
                                    });
                        }
                    }
                } else {
                    // Close path: once the outgoing motion ends, all three prompt flags are
                    // cleared together.
                    RateItScreen.shouldShowThanks = false;
                    RateItScreen.rateItAlertShowing = false;
                    RateItScreen.showRatePrompt = false;
                }
            }
        }
        // x stays at 160 while only y animates; the 0.5, 0.5 anchors centre the panel on that
        // point.
        AlertLayouts.ratePanel.moveTo(160.0f, by, 0.5f, 0.5f);
        GameRenderer.drawTint(sy,
                0.6f);
        Viewport viewport = AlertLayouts.ratePanel;
        SpriteRenderer.drawTexture(viewport.textureId, false, viewport.x, viewport.y,
                viewport.width, viewport.height, 0.5f, 0.5f);
        // Same order that drawTexture takes above: x, y, width, height, then the two 0.5 anchors;
        // the values are given in panel units and converted by the panel's toScreen helpers.
        float[] bounds = new float[6];
        bounds[0] = AlertLayouts.ratePanel.toScreenX(AlertLayouts.ratePanel.baseWidth * 0.5f);
        bounds[1] = AlertLayouts.ratePanel.toScreenY(95.0f);
        bounds[2] = AlertLayouts.ratePanel.toScreenWidth(215.0f);
        bounds[3] = AlertLayouts.ratePanel.toScreenHeight(109.0f);
        bounds[4] = 0.5f;
        bounds[5] = 0.5f;
        SpriteRenderer.drawTexture(R.drawable.inapp_combo_bg, false, bounds);
        // Placed again on every frame, so the button follows the panel as it slides; the
        // coordinates set in createButtons only hold until the first draw.
        this.closeButton.placeFlipped(
                false,
                AlertLayouts.ratePanel.toScreenX(267.0f),
        AlertLayouts.ratePanel.toScreenY(5.0f),
        AlertLayouts.ratePanel.toScreenWidth(25.0f),
        AlertLayouts.ratePanel.toScreenHeight(20.0f),
        0.9f,
                0.08f);
        this.closeButton.update();
        TextRenderer textRenderer = FontStyles.wendyBlank;
        float titleX = AlertLayouts.ratePanel.toScreenX(140.0f);
        float titleY = AlertLayouts.ratePanel.toScreenY(23.0f);
        Viewport viewport2 = AlertLayouts.ratePanel;
        textRenderer.drawAndMeasure(
                40,
                "Enjoying Swiped Geo!",
        titleX,
        titleY,
        viewport2.width,
        viewport2.height,
        viewport2.toTextScale(0.43f),
        -7.0f,
        Color.rgb(248, 228, 40),
        255.0f,
                0);
        TextRenderer textRenderer2 = FontStyles.carterRedLabel;
        // The three body lines sit at panel y 57, 77 and 97, 20 units apart, all centred on x 140
        // with the same scale and colour.
        StringBuilder line1 = new StringBuilder().append("");
        textRenderer2.drawAndMeasure(40, line1.append("We appreciate your Reviews")
                .toString(), AlertLayouts.ratePanel.toScreenX(
                140.0f), AlertLayouts.ratePanel.toScreenY(57.0f), AlertLayouts.ratePanel.width, AlertLayouts.ratePanel.height, AlertLayouts.ratePanel.toTextScale(0.35f), -6.5f, Color.rgb(255, 255, 255), 255.0f, 0);
        textRenderer2 = FontStyles.carterRedLabel;
        StringBuilder line2 = new StringBuilder().append("");
        textRenderer2.drawAndMeasure(40, line2.append("and Ratings. It will help us in").toString(), AlertLayouts.ratePanel.toScreenX(
                140.0f), AlertLayouts.ratePanel.toScreenY(77.0f), AlertLayouts.ratePanel.width, AlertLayouts.ratePanel.height, AlertLayouts.ratePanel.toTextScale(0.35f), -6.5f, Color.rgb(255, 255, 255), 255.0f, 0);
        textRenderer2 = FontStyles.carterRedLabel;
        StringBuilder line3 = new StringBuilder().append("");
        textRenderer2.drawAndMeasure(40, line3.append("improving this game").toString(), AlertLayouts.ratePanel.toScreenX(
                140.0f), AlertLayouts.ratePanel.toScreenY(97.0f), AlertLayouts.ratePanel.width, AlertLayouts.ratePanel.height, AlertLayouts.ratePanel.toTextScale(0.35f), -6.5f, Color.rgb(255, 255, 255), 255.0f, 0);
        // Placed on the same x 140 and y 128 as the "Rate Now" label drawn below it, so the label
        // is centred on the button.
        this.rateButton.placeAt(
                AlertLayouts.ratePanel.toScreenX(140.0f),
        AlertLayouts.ratePanel.toScreenY(128.0f),
        AlertLayouts.ratePanel.toScreenWidth(72.0f),
        AlertLayouts.ratePanel.toScreenHeight(30.0f),
        0.5f,
                0.5f);
        this.rateButton.update();
        TextRenderer textRenderer3 = FontStyles.carterRedLabel;
        float labelX = AlertLayouts.ratePanel.toScreenX(140.0f);
        float labelY = AlertLayouts.ratePanel.toScreenY(128.0f);
        Viewport viewport3 = AlertLayouts.ratePanel;
        textRenderer3.drawAndMeasure(
                10,
                "Rate Now",
        labelX,
        labelY,
        viewport3.width,
        viewport3.height,
        viewport3.toTextScale(0.35f),
        -6.5f,
        Color.rgb(255, 255, 255),
                255.0f,
                0);
    }

    /**
     * Both buttons restart the shared tween; only the rate button also sets rateRequested, so the
     * store opens only after the outgoing motion has finished.
     */
    public void createButtons() {
        Sprite sprite = new Sprite(R.drawable.btn_close, 0, 3.0f);
        this.closeButton = sprite;
        sprite.setEnabled(true);
        this.closeButton.placeAt(286.0f, 230.0f, 32.0f, 32.0f, 0.5f, 0.5f);
        this.closeButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite instance) {
                RateScreen.renderer.restart(false);
            }
        });
        Sprite sprite2 = new Sprite(R.drawable.btn_strawberry, 0, 0.0f);
        this.rateButton = sprite2;
        sprite2.setEnabled(true);
        this.rateButton.placeAt(160.0f,
                165.0f, 128.0f, 44.0f, 0.5f, 0.5f);
        this.rateButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite instance) {
                RateScreen.renderer.restart(false);
                RateScreen.rateRequested = true;
            }
        });
    }

    /**
     * Touches are ignored until the tween finishes, so the buttons can't fire while the panel
     * moves; casting to int drops the fractions, so the sprites get whole-pixel coordinates.
     */
    public void handleTouch(float x, float y, int touchCode) {
        if (renderer.isFinished()) {
            this.closeButton.onTouch((float) ((int) x), (float) ((int) y), touchCode);
            this.rateButton.onTouch((float) ((int) x), (float) ((int) y), touchCode);
        }
    }
}
