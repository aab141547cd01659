package core;

/** Intro flags read by the map screen: the skip button shows, and the story video plays. */
public class IntroState {
    public static boolean skipVisible;
    public static boolean videoPlaying;
}
