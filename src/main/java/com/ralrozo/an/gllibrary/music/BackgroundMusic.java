/*
 * Plays one looping track through a single static MediaPlayer shared by every instance, and fades
 * its volume with a shared FadeController. playTrack or startAsync starts playback and arms a
 * fade-in toward a ceiling of 0.5, and quickFadeOut arms a fade to 0. The volume only moves when
 * stepFade runs, either directly or through setTargetVolume. applyVolume is the one path that
 * clamps the level, records it in currentVolume and pauses the player once it reaches 0.
 * stopAndRelease unbinds and frees the player, after which isReady reports false.
 */
package com.ralrozo.an.gllibrary.music;

import animation.FadeController;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

/*
 * BackgroundMusic.java
 * Class:
 * - This service plays looping background music and fades its volume
 */
public class BackgroundMusic extends Service 
  implements MediaPlayer.OnErrorListener, ServiceConnection {
	public static FadeController fader = new FadeController();
	/**
	 * While muted is set, play returns before starting the player or arming a fade.
	 */
	static boolean muted = false;
	static boolean screenOn;
	
	private static MediaPlayer player;
	
	public static float targetVolume;
	/**
	 * Shared fade state: fadeActive gates stepFade, currentVolume holds the last clamped level,
	 * and fadeCeiling and fadeDuration are the arguments each fade hands to the fader.
	 */
	private static boolean fadeActive = false;
	private static float currentVolume = 0f;
	private static float fadeCeiling = 1f;
	private static float fadeDuration = 1000f;

	private final IBinder binder = new LocalBinder();
	/**
	 * Set from the bindService result and by onServiceConnected; unbindFromService only unbinds
	 * while it is true.
	 */
	boolean bound = false;

	public class LocalBinder extends Binder {}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void preparePlayer(Context context, int track, int fadeIn) {
		try {
			if (player != null) {
				player.reset();
				player.release();
			}
			// MediaPlayer.create returns an already prepared player, or null on failure. On null
			// the next call throws, the catch logs it and player stays null. Volume starts at 0 so
			// that a fade-in can raise it.
			player = MediaPlayer.create(context, track);
			player.setLooping(true);
			player.setVolume(0f, 0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindToService(Context context) {
		try {
			bound = context.bindService(
				new Intent(context, BackgroundMusic.class),
				this, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * bound is set once bindService succeeds, so unbinding before the connection arrives still
	 * releases it.
	 */
	private void unbindFromService(Context context) {
		if (bound) {
			try {
				context.unbindService(this);
				bound = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isReady() {
		return player != null;
	}

	public static boolean isPlaying() {
		try {
			if (player != null) {
				return player.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void mute() {
		muted = true;
	}

	public static void unmute() {
		muted = false;
	}
	
	public static void setTargetVolume(float volume) {
		targetVolume = volume;
		stepFade();
	}
	
	/**
	 * Clamps to the range 0 to 0.5 before applying, so 0.8 plays at 0.5 and -0.2 becomes 0, which
	 * also pauses a playing track.
	 */
	private static void applyVolume(float volume) {
		if (volume <= 0f) {
			volume = 0f;
		} else if (volume > 0.5f) {
			volume = 0.5f;
		}
		currentVolume = volume;
		if (player != null) {
			try {
				player.setVolume(volume, volume);
				if (volume <= 0f && isPlaying()) {
					player.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void stepFade() {
		// Does nothing unless a fade was armed and the fader is running; each call applies one
		// step from the current volume and clears both flags once the fader finishes.
		if (fadeActive && fader.isRunning()) {
			applyVolume(fader.computeStep(
				targetVolume, fadeDuration, 10f,
				currentVolume, fadeCeiling, 10f, 15));
			if (fader.isFinished()) {
				fader.setActive(false);
				fadeActive = false;
			}
		}
	}
	
	public void bindAndCheckScreen(Context context) {
		screenOn = ((PowerManager) context.getSystemService(
			Context.POWER_SERVICE)).isInteractive();
		bindToService(context);
	}

	public void stopAndRelease(Context context) {
		unbindFromService(context);
		if (player != null) {
			try {
				player.stop();
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Nulling in finally makes isReady turn false even if stop or release throws.
				player = null;
			}
		}
	}
	
	public void fadeOut() {
		quickFadeOut();
	}
	
	public void pause() {
		try {
			if (player != null && player.isPlaying()) {
				player.setVolume(0f, 0f);
				player.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (player != null) {
			try {
				player.stop();
				player.release();
			} finally {
				player = null;
			}
		}
		// Returning false tells MediaPlayer the error was not handled here.
		return false;
	}

	public void play(int fadeIn) {
		if (muted) {
      return;
		}
		try {
			if (player != null && !isPlaying()) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fade-in starts from currentVolume, which playTrack first sets to 0.
		if (fadeIn > 0) {
			fadeDuration = 5000f;
			fadeActive = true; // Fade in
      fadeCeiling = 0.5f;
			fader.setActive(true);
		}
	}
	
	public void playTrack(Context context, int track, int fadeIn) {
		// Setting 0 first records currentVolume as 0 for the coming fade-in and pauses the old
		// track if it is playing.
		applyVolume(0f);
		preparePlayer(context, track, fadeIn);
		play(fadeIn);
	}

	public void startAsync(final int fadeIn) {
		try {
			if (player != null) {
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
				  public void onPrepared(MediaPlayer mp) {
						player.setVolume(0f, 0f);
						player.start();
						if (fadeIn > 0) {
							currentVolume = 0f;
							fadeDuration = 5000f;
							fadeActive = true;
              fadeCeiling = 0.5f;
							fader.setActive(true);
						}
					}
				});
				// If prepareAsync throws, the catch block starts playback at once with the same
				// fade-in settings.
				player.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (player != null) {
					player.setVolume(0f, 0f);
					player.start();
					if (fadeIn > 0) {
						currentVolume = 0f;
						fadeDuration = 5000f;
						fadeActive = true;
            fadeCeiling = 0.5f;
						fader.setActive(true);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void quickFadeOut() {
		try {
			fadeDuration = 100f;
			fadeActive = true; // Fade out
			fadeCeiling = 0f;
			fader.setActive(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopPlayback() {
		try {
			if (player != null && player.isPlaying()) {
				player.setVolume(0f, 0f);
				// A stopped MediaPlayer must be prepared again before it can start, which
				// startAsync does through prepareAsync.
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
