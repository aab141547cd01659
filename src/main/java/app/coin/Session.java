package app.coin;

import app.alert.PrivacyPolicyView;
import app.alerts.IntroScreen;
import app.alerts.SettingsDialogs;
import app.hud.MoreGamesPanel;

public class Session {

    public IntroScreen world;
    public IntroScreen screen, introScreen;
    public PrivacyPolicyView engine;
    public SettingsDialogs inputState = new SettingsDialogs();
    public MoreGamesPanel renderer;

    /**
     * Loads the intro video and its listeners. engine and renderer start null.
     */
    public Session() {
        world = new IntroScreen();
        screen = introScreen = world;
        world.loadVideo();
        world.setVideoListeners();
    }
}
