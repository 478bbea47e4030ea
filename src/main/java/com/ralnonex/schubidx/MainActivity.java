/*
 * Runs the game in a single full-screen activity and sets up its parts at creation: highscores and
 * settings load first, then the audio player and its thread, then the renderer that drives the
 * native engine, which is attached to a touch surface view. Lifecycle callbacks pass through to
 * the renderer and pause or resume audio, Back is handled according to the renderer's screen
 * state, and destroying the activity ends the whole process.
 */
package com.ralnonex.schubidx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity 
{	
	private Context context = null;
	private GameRenderer gameController;
	private GameRenderer pendingController = null;
	private AudioPlayer audioPlayer;
	private boolean pausedByActivity;
	
    @Override
    public void onBackPressed() {
    	// On the main menu, Back closes the activity. In any other state it asks the controller to
    	// go back.
    	if (gameController.getScreenState() == GameRenderer.SCREEN_MAIN_MENU)
    	{
    		this.finish();
    	}
    	else
    	{
    		gameController.setRequestedState(GameRenderer.REQUEST_BACK);
    	}
    }	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        HighscoreStore store = new HighscoreStore(this);
        store.load();
        SettingsManager settingsManager = new SettingsManager(this);
        settingsManager.loadSettings();

        // Window features must be requested before setContentView, which is called last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GameEngine engine = new GameEngine();
        audioPlayer = new AudioPlayer();
        AudioThread audioThread = new AudioThread(audioPlayer);
        audioPlayer.init(this, audioThread, settingsManager);
        audioThread.start();
        this.pausedByActivity = false;
        gameController = new GameRenderer(this, engine, audioPlayer, store, settingsManager);
        ControlSurfaceView view = new ControlSurfaceView(this, settingsManager);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.attachRenderer(gameController);
        setContentView(view);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        // Exiting the process also stops the audio thread and discards the native engine state, so
        // the next launch starts fresh.
        System.runFinalizersOnExit(true);
        System.exit(0);
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	if (audioPlayer.isPlaying())
    	{
    		audioPlayer.pause();
    		// Records that this activity paused the audio, so onResume resumes only audio that
    		// onPause stopped.
    		pausedByActivity = true;
    	}
    	gameController.onPause();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	if (pausedByActivity)
    	{
    		audioPlayer.resume();
    	}
    	pausedByActivity = false;
    	gameController.setUseSavedStep();
    }

}
