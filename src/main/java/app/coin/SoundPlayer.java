package app.coin;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ralrozo.swipedgeo.GameHolder;

/**
 * Plays the short sound effects (R.raw ids) through one SoundPool. A sound is loaded on its first
 * load or play; a play asked for before its load has finished starts when the load completes.
 */
public class SoundPlayer {

    private static SoundPool pool;
    // raw id -> pool sound id; pool sound id -> 1 while a play waits for its load
    private static final SparseIntArray sounds = new SparseIntArray();
    private static final SparseIntArray pending = new SparseIntArray();
    // raw id -> last stream started for it
    private static final SparseIntArray streams = new SparseIntArray();

    /** Builds the pool; called once while the game loads. */
    public static synchronized void load() {
        if (pool != null) {
            return;
        }
        pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        pool.setOnLoadCompleteListener((p, soundId, status) -> {
            synchronized (SoundPlayer.class) {
                int waiting = pending.get(soundId);
                pending.delete(soundId);
                if (status == 0 && waiting > 0) {
                    start(sounds.keyAt(sounds.indexOfValue(soundId)), soundId);
                }
            }
        });
    }

    /** Loads one sound ahead of its first play. */
    public static synchronized void load(int rawId) {
        load();
        if (sounds.indexOfKey(rawId) < 0) {
            sounds.put(rawId, pool.load(GameHolder.getContext(), rawId, 1));
        }
    }

    public static void play(int rawId) {
        play(rawId, false);
    }

    /** Plays a sound once; with restart, the sound's stream still playing is stopped first. */
    public static synchronized void play(int rawId, boolean restart) {
        if (restart) {
            stop(rawId);
        }
        load(rawId);
        int soundId = sounds.get(rawId);
        if (start(rawId, soundId) == 0) {
            pending.put(soundId, 1);
        }
    }

    public static synchronized void stop(int rawId) {
        int stream = streams.get(rawId);
        if (stream != 0 && pool != null) {
            pool.stop(stream);
        }
        streams.delete(rawId);
    }

    private static int start(int rawId, int soundId) {
        int stream = pool.play(soundId, 1f, 1f, 1, 0, 1f);
        if (stream != 0) {
            streams.put(rawId, stream);
        }
        return stream;
    }
}
