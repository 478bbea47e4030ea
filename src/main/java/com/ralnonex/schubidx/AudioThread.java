/*
 * Runs an endless loop of AudioPlayer.playPending on its own daemon thread, which sleeps until the
 * GL thread posts an effect mask; an interrupt during the wait ends the thread. start plays the
 * chosen tune on the caller's thread before the loop begins.
 */
package com.ralnonex.schubidx;

/**
 * Plays the sound effects that the GL thread hands to the AudioPlayer. Starting it starts the
 * tune chosen in the settings.
 */
public class AudioThread extends Thread {

	private final AudioPlayer player;

	public AudioThread(AudioPlayer player) {
		super("AudioThread");
		this.player = player;
		// The activity ends the process on destroy; this thread never holds it up.
		setDaemon(true);
	}

	@Override
	public synchronized void start() {
		player.playMusic(player.getTuneIndex());
		super.start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				player.playPending();
			}
		} catch (InterruptedException e) {
			// the thread ends
		}
	}
}
