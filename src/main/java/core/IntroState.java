package core;

/** Intro flag read by the map screen: the story video plays. */
public class IntroState {
    public static boolean videoPlaying;
}
