/*
 * Plays one music track at a time through a MediaPlayer and three sound effects through a
 * SoundPool, reading volumes, mute flags and the tune from its own settings copy, which each call
 * refreshes from SettingsManager. The GL thread posts effect bit masks with playSounds. The
 * AudioThread blocks in playPending until a mask is pending, then plays it. Both threads meet on
 * this object's monitor, which guards the mask, the stream ids and the settings copy. init must
 * run before any other call.
 */
package com.ralnonex.schubidx;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Plays the music with MediaPlayer and the sound effects with SoundPool, at the volumes the
 * settings give. Effects are handed to the AudioThread, so the GL thread never waits on audio.
 */
public class AudioPlayer {
	/** Tracks 0 to 3 are the tunes, 4 the level-solved piece and 5 the credits music. */
	static final int[] tracks = {
		R.raw.tune0, R.raw.tune1, R.raw.tune2, R.raw.tune3, R.raw.level_solved, R.raw.credits_music
	};
	/** The bits of the sound mask that have an effect, and their effects. */
	static final int[] effectBits = { 0, 2, 23 };
	/**
	 * effects[i] plays for bit effectBits[i] of the mask: a mask with bit 2 set plays
	 * sound_failed, and bit 23, at index LOOP_EFFECT, drives the looping effect.
	 */
	static final int[] effects = { R.raw.sound_cargo, R.raw.sound_failed, R.raw.sound_thrust };
	/** The looping effect plays on while its bit stays set. */
	static final int LOOP_EFFECT = 2;

	private Context context;
	private AudioThread thread;
	private SettingsManager settingsManager;
	private SettingsManager.Settings settings;
	private MediaPlayer music;
	private int track;
	SoundPool soundPool;
	private int[] soundIds;
	/**
	 * The stream id last started for each effect, 0 when none; stopLooping and resetPlayer stop
	 * what these hold.
	 */
	private int[] streams;
	/**
	 * Bits collected by playSounds and taken whole by playPending, always under this object's
	 * lock.
	 */
	private long pendingMask;

	public void init(Context context, AudioThread thread, SettingsManager settingsManager) {
		this.context = context;
		this.thread = thread;
		this.settingsManager = settingsManager;
		settings = settingsManager.new Settings();
		settingsManager.copySettingsTo(settings);
		// One stream per effect, so all three effects can sound at the same time.
		soundPool = new SoundPool(effects.length, AudioManager.STREAM_MUSIC, 0);
		soundIds = new int[effects.length];
		streams = new int[effects.length];
		for (int i = 0; i < effects.length; i++) {
			soundIds[i] = soundPool.load(context, effects[i], 1);
		}
	}

	synchronized int getTuneIndex() {
		// The copy is refreshed first, so a tune chosen since the last call is the one returned.
		settingsManager.copySettingsTo(settings);
		return settings.tuneIndex;
	}

	/**
	 * Replaces the music playing with the given track. Nothing plays while the music is muted.
	 */
	public synchronized void playMusic(int track) {
		// The old player is released first, so a mute or a failed create leaves music null and
		// isPlaying false.
		stopMusic();
		settingsManager.copySettingsTo(settings);
		if (settings.musicMuted) {
			return;
		}
		// create returns null when the track can't be prepared; the game then goes on without it.
		music = MediaPlayer.create(context, tracks[track]);
		if (music != null) {
			this.track = track;
			// Only track 4 plays once; every other track loops.
			music.setLooping(track != 4);
			music.setVolume(settings.musicLevel, settings.musicLevel);
			music.start();
		}
	}

	public synchronized void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}

	public synchronized boolean isPlaying() {
		return music != null && music.isPlaying();
	}

	public synchronized void pause() {
		if (music != null) {
			music.pause();
		}
	}

	public synchronized void resume() {
		if (music != null) {
			music.start();
		}
	}

	/**
	 * Takes the volumes and the tune that the options screen has just applied.
	 */
	public synchronized void applySettings() {
		settingsManager.copySettingsTo(settings);
		// With the same tune still playing unmuted, only the volume changes. A new tune, a mute,
		// or music that is null because it was muted before all go to playMusic, which stops and,
		// unless muted, starts the tune afresh.
		if (music != null && track == settings.tuneIndex && !settings.musicMuted) {
			music.setVolume(settings.musicLevel, settings.musicLevel);
		} else {
			playMusic(settings.tuneIndex);
		}
	}

	/**
	 * Hands the engine's sound mask to the AudioThread. One-shot bits add up until it plays them;
	 * the looping bit follows the newest mask.
	 */
	public synchronized void playSounds(long mask) {
		// The loop bit is cleared before the OR, so it follows only the newest mask while one-shot
		// bits add up. For example, pending bits 0 and 23 followed by a mask of bit 2 give bits 0
		// and 2, and the loop is no longer requested.
		pendingMask = (pendingMask & ~(1L << effectBits[LOOP_EFFECT])) | mask;
		// Wakes the AudioThread waiting in playPending on this same monitor.
		notifyAll();
	}

	/**
	 * Runs on the AudioThread: waits for a mask and plays one effect for each set bit.
	 */
	synchronized void playPending() throws InterruptedException {
		// A loop rather than an if, so a wakeup with nothing pending goes back to waiting.
		while (pendingMask == 0) {
			wait();
		}
		long mask = pendingMask;
		// Cleared while the lock is held, so masks posted during this pass collect for the next
		// one.
		pendingMask = 0;
		settingsManager.copySettingsTo(settings);
		float volume = settings.sfxLevel;
		for (int i = 0; i < effects.length; i++) {
			boolean set = (mask & (1L << effectBits[i])) != 0;
			if (i == LOOP_EFFECT) {
				if (!set) {
					stopLooping();
				} else if (streams[i] == 0 && !settings.sfxMuted) {
					streams[i] = soundPool.play(soundIds[i], volume, volume, 1, -1, 1.0f);
				}
			} else if (set && !settings.sfxMuted) {
				// Loop count 0 plays once; the new stream id replaces the one stored before.
				streams[i] = soundPool.play(soundIds[i], volume, volume, 1, 0, 1.0f);
			}
		}
	}

	public synchronized void stopLooping() {
		// The pending bit is dropped too, so a queued loop request can't start the loop again
		// after it is stopped here.
		pendingMask &= ~(1L << effectBits[LOOP_EFFECT]);
		if (streams[LOOP_EFFECT] != 0) {
			soundPool.stop(streams[LOOP_EFFECT]);
			streams[LOOP_EFFECT] = 0;
		}
	}

	/**
	 * Stops every effect still playing and drops those not yet played.
	 */
	public synchronized void resetPlayer() {
		pendingMask = 0;
		for (int i = 0; i < effects.length; i++) {
			if (streams[i] != 0) {
				soundPool.stop(streams[i]);
				streams[i] = 0;
			}
		}
	}
}
