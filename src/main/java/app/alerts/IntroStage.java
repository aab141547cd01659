package app.alerts;

/**
 * One caption of the intro video: its lines, how long it shows and how long it fades out.
 */
class IntroStage {
    final String title;
    final String subtitle;
    final long displayMs;
    final long fadeMs;
    final Tween tween = new Tween();
    long startTime;
    long fadeOutStart;

    IntroStage(String title, String subtitle, long displayMs, long fadeMs) {
        this.title = title;
        this.subtitle = subtitle;
        this.displayMs = displayMs;
        this.fadeMs = fadeMs;
    }
}
