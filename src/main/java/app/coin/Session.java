package app.coin;

import app.alert.PrivacyPolicyView;
import app.alerts.IntroScreen;
import app.alerts.SettingsDialogs;
import app.hud.MoreGamesPanel;

public class Session {

    public IntroScreen world;
    public PrivacyPolicyView engine;
    public SettingsDialogs inputState = new SettingsDialogs();
    public MoreGamesPanel renderer;

    /**
     * Loads the intro screen before starting it. engine and renderer start null.
     */
    public Session() {
        world = new IntroScreen();
        world.load();
        world.start();
    }
}
