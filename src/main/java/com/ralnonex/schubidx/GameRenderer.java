/*
 * Runs the game as an OpenGL ES 1.0 GLSurfaceView renderer: onSurfaceCreated loads every texture
 * slot, onSurfaceChanged fits a fixed 800x480 scene into the surface with side or top margins, and
 * onDrawFrame dispatches on screenState to level setup, live play or the menu screens. During
 * play, drawPlaying clamps the elapsed time, turns the latest input into ship controls, advances
 * the engine and calls drawScene, which reads the engine's polygon groups back and draws them
 * through the QuadDrawer, TriangleDrawer and LineDrawer helpers. Input enters through the
 * synchronized queueInput into pendingInput and is copied into input once per frame under the same
 * monitor. setScreenState wipes both input copies, so a touch never acts on the screen that
 * follows. The menu screens share the scale and offsets computed on surface change and report
 * touches as result codes that drawMenus turns into screen transitions.
 */
package com.ralnonex.schubidx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the three GLSurfaceView.Renderer callbacks and owns all drawing and screen-state
 * logic for the game.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Hint and label texts are kept as char arrays because drawTextLayout reads characters from a
	 * char[] with an explicit count, so no String conversion happens per frame.
	 */
	static final char[] rotateShipHint     = "TOUCH BUTTONS TO ROTATE SHIP".toCharArray();
	static final char[] thrustHint         = "TOUCH BUTTON TO THRUST".toCharArray();
	static final char[] releaseCargoHint   = "TOUCH BUTTON TO RELEASE CARGO".toCharArray();
	static final char[] exitRegionHint     = "PRESS IN REGION TO EXIT LEVEL".toCharArray();
	static final char[] rotSpeedLabel      = "ROT. SPEED".toCharArray();
	static final char[] sfxVolumeLabel     = "SFX VOLUME".toCharArray();
	static final char[] musicVolumeLabel   = "MUSIC VOLUME".toCharArray();
	static final char[] ctrlsLabel         = "CTRLS".toCharArray();
	static final char[] steerLabel         = "STEER".toCharArray();
	static final char[] tuneLabel          = "TUNE".toCharArray();
	static final char[] resetLabel         = "RESET".toCharArray();
	static final char[] okLabel            = "OK".toCharArray();
	static final char[] cancelLabel        = "CANCEL".toCharArray();
	/**
	 * The next three number labels are drawn beside the option names in the options hint overlay
	 * inside drawScene.
	 */
	static final char[] eightLabel         = "8".toCharArray();
	static final char[] tenLabel           = "10".toCharArray();
	static final char[] tenLabelAlt        = "10".toCharArray();
	static final char[] smallLabel         = "SMALL".toCharArray();
	static final char[] swipeLabel         = "SWIPE".toCharArray();
	static final char[] pressLabel         = "PRESS".toCharArray();
	static final char[] impromptuLabel     = "IMPROMPTU".toCharArray();
	static final char[] changeRotationHint = "CHANGE SHIP ROTATION SPEED".toCharArray();
	static final char[] switchControlsHint = "SWITCH CONTROLS".toCharArray();
	static final char[] switchControlsHint2 = "SWITCH CONTROLS".toCharArray();

	/**
	 * Thirty level titles in the order the level select numbers them.
	 */
	static final char[][] levelNames =
	{
		"BOWL".toCharArray(),
		"ONE CAVE ONE ROTOR".toCharArray(),
		"CIRCLING TRUCKS".toCharArray(),
		"PENDULUMS AND ROTORS".toCharArray(),
		"METEORS".toCharArray(),
		"THE PENDULUMS AND THE PIT".toCharArray(),
		"LOGARITHMIC SPIRALS".toCharArray(),
		"GRAVITY FREEWAY".toCharArray(),
		"TRAPPED IN A ROTOR".toCharArray(),
		"ROTATING STATION".toCharArray(),
		"GRAVITY STATION".toCharArray(),
		"GRAVITY BOWLING".toCharArray(),
		"METEORS AND DEFUNCT INERTIA DAMPERS".toCharArray(),
		"THE TOWER".toCharArray(),
		"TWO CUPS".toCharArray(),
		"FORWARDER".toCharArray(),
		"LIFTS AND LANDINGS".toCharArray(),
		"CAROUSELS".toCharArray(),
		"CENTIPEDE".toCharArray(),
		"CROSSFIRE".toCharArray(),
		"THE FLOODED TOWER".toCharArray(),
		"BUOYANCY".toCharArray(),
		"CUT".toCharArray(),
		"FORWARDER 2".toCharArray(),
		"ROTATING CELL".toCharArray(),
		"KICK ALIENS".toCharArray(),
		"FOOTBALLS".toCharArray(),
		"TRUCKS ON METEORS".toCharArray(),
		"VOYAGE INTO METEOR".toCharArray(),
		"RACING".toCharArray()
	};

	/**
	 * Parallel to levelNames by index, with every entry between 1 and 3.
	 */
	final static int[] levelDifficulties =
	{
		1,	// "BOWL",
		1,	// "ONE CAVE ONE ROTOR",
		1,	// "CIRCLING TRUCKS",
		1,	// "PENDULUMS AND ROTORS",
		1,	// "METEORS",
		2,	// "THE PENDULUMS AND THE PIT",
		3,	// "LOGARITHMIC SPIRALS"
		1,	// "GRAVITY FREEWAY",
		1,	// "TRAPPED IN A ROTOR",
		2,	// "ROTATING STATION",
		3,	// "GRAVITY STATION",
		2,	// "GRAVITY BOWLING",
		2,	// "METEORS AND DEFUNCT INERTIA DAMPERS",
		2,	// "THE TOWER",
		2,	// "TWO CUPS",
		2,	// "FORWARDER",
		3,	// "LIFTS AND LANDINGS",
		2,	// "CAROUSELS",
		3,	// "CENTIPEDE",
		2,	// "CROSSFIRE",
		2,	// "THE FLOODED TOWER",
		3,	// "BUOYANCY",
		3,	// "CUT",
		2,	// "FORWARDER 2",
		2,	// "ROTATING CELL",
		2,	// "KICK ALIENS",
		3,	// "FOOTBALLS",
		3,	// "TRUCKS ON METEORS",
		3,	// "VOYAGE INTO METEOR",
		2,	// "RACING"
	};

	static int counter = 0;

	/**
	 * Codes held in screenState. onDrawFrame handles SCREEN_START_LEVEL and
	 * SCREEN_LEVEL_IN_PROGRESS itself and sends every other listed code to drawMenus. queueInput
	 * compares them with InputState.targetState.
	 */
	static final int SCREEN_START_LEVEL = 0;
	static final int SCREEN_LEVEL_IN_PROGRESS = 1;
	static final int SCREEN_OPTIONS = 2;
	static final int SCREEN_MAIN_MENU = 3;
	static final int SCREEN_HIGH_SCORE = 4;
	static final int SCREEN_LEVEL_SELECT = 5;
	static final int SCREEN_TUTORIAL = 9;
	static final int SCREEN_CREDITS = 10;
	static final int SCREEN_EXIT = 11;
	static final int SCREEN_TUTORIAL_RUN = 12;

	/**
	 * Values for requestedState; a REQUEST_BACK is consumed on the next frame by drawPlaying or
	 * drawMenus.
	 */
	static final int REQUEST_NONE = 0;
	static final int REQUEST_BACK = 1;

	/**
	 * Compared with engine.getState(); any value other than running ends a level or a demo scene.
	 */
	private static final int ENGINE_STATE_RUNNING = 0;
	private static final int ENGINE_STATE_LEVEL_COMPLETE = 1;
	private static final int ENGINE_STATE_LEVEL_FAILED = 2;

	/**
	 * These codes overlap: 100 is RESULT_OK, RESULT_SELECT_LEVEL0 and MENU_PLAY, and 101 is both
	 * RESULT_CANCEL and MENU_OPTIONS. drawMenus tells them apart only by which screen produced the
	 * result.
	 */
	private static final int RESULT_OK = 100;
	private static final int RESULT_CANCEL = 101;
	private static final int RESULT_SELECT_LEVEL0 = 100;
	private static final int RESULT_SELECT_LEVEL29 = 129;
	private static final int RESULT_BACK = 132;
	private static final int MENU_PLAY = 100;
	private static final int MENU_OPTIONS = 101;
	private static final int MENU_TUTORIAL = 102;
	private static final int MENU_CREDITS = 103;
	private static final int MENU_EXIT = 104;

	/**
	 * Group ids passed to engine.countGroupElements and getGroupElement. drawScene gives the named
	 * groups their own drawing rules and treats 3, 4, 7, 8, 10, 11 and 12 as sprite groups.
	 */
	private static final int GROUP_BACKGROUND = 0;
	private static final int GROUP_BORDER = 1;
	private static final int GROUP_EXPLOSIVE = 2;
	private static final int GROUP_TRANSPARENT_POLYGON = 5;
	private static final int GROUP_POLYGON = 6;
	private static final int GROUP_BARRIER = 9;
	private static final int GROUP_BUILDING_INTERIOR = 13;
	private static final int GROUP_FOREGROUND = 14;
	/**
	 * Number of entries of GameEngine.slotOrder that drawScene walks per frame.
	 */
	private static final int NUM_GROUPS = 15;

	/**
	 * Button edge lengths in scene units: the compact layout uses BUTTON_SIZE and the other layout
	 * uses LARGE_BUTTON_SIZE.
	 */
	private static final float BUTTON_SIZE = 120.0f;
	private static final float LARGE_BUTTON_SIZE = 150.0f;

	/**
	 * With this mode onSurfaceChanged scales the scene to the surface; any other mode keeps a
	 * factor of 1.
	 */
	private static final int SCALEMODE_FILLS_SCREEN = 1;

	/**
	 * Set by the level select as 1 + (result - 100), so it runs from 1 to 30; resetLevel passes it
	 * to engine.init and the high score code uses it as the key.
	 */
	private int levelIndex;

	/**
	 * Whole texture in winding order; after QuadDrawer.setTexCoords swaps the last two pairs it
	 * equals the drawer's default coordinates.
	 */
	private final float unitTexCoords[] =
	{
			0.0f, 1.0f,
			1.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 0.0f
	};
	/**
	 * Four corners of a 75 x 75 square in scene units, x 362.5 to 437.5 and y 405 to 480, centred
	 * on x 400 at the top edge. drawPlaying hit-tests touches against it and drawScene draws the
	 * exit box on the same corners.
	 */
	private final float exitRegionBounds[] =
	{
		362.5f, 405.0f,
		437.5f, 405.0f,
		437.5f, 480.0f,
		362.5f, 480.0f
	};
	/**
	 * Drawn and touched while screenState is SCREEN_LEVEL_SELECT; its results choose a level or go
	 * back.
	 */
	private OptionsScreen optionsMenu;
	/**
	 * Supplies the raw resources for loadTexture and is finished when the exit screen ends.
	 */
	private Activity activity;
	/** Game engine instance */
	private GameEngine engine;
	/** Array of texture ids used in this program */
	private int textureIds[];
	/** Font map wrapper */
	private GlyphMap font;
	/** Font map settings */
	private GlyphMap.FontSettings fontMetrics;
	/** Audio player instance */
	private AudioPlayer audio;
	/** High score management class */
	private HighscoreStore highScores;
	/** Settings manager object instance */
	private SettingsManager settingsManager;
	/** Settings object instance */
	private SettingsManager.Settings settings;
	/** User controlled state object instance */
	private GameEngine.UserControlsState controls;
	/** Frame timer object instance */
	private FrameTimer frameTimer;
	/** Current accumulator value */
	private double accumulator;
	/** Number of seconds per frame */
	private double frameStep;
	/** Fixed time step used in game engine update method */
	private double fixedStep;
	private long lastUpdateNanos;
	private long lastDrawNanos;
	/** Number of frames drawn */
	private int frameCount;
	/** Quad drawer object instance */
	private QuadDrawer quadDrawer;
	/** Line drawer object instance */
	private LineDrawer lineDrawer;
	/** Triangle drawer object instance */
	private TriangleDrawer triangleDrawer;
	/** Polygon object instance */
	private GameEngine.PolygonInfo polygon;
	/** Texture coordinates structure object instance */
	private GlyphMap.TexCoords glyph;
	/** Character buffer */
	private char[] textBuffer;
	/** Pending input staging */
	private InputState pendingInput;
	/** Input state of the current frame */
	private InputState input;
	/** Additional Information */
	private GameEngine.AdditionalDisplayItems displayItems;
	/**
	 * Ship thrust angle in whole degrees, kept between 0 and 360 by drawPlaying and written to the
	 * engine each update.
	 */
	private int thrustAngle;
	/**
	 * Read and written through synchronized methods, because queueInput compares against it under
	 * the same monitor.
	 */
	private int screenState;
	private int scaleMode;
	/**
	 * Reused by every drawScene call so the scroll result needs no new object per frame.
	 */
	private ScrollOffset scrollOffset;
	private GameEngine.LevelDimensions levelDimensions;
	private GameEngine.ShipPosition shipPosition;
	private MainMenuScreen mainMenu;
	/**
	 * Drawn and touched while screenState is SCREEN_OPTIONS; it receives the settings manager and
	 * audio player before it is shown.
	 */
	private LevelSelectScreen levelSelectScreen;
	private NoticeScene exitScreen;
	private LevelResultScene highScoreScreen;
	private GameEngine.VersionInfo versionInfo;
	/**
	 * Set by setRequestedState and read back through the synchronized getter, so a request from
	 * another caller is seen by the next frame.
	 */
	private int requestedState;
	/**
	 * Scene units per surface pixel, the reciprocal of the fit factor: a 1600x960 surface gives a
	 * factor of 2 and a scale of 0.5.
	 */
	private float scale;
	/**
	 * Margins in pixels that centre the scaled scene when the surface aspect differs from 800x480.
	 */
	private int offsetX;
	private int offsetY;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Scratch arrays of four x,y pairs filled per draw, so drawing allocates no vertex arrays.
	 */
	private float[] bitmapTexCoords;
	private float[] glyphVertices;
	private float[] glyphTexCoords;
	private float[] timerBoxVertices;
	private float[] rightButtonVertices;
	private float[] leftButtonVertices;
	private float[] topButtonVertices;
	private float[] bottomButtonVertices;
	/**
	 * Holds the GROUP_POLYGON elements of the current frame; capacity is 100 and polygonCount
	 * gives how many are valid.
	 */
	private GameEngine.PolygonInfo[] polygons;
	private int polygonCount;
	boolean paused;
	
	private CreditsScene creditsScreen;
	private MissionScene tutorialScreen;

	/**
	 * savedStep is the timer reading taken at the end of the last drawPlaying; when useSavedStep
	 * is set, the next drawPlaying uses it once instead of reading the timer.
	 */
	double savedStep;
	boolean useSavedStep;
	boolean needsReset;

	/**
	 * layout holds the button corners in scene units and scaledLayout the same corners in surface
	 * pixels with y measured from the top.
	 */
	Layout layout;
	Layout scaledLayout;

	/**
	 * Creates all per-frame scratch objects up front, so drawing allocates almost nothing;
	 * settings are copied once here and copied again at every level start and play frame.
	 */
	public GameRenderer(Activity activity, GameEngine engine, AudioPlayer audio, HighscoreStore highScores, SettingsManager settingsManager)
	{
		// This is the application activity instance
		this.activity = activity;

		// This is the game engine instance
		this.engine = engine;

		// Set up data structures for handling the textures
		this.textureIds = new int[112];
		font = new GlyphMap();
		fontMetrics = font.getSettings();

		// Set up the audio player instance
		this.audio = audio;

		// Set up the high scores
		this.highScores = highScores;

		// Set up the settings management instances
		this.settingsManager = settingsManager;
		// Settings is an inner class of the manager, so it is created through that manager
		// instance; this private copy is what the draw code reads.
		settings = settingsManager.new Settings();
		settingsManager.copySettingsTo(settings);

		// Initialize the frame timer instance
		frameTimer = new FrameTimer();
		accumulator = 0;
		frameStep = 1.0 / 60.0f;
		// Passed to engine.update as its fixed step alongside the accumulated time of the frame.
		fixedStep = 1.0 / 60.0f;
		lastUpdateNanos = 0;
		lastDrawNanos = 0;
		frameCount = 0;

		quadDrawer = new QuadDrawer();
		lineDrawer = new LineDrawer();
		triangleDrawer = new TriangleDrawer();
		polygon = engine.new PolygonInfo();
		glyph = font.new TexCoords();
		// writeTime fills at most 10 characters and writeRoundInfo at most 9, well inside the 64
		// available.
		textBuffer = new char[64];
		pendingInput = new InputState();
		input = new InputState();
		controls = engine.new UserControlsState();
		thrustAngle = 0;
		screenState = SCREEN_START_LEVEL;
		scaleMode = SCALEMODE_FILLS_SCREEN;
		scrollOffset = new ScrollOffset();
		levelDimensions = engine.new LevelDimensions();
		shipPosition = engine.new ShipPosition();
		displayItems = engine.new AdditionalDisplayItems();

		scale = 1.0f;
		offsetX = offsetY = 0;
		screenHeight = screenWidth = 0;

		mainMenu = new MainMenuScreen();
		optionsMenu = new OptionsScreen();
		highScoreScreen = new LevelResultScene();
		levelSelectScreen = new LevelSelectScreen();
		tutorialScreen = new MissionScene();
		creditsScreen = new CreditsScene();
		exitScreen = new NoticeScene();
		resultScreen = new ResultScreen();

		// Replaces SCREEN_START_LEVEL set above, so the first frame shows the main menu rather
		// than starting a level.
		screenState = SCREEN_MAIN_MENU;
		requestedState = REQUEST_NONE;

		bitmapTexCoords = new float[8];
		glyphVertices = new float[8];
		glyphTexCoords = new float[8];
		timerBoxVertices = new float[8];
		leftButtonVertices = new float[8];
		rightButtonVertices = new float[8];
		topButtonVertices = new float[8];
		bottomButtonVertices = new float[8];

		paused = false;
		savedStep = 0.0;
		useSavedStep = false;
		polygonCount = 0;
		// Preallocated so drawScene can fill GROUP_POLYGON elements in place every frame.
		polygons = new GameEngine.PolygonInfo[100];
		for (int i = 0; i < 100; i++)
		{
			polygons[i] = engine.new PolygonInfo();
		}
		versionInfo = engine.getVersionInfo();
		needsReset = false;

		layout = new Layout();
		scaledLayout = new Layout();

		// These starting corners are replaced by updateLayout(false) at the end of the
		// constructor, which installs the large button layout.
		layout.corner1[0] = 20.0f;
		layout.corner1[1] = 50.0f;

		layout.corner2[0] = 20.0f + BUTTON_SIZE;
		layout.corner2[1] = 50.0f + BUTTON_SIZE;

		layout.corner3[0] = 150.0f;
		layout.corner3[1] = 50.0f;

		layout.corner4[0] = 150.0f + BUTTON_SIZE;
		layout.corner4[1] = 50.0f + BUTTON_SIZE;

		layout.corner5[0] = 650.0f;
		layout.corner5[1] = 50.0f;

		layout.corner6[0] = 650.0f + BUTTON_SIZE;
		layout.corner6[1] = 50.0f + BUTTON_SIZE;

		layout.corner7[0] = 680.0f;
		layout.corner7[1] = 250.0f;

		layout.corner8[0] = 680.0f + BUTTON_SIZE;
		layout.corner8[1] = 250.0f + BUTTON_SIZE;
		finished = false;
		thrustPressed = false;
		
		defaultStep = (1.0 / 60.0);
		elapsed = 0.0;
		timeoutSeconds = 20.0;
		smoothing = 0.1;
		// At this point scale is 1, offsets are 0 and screenHeight is 0, so scaledLayout holds
		// provisional values until onSurfaceChanged recomputes it with the real surface.
		updateLayout(false);
	}

	/**
	 * Takes a snapshot under the renderer's monitor, the same one queueInput holds, so a frame
	 * never sees a half-copied input state.
	 */
	private void readInput()
	{
		synchronized (this)
		{
			input.copyFrom(pendingInput);
		}
	}

	/**
	 * pendingInput stays as it is until replaced, and readInput copies it every frame; clearing it
	 * after a screen handles a touch keeps that touch from acting again next frame.
	 */
	private void clearPendingInput()
	{
		synchronized (this)
		{
			pendingInput.reset();
		}
	}

	public synchronized int getScreenState()
	{
		return screenState;
	}

	/**
	 * A REQUEST_BACK set here ends a level in drawPlaying or steps back to the main menu in
	 * drawMenus on the next frame.
	 */
	public synchronized void setRequestedState(int state)
	{
		requestedState = state;
	}

	private synchronized int getRequestedState()
	{
		return requestedState;
	}

	/**
	 * Builds "TIME mm:ss" in textBuffer and returns its length of 10; minutes 3 and seconds 7 give
	 * "TIME 03:07". Each field has exactly two digits, so both values are expected in 0 to 99.
	 */
	private int writeTime(int minutes, int seconds)
	{
		int length = 0;

		textBuffer[length++] = 'T';
		textBuffer[length++] = 'I';
		textBuffer[length++] = 'M';
		textBuffer[length++] = 'E';
		textBuffer[length++] = ' ';
		textBuffer[length++] = (char) ('0' + (minutes / 10));
		textBuffer[length++] = (char) ('0' + (minutes % 10));
		textBuffer[length++] = ':';
		textBuffer[length++] = (char) ('0' + (seconds / 10));
		textBuffer[length++] = (char) ('0' + (seconds % 10));

		return length;
	}

	/**
	 * Builds "L<round>/<total> P<rank>" in textBuffer; round 2 of 3 at rank 1 gives "L2/3 P1" with
	 * length 7. Round and total get one character each.
	 */
	private int writeRoundInfo(int currentRound, int numRounds, int rank)
	{
		int length = 0;

		textBuffer[length++] = 'L';
		textBuffer[length++] = (char) ('0' + currentRound);
		textBuffer[length++] = '/';
		textBuffer[length++] = (char) ('0' + numRounds);
		textBuffer[length++] = ' ';
		textBuffer[length++] = 'P';
		// The rank is written with two digits only when currentRound is 10 or more; otherwise it
		// gets a single digit.
		if (currentRound < 10)
		{
			textBuffer[length++] = (char) ('0' + rank);
		}
		else
		{
			textBuffer[length++] = (char) ('0' + (rank / 10));
			textBuffer[length++] = (char) ('0' + (rank % 10));
		}

		return length;
	}

	/**
	 * Runs from onDrawFrame while screenState is SCREEN_START_LEVEL, which the level select and a
	 * failed level both set, so a failure restarts the same level on the next frame.
	 */
	private void resetLevel(GL10 gl)
	{
		accumulator = 0;
		thrustPressed = false;
		// Settings are refreshed before updateLayout, because the button layout is chosen from
		// settings.throttleEnabled.
		settingsManager.copySettingsTo(settings);
		engine.init(levelIndex, false);
		// The dimensions feed computeScroll, which needs the size of the newly loaded level.
		engine.readLevelDimensions(levelDimensions);
		setScreenState(SCREEN_LEVEL_IN_PROGRESS);		
		// A disabled throttle selects the compact layout with the smaller buttons; an enabled
		// throttle selects the large one.
		updateLayout(!settings.throttleEnabled);
		// Resetting after the engine init keeps loading time out of the first play step.
		frameTimer.reset();
		thrustAngle = 0;
	}

	/** Shortcut method to load a texture from a raw resource reference */
	private void loadTexture(GL10 gl, int index, int resourceId)
	{
		// The stream is closed right after decoding and a failing close is ignored, since the
		// bitmap is already in memory.
		InputStream stream = activity.getResources().openRawResource(resourceId);
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
		}
		// Binding first matters because the glTexParameterf calls and texImage2D below act on the
		// currently bound texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[index]);
		// The listed slots tile when coordinates leave 0 to 1, which drawScene relies on for the
		// screen-position and repeat-count coordinates; every other slot clamps to its edge.
		if ((index == 2) || (index == 25) || (index == 44) || (index == 28) || (index == 27) || (index == 45) || (index == 82) || (index == 51) || (index == 50) || (index == 48) || (index == 49) || (index == 52))
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		}
		else
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		}
		// Both branches set linear minification and magnification, so every slot is filtered the
		// same way.
		if ((index == 2) || (index == 25) || (index == 44))
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
		else
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
		// Uploads mip level 0; once GL holds the pixels the bitmap is recycled to free its memory.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	/** Implementation of the layout method for text output */
	private void drawTextLayout(GL10 gl, char[] source, int count, float x, float y, float size, boolean centered, int colorScheme)
	{
		// Scheme 1 tints glyphs green and the colour is reset to opaque white at the end; any
		// other scheme draws in the current colour.
		if (colorScheme == 1)
		{
			gl.glColor4f(0.17f, 0.65f, 0.17f, 1.0f);
		}
		double x0 = x;
		double y0 = y;
		// Every glyph quad is charW wide and charH tall in scene units, whatever the glyph's own
		// width; only the advance depends on the glyph.
		double charW = fontMetrics.cellStepX * (double) size;
		double charH = size * font.getCellHeight();
		double gapX = fontMetrics.marginX * (double) size;
		double gapY = fontMetrics.marginY * (double) size;
		for (int i = 0; i < count; i++)
		{
			char current = source[i];
			// A space advances by gapX + gapY without drawing anything.
			if (current == ' ')
			{
				x0 += gapX + gapY;
			}
			else if (current == '\n')
			{
				// A newline returns to the starting x and moves down by one cell height, since the
				// projection has y growing upward.
				x0 = x;
				y0 -= charH;
			}
			else
			{
				// A character the glyph map cannot supply advances like a space.
				if (font.fillGlyphCoords(current, glyph))
				{
					double alignment = 0;
					if (centered)
					{
						// center the glyph inside its cell
						alignment = (gapY - glyph.width * size) / 2;
						x0 += alignment;
					}
					glyphVertices[0] = (float) x0;
					glyphVertices[1] = (float) y0;
					glyphVertices[2] = (float) (x0 + charW);
					glyphVertices[3] = (float) y0;
					glyphVertices[4] = (float) (x0 + charW);
					glyphVertices[5] = (float) (y0 + charH);
					glyphVertices[6] = (float) x0;
					glyphVertices[7] = (float) (y0 + charH);
					// The glyph map's v values are mirrored as 1 - v before they reach the drawer.
					glyphTexCoords[0] = (float) glyph.corners[0][0];
					glyphTexCoords[1] = 1.0f - (float) glyph.corners[0][1];
					glyphTexCoords[2] = (float) glyph.corners[1][0];
					glyphTexCoords[3] = 1.0f - (float) glyph.corners[1][1];
					glyphTexCoords[4] = (float) glyph.corners[2][0];
					glyphTexCoords[5] = 1.0f - (float) glyph.corners[2][1];
					glyphTexCoords[6] = (float) glyph.corners[3][0];
					glyphTexCoords[7] = 1.0f - (float) glyph.corners[3][1];
					// Corners go in winding order and QuadDrawer swaps the last two itself; slot
					// 26 holds the font texture loaded in onSurfaceCreated.
					quadDrawer.resetTexCoords();
					quadDrawer.setVertices(glyphVertices);
					quadDrawer.setTexCoords(glyphTexCoords);
					quadDrawer.setTexture(26);
					quadDrawer.draw(gl);
					if (centered)
					{
						x0 += (gapY - alignment);
						x0 += gapX;
					}
					else
					{
						// Uncentred text advances by the glyph's own scaled width plus gapX,
						// giving proportional spacing.
						x0 += glyph.width * size;
						x0 += gapX;
					}
				}
				else
				{
					x0 += gapX + gapY;
				}
			}
		}
		if (colorScheme == 1)
		{
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	/** Shortcut method for drawing text with each glyph centered in its cell */
	public void drawTextCentered(GL10 gl, char[] source, int count, float x, float y, float size)
	{
		drawTextLayout(gl, source, count, x, y, size, true, 0);
	}

	/** Shortcut method for drawing text */
	public void drawText(GL10 gl, char[] source, int count, float x, float y, float size)
	{
		drawTextLayout(gl, source, count, x, y, size, false, 0);
	}

	/** Shortcut method for drawing colored text */
	public void drawTextColored(GL10 gl, char[] source, int count, float x, float y, float size, int scheme)
	{
		drawTextLayout(gl, source, count, x, y, size, false, scheme);
	}

	/**
	 * Makes the next drawPlaying step with savedStep instead of the timer reading.
	 */
	public void setUseSavedStep()
	{
		useSavedStep = true;
	}
	
	double smoothing;
	double elapsed;
	double timeoutSeconds;
	double defaultStep;
	boolean thrustPressed;
	boolean finished;
	
	private ResultScreen resultScreen;

	private void drawPlaying(GL10 gl)
	{
		double step;
		// savedStep is consumed once, and the flag is cleared so later frames read the timer
		// again.
		if (useSavedStep)
		{
			step = savedStep;
			useSavedStep = false;
		}
		else
		{
			step = frameTimer.elapsed();
		}

		// Caps one step at 1/12 s, so a half-second stall advances the game by only about 0.083 s.
		if (step > (1.0 / 12.0))
			step = (1.0 / 12.0);
		
		// The timer restarts at once, so the next frame measures from this point.
		frameTimer.reset();
		accumulator += step;		
		int state;	
		// A back request ends the level and goes to the level select without updating the engine
		// or drawing this frame.
		if (getRequestedState() == REQUEST_BACK)
		{
			setRequestedState(REQUEST_NONE);
			engine.finish();
			audio.stopMusic();
			audio.resetPlayer();
			setScreenState(SCREEN_LEVEL_SELECT);
		}
		else
		{			
			long soundMask = 0L;
			
			readInput();

			if (input.touched)
			{
				// map the touch point into the 800x480 scene and test the exit region
				float touchX = input.touchX;
				// Touch y counts down from the top, so it is flipped first; then the margin is
				// removed and the result multiplied by scale to get scene units. On a 1600x960
				// surface with no margins, a touch at (800, 20) becomes (400, 470), which lies in
				// the exit region.
				float touchY = screenHeight - input.touchY;
				touchX -= offsetX;
				touchY -= offsetY;
				touchX *= scale;
				touchY *= scale;
				if ((touchX >= exitRegionBounds[REGION_BOUNDS_X0]) && (touchX <= exitRegionBounds[REGION_BOUNDS_X2]) && (touchY >= exitRegionBounds[REGION_BOUNDS_Y0]) && (touchY <= exitRegionBounds[REGION_BOUNDS_Y2]))
				{
					engine.finish();
					audio.stopMusic();
					audio.resetPlayer();
					setScreenState(SCREEN_LEVEL_SELECT);
					// Returning here skips drawing this frame and leaves savedStep unchanged.
					return;
				}
			}
			
			// Copied every frame so option changes take effect during play.
			settingsManager.copySettingsTo(settings);
			int rotationSpeed = settings.rotationSpeed;
			// Any non-zero steering type halves a speed above 1 with an unsigned shift, so 8
			// becomes 4 and 1 stays 1.
			if ((settings.steeringType != 0) && (rotationSpeed > 1))
			{
				rotationSpeed = rotationSpeed >>> 1;
			}
			// The accumulator is zero only when the step was zero; then the engine is not advanced
			// and only its state is read.
			if (accumulator <= 0.0f)
			{				
				state = engine.getState();
			}
			else
			{
				// Rotation is rounded to whole degrees: speed 4 over one 1/60 s frame gives
				// floor(4 * 0.5 + 0.5) = 2 degrees. Values above 360 are folded back below a full
				// turn.
				int angleDelta = (int) Math.floor(rotationSpeed * (accumulator * 30) + 0.5);
				if (angleDelta > 360) angleDelta = angleDelta % 360;
				if (input.rotateLeft)
				{
					// rotateLeft is tested first, so it wins when both directions are pressed; the
					// angle may reach exactly 360 but never goes above it.
					thrustAngle += angleDelta;
					if (thrustAngle > 360) thrustAngle = thrustAngle % 360;
				}
				else if (input.rotateRight)
				{					
					// angleDelta is below 360 after folding and thrustAngle is at most 360, so
					// adding 360 once is enough to return to the non-negative range.
					thrustAngle -= angleDelta;
					if (thrustAngle < 0) thrustAngle += 360;
				}
				controls.mThrustAngle = thrustAngle;
				controls.mThrustPressed = input.thrust;
				controls.mDropPressed = input.dropCargo;
				engine.writeUserControlsState(controls);
				// Kept so drawScene can choose the thrusting ship texture this frame.
				thrustPressed = controls.mThrustPressed;
				// All time gathered since the last update goes to the engine in one call and the
				// accumulator then returns to zero.
				engine.update(fixedStep, accumulator);

				state = engine.getState();
				soundMask = engine.getSoundsPlaying();
				accumulator = 0.0f;
			}

			// The scene is drawn every frame, also when the engine was not advanced.
			drawScene(gl);
			
			frameCount++;

			if (state != ENGINE_STATE_RUNNING)
			{			
				// A completed level goes to the high score screen with the time read from
				// displayItems during drawScene, so drawScene has to run before this check.
				if (state == ENGINE_STATE_LEVEL_COMPLETE)
				{
					engine.finish();
					audio.stopMusic();
					audio.resetPlayer();
					highScoreScreen.setLevelResult(levelIndex, displayItems.mMinutes, displayItems.mSeconds, highScores);
					setScreenState(SCREEN_HIGH_SCORE);
					audio.playMusic(4);
					audio.stopLooping();
					soundMask &= ~(0x00800000);
				}
				else if (state == ENGINE_STATE_LEVEL_FAILED)
				{
					engine.finish();
					// SCREEN_START_LEVEL makes the next onDrawFrame call resetLevel, restarting
					// the same level.
					setScreenState(SCREEN_START_LEVEL);
					soundMask |= 4;
					soundMask &= ~(0x00800000);
				}
			}
			if (soundMask != 0)
			{
				audio.playSounds(soundMask);
			}		
			// Records how long this frame took since the timer reset at the top, for use by
			// setUseSavedStep.
			savedStep = frameTimer.elapsed();
		}
	}

	private void drawMenus(GL10 gl)
	{
		// Menu screens draw textured quads, so texturing and both client arrays are switched on
		// before anything else.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The request is read and cleared together, so each back request is handled once; on the
		// main menu and high score screens it is dropped.
		int requested = getRequestedState();
		setRequestedState(REQUEST_NONE);	
		if (requested == REQUEST_BACK)
		{
			if (screenState == SCREEN_LEVEL_SELECT)
			{
				setScreenState(SCREEN_MAIN_MENU);
				return;
			}
			else if (screenState == SCREEN_OPTIONS)
			{
				setScreenState(SCREEN_MAIN_MENU);
				return;
			}
			else if (screenState == SCREEN_TUTORIAL)
			{
				setScreenState(SCREEN_MAIN_MENU);
				return;
			}
			else if (screenState == SCREEN_CREDITS)
			{
				// The credits screen replaced the tune with track 5, so leaving it restarts the
				// tune chosen in the settings.
				audio.stopMusic();
				audio.playMusic(settings.tuneIndex);
				setScreenState(SCREEN_MAIN_MENU);
				return;
			}
			else if (screenState == SCREEN_EXIT)
			{
				setScreenState(SCREEN_MAIN_MENU);
				return;
			}
			else if (screenState == SCREEN_TUTORIAL_RUN)
			{
				setScreenState(SCREEN_MAIN_MENU);
				return;
			}
		}
			
		// Input is read only after the back check, because a back transition ends the frame early.
		readInput();
		switch (screenState)
		{
			case SCREEN_OPTIONS:
			{
				levelSelectScreen.draw(gl);
				
				if (input.touched)
				{
					int result = levelSelectScreen.onTouch(input);
					clearPendingInput();
					// OK saves the settings and refreshes the local copy; CANCEL leaves without
					// saving; any other result stays on the screen.
					if (result == RESULT_OK)
					{
						settingsManager.saveSettings();
						settingsManager.copySettingsTo(settings);
						setScreenState(SCREEN_MAIN_MENU);
					}
					else
					{
						if (result == RESULT_CANCEL)
						{
							setScreenState(SCREEN_MAIN_MENU);
						}
					}
				}
				
				break;
			}
			case SCREEN_MAIN_MENU:
			{
				mainMenu.draw(gl);
				
				if (input.touched)
				{
					int result = mainMenu.onTouch(input);
					clearPendingInput();
					if (result == MENU_PLAY)
					{
						setScreenState(SCREEN_LEVEL_SELECT);
					}
					else if (result == MENU_OPTIONS)
					{
						// Gives levelSelectScreen the settings manager and audio player again just
						// before the options screen appears.
						levelSelectScreen.setSettings(settingsManager, audio);
						setScreenState(SCREEN_OPTIONS);
					}
					else if (result == MENU_TUTORIAL)
					{
						setScreenState(SCREEN_TUTORIAL);
					}
					else if (result == MENU_CREDITS)
					{
						audio.stopMusic();
						audio.resetPlayer();
						audio.playMusic(5);
						audio.stopLooping();
						setScreenState(SCREEN_CREDITS);
					}
					else if (result == MENU_EXIT)
					{
						// The exit screen shows a live scene, so level 0 is loaded and its
						// dimensions read for scrolling before the switch.
						engine.init(0, false);
						engine.readLevelDimensions(levelDimensions);
						frameTimer.reset();
						setScreenState(SCREEN_EXIT);						
					}
				}
				break;
			}
			case SCREEN_TUTORIAL:
			{
				tutorialScreen.draw(gl);
				if (input.touched)
				{
					int result = tutorialScreen.onTouch(input);
					clearPendingInput();
					if (result == RESULT_OK)
					{
						// OK loads the engine with level -1 and runs it under SCREEN_TUTORIAL_RUN.
						engine.init(-1, false);
						engine.readLevelDimensions(levelDimensions);
						frameTimer.reset();
						setScreenState(SCREEN_TUTORIAL_RUN);
					}
				}
				break;
			}
			case SCREEN_CREDITS:
			{
				creditsScreen.draw(gl);
				if (input.touched)
				{					
					int result = creditsScreen.onTouch(input);
					clearPendingInput();
					if (result == RESULT_OK)
					{						
						audio.stopMusic();
						audio.playMusic(settings.tuneIndex);
						setScreenState(SCREEN_MAIN_MENU);
					}
				}
				break;
			}
			case SCREEN_EXIT:
			{
				// Steps the engine by the time since the last reset; an engine state of failed
				// ends the app without waiting for a touch.
				double elapsed = frameTimer.elapsed();
				engine.update(fixedStep, elapsed);
				int state = engine.getState();
				boolean finish = state == ENGINE_STATE_LEVEL_FAILED;
				if (!finish)
				{
					frameTimer.reset();

					// The exit screen is drawn first and the scene on top of it, since drawScene
					// skips the colour clear only in SCREEN_EXIT.
					exitScreen.draw(gl);
					drawScene(gl);
					engine.getState();

					if (input.touched)
					{
						int result = exitScreen.onTouch(input);
						clearPendingInput();
						if (result == RESULT_OK)
						{
							finish = true;
						}
					}
				}
				
				if (finish)
				{
					// Setting finished keeps onDrawFrame from calling drawMenus again while the
					// activity closes.
					finished = true;
					engine.finish();
					activity.finish();
				}
				
				break;
			}
			case SCREEN_TUTORIAL_RUN:
			{
				double elapsed = frameTimer.elapsed();
				engine.update(fixedStep, elapsed);
				int state = engine.getState();
				boolean finish = state == ENGINE_STATE_LEVEL_FAILED;
				if (!finish)
				{
					frameTimer.reset();

					// Here the scene is drawn first, with a clear, and the result screen on top;
					// OK or a failed engine state returns to the main menu.
					drawScene(gl);
					resultScreen.draw(gl);
					engine.getState();

					if (input.touched)
					{
						int result = resultScreen.onTouch(input);
						clearPendingInput();
						if (result == RESULT_OK)
						{
							finish = true;
						}
					}
				}
				
				if (finish)
				{
					engine.finish();
					setScreenState(SCREEN_MAIN_MENU);
				}
				
				break;
			}
			case SCREEN_LEVEL_SELECT:
			{
				optionsMenu.draw(gl);
				
				if (input.touched)
				{
					int result = optionsMenu.onTouch(input);
					clearPendingInput();
					if (result == RESULT_BACK)
					{
						setScreenState(SCREEN_MAIN_MENU);
					}
					else if ((result >= RESULT_SELECT_LEVEL0) && (result <= RESULT_SELECT_LEVEL29))
					{
						// Results 100 to 129 pick levels 1 to 30: a result of 104 gives levelIndex
						// 5, and SCREEN_START_LEVEL makes the next frame call resetLevel.
						audio.stopLooping();
						levelIndex = 1 + (result - RESULT_SELECT_LEVEL0);
						setScreenState(SCREEN_START_LEVEL);
					}
				}
				break;
			}
			case SCREEN_HIGH_SCORE:
			{
				highScoreScreen.draw(gl);
				
				if (input.touched)
				{		
					int result = highScoreScreen.onTouch(input);
					clearPendingInput();
					if (result == RESULT_OK)
					{
						// The name is stored only when the time earns a rank above 0; the screen
						// then returns to the level select and restores the chosen tune.
						int rank = highScores.getRank(levelIndex, displayItems.mMinutes, displayItems.mSeconds);
						if (rank > 0)
						{
							String name = highScoreScreen.getEnteredName();
							highScores.insertEntry(levelIndex, name, displayItems.mMinutes, displayItems.mSeconds);
							highScores.save();
						}				
						setScreenState(SCREEN_LEVEL_SELECT);
						audio.stopMusic();
						audio.playMusic(settings.tuneIndex);
					}
				}
				break;
			}
			default:
				break;
		}
	}

	private void drawScene(GL10 gl)
	{
		float translateX;
		float translateY;

		// Both are read once per frame; displayItems also serves drawPlaying after this method
		// returns.
		engine.readShipPosition(shipPosition);
		engine.readAdditionalDisplayItems(displayItems);

		// In SCREEN_EXIT the clear is skipped so the exit screen drawn before the scene stays
		// visible.
		if (screenState != SCREEN_EXIT)
		{
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}

		// The scroll translation is pushed here and popped at the end, so menus drawn later are
		// not shifted.
		gl.glPushMatrix();		
		// Auto-scroll takes the engine's displacement directly; otherwise computeScroll follows
		// the ship. Both cases add 0.5 units to the negated offset.
		if (displayItems.mAutoScroll)
		{
			translateX = 0.5f - displayItems.mAutoScrollDispX;
			translateY = 0.5f - displayItems.mAutoScrollDispY;

		}
		else
		{
			scrollOffset.offsetX = 0.0f;
			scrollOffset.offsetY = 0.0f;
			
			computeScroll(scrollOffset, displayItems.mScrollDisplacement, displayItems.mScrollDisplacementX, displayItems.mScrollDisplacementY);
			
			translateX = 0.5f - scrollOffset.offsetX;
			translateY = 0.5f - scrollOffset.offsetY;
		}
		gl.glTranslatef(translateX, translateY, 0.0f);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);	
		// HUD texts and buttons subtract translateX and translateY from their positions, which
		// cancels the scroll and keeps them fixed on screen.
		if (displayItems.mDisplayMessage)
		{
			int message = displayItems.mMessage;
 
			switch (message)
			{
				case MESSAGE_USER_HINT_ROTATE:
					drawText(gl, rotateShipHint, rotateShipHint.length, 10.0f - translateX, 10.0f - translateY, 2.0f);
					break;
				case MESSAGE_USER_HINT_THRUST:
					drawText(gl, thrustHint, thrustHint.length, 10.0f - translateX, 10.0f - translateY, 2.0f);
					break;
				case MESSAGE_USER_HINT_DROP_CARGO:
					drawText(gl, releaseCargoHint, releaseCargoHint.length, 10.0f - translateX, 10.0f - translateY, 2.0f);
					break;
				case MESSAGE_USER_HINT_EXIT:
					drawText(gl, exitRegionHint, exitRegionHint.length, 10.0f - translateX, 10.0f - translateY, 2.0f);
					break;
				// Message codes 5 to 11 share one overlay with option names, values and plus and
				// minus buttons placed in translated scene coordinates.
				case MESSAGE_USER_HINT_ROTSPEED:
				case MESSAGE_USER_HINT_CTRLS:
				case MESSAGE_USER_HINT_STEER:
				case MESSAGE_USER_HINT_TUNE:
				case MESSAGE_USER_HINT_SOUNDS:
				case MESSAGE_USER_HINT_MUSIC:
				case MESSAGE_USER_HINT_SAVE_CHANGES:
					drawText(gl, rotSpeedLabel, rotSpeedLabel.length, 131.5f, 380.0f, 1.9499999f);
					drawText(gl, sfxVolumeLabel, sfxVolumeLabel.length, 131.5f, 334.5f, 1.9499999f);
					drawText(gl, musicVolumeLabel, musicVolumeLabel.length, 131.5f, 289.0f, 1.9499999f);
					drawTextColored(gl, ctrlsLabel, ctrlsLabel.length, 131.5f, 243.5f, 1.9499999f, 1);
					drawTextColored(gl, steerLabel, steerLabel.length, 404.5f, 243.5f, 1.9499999f, 1);
					drawTextColored(gl, tuneLabel, tuneLabel.length, 131.5f, 198.0f, 1.9499999f, 1);
					drawText(gl, resetLabel, resetLabel.length, 320.0f, 139.5f, 1.9499999f);
					drawText(gl, okLabel, okLabel.length, 157.5f, 139.5f, 1.9499999f);
					drawText(gl, cancelLabel, cancelLabel.length, 489.0f, 139.5f, 1.9499999f);
					drawText(gl, eightLabel, eightLabel.length, 430.5f, 380.0f, 1.9499999f);
					drawText(gl, tenLabel, tenLabel.length, 430.5f, 334.5f, 1.9499999f);
					drawText(gl, tenLabelAlt, tenLabelAlt.length, 430.5f, 289.0f, 1.9499999f);
					drawText(gl, smallLabel, smallLabel.length, 268.0f, 243.5f, 1.9499999f);
					// The tune hint shows PRESS in the steering slot; every other overlay code
					// shows SWIPE.
					if (displayItems.mMessage == MESSAGE_USER_HINT_TUNE)
						drawText(gl, pressLabel, pressLabel.length, 528.0f, 243.5f, 1.9499999f);
					else
						drawText(gl, swipeLabel, swipeLabel.length, 528.0f, 243.5f, 1.9499999f);
					drawText(gl, impromptuLabel, impromptuLabel.length, 255.0f, 198.0f, 1.9499999f);
					// Three rows of 45.5-unit buttons at y 380, 334.5 and 289 match the three
					// value labels; slot 41 sits on the left and slot 40 71.5 units to its right.
					quadDrawer.resetTexCoords();
					quadDrawer.setRect(528, 380, 528 + 45.5f, 380 + 45.5f);
					quadDrawer.setTexture(41);
					quadDrawer.draw(gl);
					quadDrawer.resetTexCoords();
					quadDrawer.setRect(528 + 71.5f, 380, 528 + 71.5f + 45.5f, 380 + 45.5f);
					quadDrawer.setTexture(40);
					quadDrawer.draw(gl);
					quadDrawer.resetTexCoords();
					quadDrawer.setRect(528, 334.5f, 528 + 45.5f, 334.5f + 45.5f);
					quadDrawer.setTexture(41);
					quadDrawer.draw(gl);
					quadDrawer.resetTexCoords();
					quadDrawer.setRect(528 + 71.5f, 334.5f, 528 + 71.5f + 45.5f, 334.5f + 45.5f);
					quadDrawer.setTexture(40);
					quadDrawer.draw(gl);
					quadDrawer.resetTexCoords();
					quadDrawer.setRect(528, 289, 528 + 45.5f, 289 + 45.5f);
					quadDrawer.setTexture(41);
					quadDrawer.draw(gl);
					quadDrawer.resetTexCoords();
					quadDrawer.setRect(528 + 71.5f, 289, 528 + 71.5f + 45.5f, 289 + 45.5f);
					quadDrawer.setTexture(40);
					quadDrawer.draw(gl);
					quadDrawer.resetTexCoords();
					
					// Only the rotation speed, steering and tune codes add a bottom hint line;
					// both steering and tune show the same text.
					if (displayItems.mMessage == MESSAGE_USER_HINT_ROTSPEED)
					{
						drawText(gl, changeRotationHint, changeRotationHint.length, 10.0f - translateX, 10.0f - translateY, 2.0f);
					}
					else if (displayItems.mMessage == MESSAGE_USER_HINT_STEER)
					{
						drawText(gl, switchControlsHint, switchControlsHint.length, 10.0f - translateX, 10.0f - translateY, 2.0f);
					}
					else if (displayItems.mMessage == MESSAGE_USER_HINT_TUNE)
					{
						drawText(gl, switchControlsHint2, switchControlsHint2.length, 10.0f - translateX, 10.0f - translateY, 2.0f);
					}					
					break;
				default:
					break;
			}

		}
		
		// GROUP_POLYGON elements are fetched before the group loop and kept in polygons, because
		// that group is walked twice, once for outlines and once for textured quads.
		polygonCount = 0;
		int group = GROUP_POLYGON;
		int pcount = engine.countGroupElements(group);
		if (pcount > 0)
		{
			for (int i = 0; i < pcount; i++)
			{
				polygons[i].resetState();
				engine.getGroupElement(group, i, polygons[i]);
			}
			polygonCount = pcount;
		}
		
		// Counts opponent sprites in draw order so each takes the next entry of
		// mOpponentShipThrustApplies; it starts at zero every frame.
		int opponentShipCount = 0;
		
		for (int i = 0; i < NUM_GROUPS; i++)
		{
			// Groups are drawn in the order of GameEngine.slotOrder, so later groups cover earlier
			// ones.
			group = GameEngine.slotOrder[i];
			if (group == GROUP_TRANSPARENT_POLYGON)
			{
				// Transparent polygons are drawn as outlines with texturing and texture
				// coordinates off; elements whose mState is 0 are skipped.
				gl.glDisable(GL10.GL_TEXTURE_2D);

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
								
				int transparentCount = engine.countGroupElements(group);
				if (transparentCount > 0)
				{
					for (int j = 0; j < transparentCount; j++)
					{
						engine.getGroupElement(GROUP_TRANSPARENT_POLYGON, j, polygon);
						if (polygon.mState != 0)
						{
							lineDrawer.setVertices(polygon.mNumVertices, polygon.mVertices);
							lineDrawer.draw(gl);
						}
					}
				}
			}
			else if (group == GROUP_POLYGON)
			{
				// Polygons with four vertices are skipped in the outline pass and drawn textured
				// in the next pass; all others get only an outline.
				for (int j = 0; j < polygonCount; j++)
				{
					if (polygons[j].mState == 0) continue;
					if (polygons[j].mNumVertices == 4) continue;

					lineDrawer.setVertices(polygons[j].mNumVertices, polygons[j].mVertices);
					lineDrawer.draw(gl);					
				}
				
				gl.glEnable(GL10.GL_TEXTURE_2D);

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				
				for (int j = 0; j < polygonCount; j++)
				{
					if (polygons[j].mState == 0) continue;
					if (polygons[j].mNumVertices != 4) continue;

					quadDrawer.resetTexCoords();

					quadDrawer.setVertices(polygons[j].mVertices);
					
					// Hint 10 selects slot 44 and all other quads slot 25; both slots repeat, as
					// set in loadTexture.
					if (polygons[j].mBitmapHintId == 10)
					{
						quadDrawer.setTexture(44);
					}
					else
					{
						quadDrawer.setTexture(25);
					}
					quadDrawer.setTexCoords(unitTexCoords);
					quadDrawer.draw(gl);
				}
			}
			else
			{
				// Any other group draws only elements that have a non-zero mState and are marked
				// primary.
				int pCount = engine.countGroupElements(group);
				if (pCount <= 0) continue;
				for (int j = 0; j < pCount; j++)
				{
					polygon.resetState();
					engine.getGroupElement(group, j, polygon);
					if ((polygon.mState == 0) || !polygon.mPrimaryPolygon) continue;
					// Both drawers get their default coordinates back per element, so coordinates
					// set for one element never carry over to the next.
					quadDrawer.resetTexCoords();
					triangleDrawer.resetTexCoords();
					switch (group)
					{
						case GROUP_BACKGROUND:
						case GROUP_FOREGROUND:
							// Background and foreground draw only these hints, as full-texture
							// quads over mBitmapVertices: 58 uses slot 85, 62 slot 43, 74 slot 83,
							// 75 slot 84, and 76 and 77 slot 102. Hints 59, 60 and 61 keep index
							// 0, which QuadDrawer draws untextured.
							if ((polygon.mBitmapHintId == 59) || (polygon.mBitmapHintId == 58) || (polygon.mBitmapHintId == 60) || (polygon.mBitmapHintId == 61) || (polygon.mBitmapHintId == 62) || (polygon.mBitmapHintId == 74) || (polygon.mBitmapHintId == 75) || (polygon.mBitmapHintId == 76) || (polygon.mBitmapHintId == 77))
							{
								bitmapTexCoords[0] = 0.0f;
								bitmapTexCoords[1] = 1.0f;
								bitmapTexCoords[2] = 1.0f;
								bitmapTexCoords[3] = 1.0f;
								bitmapTexCoords[4] = 1.0f;
								bitmapTexCoords[5] = 0.0f;
								bitmapTexCoords[6] = 0.0f;
								bitmapTexCoords[7] = 0.0f;
								int texIndex = 0;
								if (polygon.mBitmapHintId == 58)
								{
									texIndex = 85;
								}
								else
								{
									if (polygon.mBitmapHintId == 62)
									{
										texIndex = 43;
									}
									else
									{
										if (polygon.mBitmapHintId == 74)
										{
											texIndex = 83;
										}
										else
										{
											if (polygon.mBitmapHintId == 75)
											{
												texIndex = 84;
											}
											else
											{
												if (polygon.mBitmapHintId == 76)
												{
													texIndex = 102;
												}
												else
												{
													if (polygon.mBitmapHintId == 77)
													{
														texIndex = 102;
													}
												}
											}
										}
									}
								}
								quadDrawer.setVertices(polygon.mBitmapVertices);
								quadDrawer.setTexCoords(bitmapTexCoords);
								quadDrawer.setTexture(texIndex);
								quadDrawer.draw(gl);
							}
							break;
						case GROUP_BORDER:
							// Coordinates are derived from each vertex position and written over
							// the polygon's own: a vertex at (400, 240) gives u = 400 / 800 *
							// 0.78125 = 0.390625 and v = 1 - 240 / 480 * 0.9375 = 0.53125. Slot 2
							// repeats, so positions beyond the scene tile the texture.
							if ((polygon.mBitmapHintId == 0) || (polygon.mBitmapHintId == 11))
							{
								// texture coordinates follow the screen position
								for (int w = 0, k = 0; w < polygon.mNumVertices; w++, k += 2)
								{
									float fx = polygon.mVertices[k + 0] / 800.0f * 0.78125f;
									float fy = 1.0f - (polygon.mVertices[k + 1] / 480.0f * 0.9375f);
									polygon.mTextureCoords[k + 0] = fx;
									polygon.mTextureCoords[k + 1] = fy;
								}
								if (polygon.mNumVertices == 4)
								{
									quadDrawer.setVertices(polygon.mVertices);
									quadDrawer.setTexCoords(polygon.mTextureCoords);
									quadDrawer.setTexture(2);
									quadDrawer.draw(gl);
								}
								else if (polygon.mNumVertices == 3)
								{
									triangleDrawer.setVertices(polygon.mVertices);
									triangleDrawer.setTexCoords(polygon.mTextureCoords);
									triangleDrawer.setTexture(2);
									triangleDrawer.draw(gl);
								}
							}
							else if (polygon.mBitmapHintId == 12)
							{
								if (polygon.mNumVertices == 4)
								{
									quadDrawer.setVertices(polygon.mVertices);
									quadDrawer.setTexCoords(polygon.mTextureCoords);
									quadDrawer.setTexture(2);
									quadDrawer.draw(gl);
								}
								else if (polygon.mNumVertices == 3)
								{
									triangleDrawer.setVertices(polygon.mVertices);
									triangleDrawer.setTexCoords(polygon.mTextureCoords);
									triangleDrawer.setTexture(2);
									triangleDrawer.draw(gl);
								}
							}
							else if ((polygon.mBitmapHintId == 20) || (polygon.mBitmapHintId == 18) || (polygon.mBitmapHintId == 23) || (polygon.mBitmapHintId == 17) || (polygon.mBitmapHintId == 24) || (polygon.mBitmapHintId == 16) || (polygon.mBitmapHintId == 72) || (polygon.mBitmapHintId == 73))
							{
								int texIndex = 0;
								if (polygon.mBitmapHintId == 20)
								{
									texIndex = 3;
								}
								else
								{
									if (polygon.mBitmapHintId == 18)
									{
										texIndex = 3;
									}
									else
									{
										if (polygon.mBitmapHintId == 23)
										{
											texIndex = 46;
										}
										else
										{
											if (polygon.mBitmapHintId == 17)
											{
												texIndex = 47;
											}
											else
											{
												if (polygon.mBitmapHintId == 24)
												{
													texIndex = 25;
												}
												else
												{
													if (polygon.mBitmapHintId == 16)
													{
														texIndex = 47;
													}
													else
													{
														if (polygon.mBitmapHintId == 72)
														{
															texIndex = 100;
														}
														else
														{
															if (polygon.mBitmapHintId == 73)
															{
																texIndex = 101;
															}

														}
													}
												}
											}
										}
									}
								}

								bitmapTexCoords[0] = 0.0f;
								bitmapTexCoords[1] = 1.0f;

								bitmapTexCoords[2] = 1.0f;
								bitmapTexCoords[3] = 1.0f;

								bitmapTexCoords[4] = 1.0f;
								bitmapTexCoords[5] = 0.0f;

								bitmapTexCoords[6] = 0.0f;
								bitmapTexCoords[7] = 0.0f;

								if (polygon.mNumVertices == 4)
								{
									quadDrawer.setVertices(polygon.mVertices);
									quadDrawer.setTexCoords(bitmapTexCoords);
									quadDrawer.setTexture(texIndex);
									quadDrawer.draw(gl);
								}
								else if (polygon.mNumVertices == 3)
								{
									triangleDrawer.setVertices(polygon.mVertices);
									triangleDrawer.setTexCoords(polygon.mTextureCoords);
									triangleDrawer.setTexture(texIndex);
									triangleDrawer.draw(gl);
								}
							}
							else if ((polygon.mBitmapHintId == 21) || (polygon.mBitmapHintId == 22) || (polygon.mBitmapHintId == 13) || (polygon.mBitmapHintId == 14) || (polygon.mBitmapHintId == 25) || (polygon.mBitmapHintId == 26))
							{
								int texIndex = 0;
								if (polygon.mBitmapHintId == 21)
								{
									texIndex = 51;
								}
								else
								{
									if (polygon.mBitmapHintId == 22)
									{
										texIndex = 45;
									}
									else
									{
										if (polygon.mBitmapHintId == 13)
										{
											texIndex = 50;
										}
										else
										{
											if (polygon.mBitmapHintId == 14)
											{
												texIndex = 50;
											}
											else
											{
												if (polygon.mBitmapHintId == 25)
												{
													texIndex = 52;
												}
												else
												{
													if (polygon.mBitmapHintId == 26)
													{
														texIndex = 82;
													}
												}
											}
										}
									}
								}

								if (polygon.mNumVertices == 4)
								{
									quadDrawer.setVertices(polygon.mVertices);
									quadDrawer.setTexCoords(polygon.mTextureCoords);
									quadDrawer.setTexture(texIndex);
									quadDrawer.draw(gl);
								}
								else if (polygon.mNumVertices == 3)
								{
									triangleDrawer.setVertices(polygon.mVertices);
									triangleDrawer.setTexCoords(polygon.mTextureCoords);
									triangleDrawer.setTexture(texIndex);
									triangleDrawer.draw(gl);
								}
							}
							else if ((polygon.mBitmapHintId == 19))
							{
								if (polygon.mNumVertices == 4)
								{
									// repeat the texture along the longer side
									float dw = Math.abs(polygon.mVertices[0] - polygon.mVertices[2]);
									float dh = Math.abs(polygon.mVertices[5] - polygon.mVertices[1]);
									if (dw < dh)
									{
										// A quad 20 wide and 90 tall gives floor(90 / 20) = 4, so
										// v runs from 0 to 4 and the texture appears four times
										// along the height.
										int howMuch = (int) Math.floor(dh / dw);
										bitmapTexCoords[0] = 0.0f;
										bitmapTexCoords[1] = howMuch;

										bitmapTexCoords[2] = 1.0f;
										bitmapTexCoords[3] = howMuch;

										bitmapTexCoords[4] = 1.0f;
										bitmapTexCoords[5] = 0.0f;

										bitmapTexCoords[6] = 0.0f;
										bitmapTexCoords[7] = 0.0f;
									}
									else
									{
										int howMuch = (int) Math.floor(dw / dh);
										bitmapTexCoords[0] = 0.0f;
										bitmapTexCoords[1] = 1.0f;

										bitmapTexCoords[2] = howMuch;
										bitmapTexCoords[3] = 1.0f;

										bitmapTexCoords[4] = howMuch;
										bitmapTexCoords[5] = 0.0f;

										bitmapTexCoords[6] = 0.0f;
										bitmapTexCoords[7] = 0.0f;
									}

									quadDrawer.setVertices(polygon.mVertices);
									quadDrawer.setTexCoords(bitmapTexCoords);
									quadDrawer.setTexture(48);
									quadDrawer.draw(gl);
								}
							}
							else if (polygon.mBitmapHintId == 15)
							{
								// Water coordinates follow the vertex position like the border
								// case but with a u factor of 1.5625, so x = 800 gives u = 1.5625
								// and slot 49 repeats. Four vertices are read whatever the
								// polygon's vertex count.
								for (int w = 0, k = 0; w < 4; w++, k += 2)
								{
									float fx = polygon.mVertices[k + 0] / 800.0f * 1.5625f;
									float fy = 1.0f - (polygon.mVertices[k + 1] / 480.0f * 0.9375f);
									bitmapTexCoords[k + 0] = fx;
									bitmapTexCoords[k + 1] = fy;
								}

								quadDrawer.setVertices(polygon.mVertices);
								quadDrawer.setTexCoords(bitmapTexCoords);
								quadDrawer.setTexture(49);
								quadDrawer.draw(gl);
							}
							break;
						case GROUP_EXPLOSIVE:
							quadDrawer.setVertices(polygon.mVertices);
							quadDrawer.setTexture(28);
							quadDrawer.setTexCoords(polygon.mTextureCoords);
							quadDrawer.draw(gl);
							break;
						case 3:
						case 4:
						case 7:
						case 8:
						case 10:
						case 11:
						case 12:
							// A non-zero hint draws a textured quad over mBitmapVertices; hint 0
							// draws the outline instead.
							if (polygon.mBitmapHintId != 0)
							{
								quadDrawer.setVertices(polygon.mBitmapVertices);
								int texIndex = 0;
								if (polygon.mBitmapHintId == 1)
								{
									// The player ship cycles through three textures, one per
									// second: mSeconds 7 gives 7 % 3 = 1 and so slot 12 while
									// thrusting or slot 13 otherwise. Thrust shows when the thrust
									// control is pressed or the engine reports it applied.
									int seconds = displayItems.mSeconds;
									int third = seconds % 3;									
									if (third == 0)
									{
										texIndex = (thrustPressed || (displayItems.mThrustApplies) ? 10 : 11);
									}
									else if (third == 1)
									{
										texIndex = (thrustPressed || (displayItems.mThrustApplies) ? 12 : 13);
									}
									else
									{
										texIndex = (thrustPressed || (displayItems.mThrustApplies) ? 14 : 15);
									}
								}
								else if (polygon.mBitmapHintId == 67)
								{
									// Each opponent sprite consumes the next thrust flag, so the
									// order in which the engine returns opponent sprites has to
									// match the order of that array.
									texIndex = (displayItems.mOpponentShipThrustApplies[opponentShipCount]) ? 91 : 90;
									opponentShipCount++;
								}
								else if (polygon.mBitmapHintId == 68)
								{
									texIndex = (displayItems.mOpponentShipThrustApplies[opponentShipCount]) ? 93 : 92;
									opponentShipCount++;
								}
								else if (polygon.mBitmapHintId == 69)
								{
									texIndex = (displayItems.mOpponentShipThrustApplies[opponentShipCount]) ? 95 : 94;
									opponentShipCount++;
								}
								else if (polygon.mBitmapHintId == 70)
								{
									texIndex = (displayItems.mOpponentShipThrustApplies[opponentShipCount]) ? 97 : 96;
									opponentShipCount++;
								}
								else if (polygon.mBitmapHintId == 71)
								{
									texIndex = (displayItems.mOpponentShipThrustApplies[opponentShipCount]) ? 99 : 98;
									opponentShipCount++;
								}
								else if (polygon.mBitmapHintId == 40)
								{
									texIndex = 9;
								}
								else if (polygon.mBitmapHintId == 41)
								{
									texIndex = 8;
								}
								else if (polygon.mBitmapHintId == 42)
								{
									texIndex = 7;
								}
								else if (polygon.mBitmapHintId == 64)
								{
									texIndex = 87;
								}
								else if (polygon.mBitmapHintId == 65)
								{
									texIndex = 88;
								}
								else if (polygon.mBitmapHintId == 50)
								{
									// Hints 50 to 52 also step through three textures per second:
									// hint 50 at second 4 gives 4 % 3 = 1 and slot 21.
									int seconds = displayItems.mSeconds;
									int third = seconds % 3;
									texIndex = (third == 0 ? 18 : (third == 1 ? 21 : 24));
								}
								else if (polygon.mBitmapHintId == 51)
								{
									int seconds = displayItems.mSeconds;
									int third = seconds % 3;
									texIndex = (third == 0 ? 17 : (third == 1 ? 20 : 23));
								}
								else if (polygon.mBitmapHintId == 52)
								{
									int seconds = displayItems.mSeconds;
									int third = seconds % 3;
									texIndex = (third == 0 ? 16 : (third == 1 ? 19 : 22));
								}
								else if (polygon.mBitmapHintId == 30)
								{
									texIndex = 6;
								}
								else if (polygon.mBitmapHintId == 31)
								{
									texIndex = 5;
								}
								else if (polygon.mBitmapHintId == 32)
								{
									texIndex = 4;
								}
								else if (polygon.mBitmapHintId == 5)
								{
									texIndex = 29;
								}
								else if (polygon.mBitmapHintId == 66)
								{
									texIndex = 89;
								}
								else if (polygon.mBitmapHintId == 6)
								{
									texIndex = 30;
								}
								else if (polygon.mBitmapHintId == 63)
								{
									texIndex = 86;
								}
								else if (polygon.mBitmapHintId == 7)
								{
									texIndex = 31;
								}
								else if (polygon.mBitmapHintId == 9)
								{
									texIndex = 33;
								}
								else if (polygon.mBitmapHintId == 8)
								{
									texIndex = 32;
								}

								// A hint missing from this chain keeps index 0 and is drawn
								// untextured.
								quadDrawer.setTexture(texIndex);

								// When set, the engine's coordinates are used with v mirrored in
								// place; otherwise the drawer keeps its default whole-texture
								// coordinates from the reset above.
								if (polygon.mApplyTextureCoords)
								{
									polygon.mTextureCoords[1] = 1.0f - polygon.mTextureCoords[1];
									polygon.mTextureCoords[3] = 1.0f - polygon.mTextureCoords[3];
									polygon.mTextureCoords[5] = 1.0f - polygon.mTextureCoords[5];
									polygon.mTextureCoords[7] = 1.0f - polygon.mTextureCoords[7];

									quadDrawer.setTexCoords(polygon.mTextureCoords);
								}
								quadDrawer.draw(gl);
							}
							else
							{
								// The outline path turns texturing off and restores it afterwards,
								// because the next sprite in the group expects texturing on.
								gl.glDisable(GL10.GL_TEXTURE_2D);

								gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
								gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

								lineDrawer.setVertices(polygon.mNumVertices, polygon.mVertices);
								lineDrawer.draw(gl);
								
								gl.glEnable(GL10.GL_TEXTURE_2D);

								gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
								gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
							}							
							break;
						// Barrier elements use slot 27 and explosive elements slot 28, both with
						// the engine's coordinates; both slots repeat.
						case GROUP_BARRIER:
							quadDrawer.setVertices(polygon.mVertices);
							quadDrawer.setTexCoords(polygon.mTextureCoords);
							quadDrawer.setTexture(27);
							quadDrawer.draw(gl);					
							break;
						case GROUP_BUILDING_INTERIOR:
							// Hint 53 maps to slot 77, 54 to 78, 55 to 79, 56 to 80 and 57 to 81.
							if ((polygon.mBitmapHintId == 54) || (polygon.mBitmapHintId == 55) || (polygon.mBitmapHintId == 56) || (polygon.mBitmapHintId == 57) || (polygon.mBitmapHintId == 53))
							{
								int texIndex = 78;
								if (polygon.mBitmapHintId == 55)
									texIndex = 79;
								else if (polygon.mBitmapHintId == 56)
									texIndex = 80;
								else if (polygon.mBitmapHintId == 57)
									texIndex = 81;
								else if (polygon.mBitmapHintId == 53)
									texIndex = 77;

								quadDrawer.setVertices(polygon.mBitmapVertices);
								quadDrawer.setTexCoords(polygon.mTextureCoords);
								quadDrawer.setTexture(texIndex);
								quadDrawer.draw(gl);
							}
							break;
						default:
							break;
					}
				}
			}
		}
		// The clock, the racing line, the exit box and the steering buttons appear only when the
		// engine reports a countdown.
		if (displayItems.mCountdownPresent)
		{
			int length, length2;
			length = writeTime(displayItems.mMinutes, displayItems.mSeconds);
			drawText(gl, textBuffer, length, 10.0f - translateX, 420.0f - translateY, 2.0f);
			if (displayItems.mDisplayRacingInfo)
			{
				length2 = writeRoundInfo(displayItems.mCurrentRound, displayItems.mNumRoundsTotal, displayItems.mRank);
				drawText(gl, textBuffer, length2, 10.0f - translateX, (float) (370.0 - translateY), 2.0f);
			}
			// The exit box is drawn on the same corners that drawPlaying hit-tests, shifted to
			// cancel the scroll.
			timerBoxVertices[0] = exitRegionBounds[REGION_BOUNDS_X0] - translateX;
			timerBoxVertices[1] = exitRegionBounds[REGION_BOUNDS_Y0] - translateY;
			timerBoxVertices[2] = exitRegionBounds[REGION_BOUNDS_X1] - translateX;
			timerBoxVertices[3] = exitRegionBounds[REGION_BOUNDS_Y1] - translateY;
			timerBoxVertices[4] = exitRegionBounds[REGION_BOUNDS_X2] - translateX;
			timerBoxVertices[5] = exitRegionBounds[REGION_BOUNDS_Y2] - translateY;
			timerBoxVertices[6] = exitRegionBounds[REGION_BOUNDS_X3] - translateX;
			timerBoxVertices[7] = exitRegionBounds[REGION_BOUNDS_Y3] - translateY;
			quadDrawer.setVertices(timerBoxVertices);
			quadDrawer.setTexture(43);
			quadDrawer.setTexCoords(unitTexCoords);
			quadDrawer.draw(gl);
			// Steering types 1, 2 and 3 show the left and right rotate buttons, type 3 with slots
			// 103 and 104 and the others with 83 and 84. Corners run (corner1, corner2) in winding
			// order for the first button and (corner3, corner4) for the second.
			if ((settings.steeringType == 1) || (settings.steeringType ==  2) || (settings.steeringType == 3))
			{
				leftButtonVertices[0] = layout.corner1[0] - translateX;
				leftButtonVertices[1] = layout.corner1[1] - translateY;
				leftButtonVertices[2] = layout.corner2[0] - translateX;
				leftButtonVertices[3] = layout.corner1[1] - translateY;
				leftButtonVertices[4] = layout.corner2[0] - translateX;
				leftButtonVertices[5] = layout.corner2[1] - translateY;
				leftButtonVertices[6] = layout.corner1[0] - translateX;
				leftButtonVertices[7] = layout.corner2[1] - translateY;

				rightButtonVertices[0] = layout.corner3[0] - translateX;
				rightButtonVertices[1] = layout.corner3[1] - translateY;
				rightButtonVertices[2] = layout.corner4[0] - translateX;
				rightButtonVertices[3] = layout.corner3[1] - translateY;
				rightButtonVertices[4] = layout.corner4[0] - translateX;
				rightButtonVertices[5] = layout.corner4[1] - translateY;
				rightButtonVertices[6] = layout.corner3[0] - translateX;
				rightButtonVertices[7] = layout.corner4[1] - translateY;

				quadDrawer.setVertices(leftButtonVertices);
				if (settings.steeringType == 3)
				{
					quadDrawer.setTexture(103);
				}
				else
				{
					quadDrawer.setTexture(83);
				}
				quadDrawer.setTexCoords(unitTexCoords);
				quadDrawer.draw(gl);
				quadDrawer.setVertices(rightButtonVertices);
				if (settings.steeringType == 3)
				{
					quadDrawer.setTexture(104);
				}
				else
				{
					quadDrawer.setTexture(84);
				}
				quadDrawer.setTexCoords(unitTexCoords);
				quadDrawer.draw(gl);

				// Types 2 and 3 also show two buttons at corner5/corner6 and corner7/corner8, in
				// slot 105 for type 3 and slot 102 for type 2.
				if ((settings.steeringType == 2) || (settings.steeringType == 3))
				{
					topButtonVertices[0] = layout.corner5[0] - translateX;
					topButtonVertices[1] = layout.corner5[1] - translateY;
					topButtonVertices[2] = layout.corner6[0] - translateX;
					topButtonVertices[3] = layout.corner5[1] - translateY;
					topButtonVertices[4] = layout.corner6[0] - translateX;
					topButtonVertices[5] = layout.corner6[1] - translateY;
					topButtonVertices[6] = layout.corner5[0] - translateX;
					topButtonVertices[7] = layout.corner6[1] - translateY;


					bottomButtonVertices[0] = layout.corner7[0] - translateX;
					bottomButtonVertices[1] = layout.corner7[1] - translateY;
					bottomButtonVertices[2] = layout.corner8[0] - translateX;
					bottomButtonVertices[3] = layout.corner7[1] - translateY;
					bottomButtonVertices[4] = layout.corner8[0] - translateX;
					bottomButtonVertices[5] = layout.corner8[1] - translateY;
					bottomButtonVertices[6] = layout.corner7[0] - translateX;
					bottomButtonVertices[7] = layout.corner8[1] - translateY;

					quadDrawer.setVertices(topButtonVertices);
					if (settings.steeringType == 3)
					{
						quadDrawer.setTexture(105);
					}
					else
					{
						quadDrawer.setTexture(102);
					}
					quadDrawer.setTexCoords(unitTexCoords);
					quadDrawer.draw(gl);

					quadDrawer.setVertices(bottomButtonVertices);
					if (settings.steeringType == 3)
					{
						quadDrawer.setTexture(105);
					}
					else
					{
						quadDrawer.setTexture(102);
					}
					quadDrawer.setTexCoords(unitTexCoords);
					quadDrawer.draw(gl);
				}
			}
		}

		gl.glPopMatrix();
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		switch (screenState)
		{
			// This state only sets up the level and switches state; nothing is drawn in that
			// frame.
			case SCREEN_START_LEVEL:
				resetLevel(gl);
				break;
			case SCREEN_LEVEL_IN_PROGRESS:
				drawPlaying(gl);
				break;
			case SCREEN_OPTIONS:
			case SCREEN_MAIN_MENU:
			case SCREEN_HIGH_SCORE:
			case SCREEN_LEVEL_SELECT:
			case SCREEN_TUTORIAL:
			case SCREEN_CREDITS:
			case SCREEN_EXIT:
			case SCREEN_TUTORIAL_RUN:
				// After the exit screen sets finished, no menu is drawn again.
				if (!finished)
					drawMenus(gl);
			break;
			default:
				break;
		}
	}

	/**
	 * Clears the pending and current input, so a touch made on the old screen cannot act on the
	 * new one. The nested synchronized block in clearPendingInput re-enters the monitor already
	 * held here.
	 */
	private synchronized void setScreenState(int state)
	{
		screenState = state;
		clearPendingInput();
		input.reset();
	}

	/**
	 * Input tagged with a screen other than the current one is dropped. A newer call overwrites a
	 * pending state that has not been read yet.
	 */
	public synchronized void queueInput(InputState state)
	{
		if (state.targetState == screenState)
		{
			pendingInput.copyFrom(state);
		}
	}

	/**
	 * Returns false with a zero offset for a level of exactly 800x480. Otherwise it centres the
	 * ship, adds the displacement when requested, and clamps to 0..width-800 and 0..height-480. In
	 * a 1600x480 level a ship at (1500, 200) gives 1100, clamped to 800, and y clamps to 0.
	 */
	private boolean computeScroll(ScrollOffset offset, boolean isScrollDisplacement, float displacementX, float displacementY)
	{
		boolean result = false;
		if ((800 == levelDimensions.mWidth) && (480 == levelDimensions.mHeight))
		{
			offset.offsetX = 0.0f;
			offset.offsetY = 0.0f;
		}
		else
		{
			float targetHeight = levelDimensions.mHeight;
			float targetWidth = levelDimensions.mWidth;
			
			targetWidth -= 800.0f;
			targetHeight -= 480.0f;
			
			float[] location = new float[] {shipPosition.mPositionX - (0.5f * 800.0f), shipPosition.mPositionY - (0.5f * 480.0f)};
			if (isScrollDisplacement)
			{
				location[0] += displacementX;
				location[1] += displacementY;
			}
			if (location[0] < 0.0f)
				location[0] = 0.0f;
			else if (location[0] > targetWidth)
				location[0] = targetWidth;
			if (location[1] < 0.0f)
				location[1] = 0.0f;
			else if (location[1] > targetHeight) location[1] = targetHeight;
			
			offset.offsetX = location[0];
			offset.offsetY = location[1];

			result = true;
		}
		
		return result;
	}
	
	
	/** Perform initialization */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Generates one name for each of the 112 slots; slots 1 to 111 are then loaded and slot 0
		// is left empty.
		gl.glGenTextures(textureIds.length, textureIds, 0);
		loadTexture(gl, 1, R.drawable.schubi_title_512x512);
		loadTexture(gl, 26, R.drawable.font_jetset);
		loadTexture(gl, 2, R.drawable.backg);
		loadTexture(gl, 25, R.drawable.metal);
		loadTexture(gl, 44, R.drawable.metal2);
		loadTexture(gl, 4, R.drawable.dispenser_lila);
		loadTexture(gl, 5, R.drawable.dispenser_blue);
		loadTexture(gl, 6, R.drawable.dispenser_green);
		loadTexture(gl, 7, R.drawable.sphere_lila);
		loadTexture(gl, 8, R.drawable.sphere_blue);
		loadTexture(gl, 9, R.drawable.sphere_green);
		loadTexture(gl, 10, R.drawable.ship1_thrust);
		loadTexture(gl, 11, R.drawable.ship1_nothrust);
		loadTexture(gl, 12, R.drawable.ship2_thrust);
		loadTexture(gl, 13, R.drawable.ship2_nothrust);
		loadTexture(gl, 14, R.drawable.ship3_thrust);
		loadTexture(gl, 15, R.drawable.ship3_nothrust);
		loadTexture(gl, 16, R.drawable.truck1_lila);
		loadTexture(gl, 17, R.drawable.truck1_blue);
		loadTexture(gl, 18, R.drawable.truck1_green);
		loadTexture(gl, 19, R.drawable.truck2_lila);
		loadTexture(gl, 20, R.drawable.truck2_blue);
		loadTexture(gl, 21, R.drawable.truck2_green);
		loadTexture(gl, 22, R.drawable.truck3_lila);
		loadTexture(gl, 23, R.drawable.truck3_blue);
		loadTexture(gl, 24, R.drawable.truck3_green);
		loadTexture(gl, 27, R.drawable.do_not_cross);
		loadTexture(gl, 28, R.drawable.explosive);
		loadTexture(gl, 29, R.drawable.meteor);
		loadTexture(gl, 30, R.drawable.ufo);
		loadTexture(gl, 31, R.drawable.landing_zone_black);
		loadTexture(gl, 32, R.drawable.landing_zone_red);
		loadTexture(gl, 33, R.drawable.landing_zone_green);
		loadTexture(gl, 3, R.drawable.spiral);
		loadTexture(gl, 45, R.drawable.ship_interior);
		loadTexture(gl, 46, R.drawable.white_plastic);
		loadTexture(gl, 82, R.drawable.green_and_stones);
		loadTexture(gl, 47, R.drawable.tube);
		loadTexture(gl, 48, R.drawable.centipede);
		loadTexture(gl, 49, R.drawable.water);
		loadTexture(gl, 50, R.drawable.door);
		loadTexture(gl, 51, R.drawable.tiles);
		loadTexture(gl, 52, R.drawable.tiles2);
		loadTexture(gl, 34, R.drawable.level1);
		loadTexture(gl, 35, R.drawable.level2);
		loadTexture(gl, 36, R.drawable.level3);
		loadTexture(gl, 37, R.drawable.level4);
		loadTexture(gl, 38, R.drawable.level5);
		loadTexture(gl, 39, R.drawable.level6);
		loadTexture(gl, 53, R.drawable.level7);
		loadTexture(gl, 54, R.drawable.level8);
		loadTexture(gl, 55, R.drawable.level9);
		loadTexture(gl, 56, R.drawable.level10);
		loadTexture(gl, 57, R.drawable.level11);
		
		loadTexture(gl, 58, R.drawable.level12);
		loadTexture(gl, 59, R.drawable.level13);
		loadTexture(gl, 60, R.drawable.level14);
		loadTexture(gl, 61, R.drawable.level15);
		loadTexture(gl, 62, R.drawable.level16);
		loadTexture(gl, 63, R.drawable.level17);
		loadTexture(gl, 64, R.drawable.level18);
		loadTexture(gl, 65, R.drawable.level19);
		loadTexture(gl, 66, R.drawable.level20);
		
		loadTexture(gl, 67, R.drawable.level21);
		loadTexture(gl, 68, R.drawable.level22);
		loadTexture(gl, 69, R.drawable.level23);
		loadTexture(gl, 70, R.drawable.level24);
		loadTexture(gl, 71, R.drawable.level25);
		loadTexture(gl, 72, R.drawable.level26);
		loadTexture(gl, 73, R.drawable.level27);
		loadTexture(gl, 74, R.drawable.level28);
		loadTexture(gl, 75, R.drawable.level29);
		loadTexture(gl, 76, R.drawable.level30);
		loadTexture(gl, 40, R.drawable.plus);
		loadTexture(gl, 41, R.drawable.minus);
		loadTexture(gl, 42, R.drawable.screen_areas);
		loadTexture(gl, 43, R.drawable.exit);
		loadTexture(gl, 77, R.drawable.timber_128x128);
		loadTexture(gl, 78, R.drawable.cliff_128x128);
		loadTexture(gl, 79, R.drawable.duck_128x128);
		loadTexture(gl, 80, R.drawable.isle_128x128);
		loadTexture(gl, 81, R.drawable.zeppelin_128x128);
		
		loadTexture(gl, 83, R.drawable.left);
		loadTexture(gl, 84, R.drawable.right);
		loadTexture(gl, 85, R.drawable.thumb);
		loadTexture(gl, 86, R.drawable.ufo_red);
		loadTexture(gl, 87, R.drawable.football_64x64);
		loadTexture(gl, 88, R.drawable.shoe_64x64);
		loadTexture(gl, 89, R.drawable.meteor_128x128);
		
		loadTexture(gl, 90, R.drawable.ship_blue_yellow_dots);
		loadTexture(gl, 91, R.drawable.ship_blue_yellow_dots_thrust);
		loadTexture(gl, 92, R.drawable.ship_camouflage);
		loadTexture(gl, 93, R.drawable.ship_camouflage_thrust);
		loadTexture(gl, 94, R.drawable.ship_green_blue);
		loadTexture(gl, 95, R.drawable.ship_green_blue_thrust);
		loadTexture(gl, 96, R.drawable.ship_white_red_green);
		loadTexture(gl, 97, R.drawable.ship_white_red_green_thrust);
		loadTexture(gl, 98, R.drawable.ship_white_red_stripes);
		loadTexture(gl, 99, R.drawable.ship_white_red_stripes_thrust);
		loadTexture(gl, 100, R.drawable.checkerboard);
		loadTexture(gl, 101, R.drawable.arrow);
		loadTexture(gl, 102, R.drawable.button);
		loadTexture(gl, 103, R.drawable.left2);
		loadTexture(gl, 104, R.drawable.right2);
		loadTexture(gl, 105, R.drawable.button2);	
		loadTexture(gl, 106, R.drawable.screen_areas2);
		loadTexture(gl, 107, R.drawable.screen_areas3);
		loadTexture(gl, 108, R.drawable.screen_areas4);
		loadTexture(gl, 109, R.drawable.screen_areas5);	
		loadTexture(gl, 110, R.drawable.alien_musican_1);
		loadTexture(gl, 111, R.drawable.alien_musican_2);
		
		// The engine receives the full id table after all slots are loaded.
		engine.setTextures(textureIds.length, textureIds);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0.5294118f, 0.5294118f, 0.9529412f, 0.5f);
		// Flat shading, no depth test and blending on suit the layered 2D drawing; the blend
		// function is set in onSurfaceChanged.
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
	/**
	 * Indices into exitRegionBounds; X0/Y0 is the lower-left corner and X2/Y2 the upper-right,
	 * which drawPlaying uses as the minimum and maximum.
	 */
	private final static int REGION_BOUNDS_X0 = 0;
	private final static int REGION_BOUNDS_Y0 = 1;
	private final static int REGION_BOUNDS_X1 = 2;
	private final static int REGION_BOUNDS_Y1 = 3;
	private final static int REGION_BOUNDS_X2 = 4;
	private final static int REGION_BOUNDS_Y2 = 5;
	private final static int REGION_BOUNDS_X3 = 6;
	private final static int REGION_BOUNDS_Y3 = 7;

	/**
	 * Values of displayItems.mMessage: 1 to 4 draw a single hint line and 5 to 11 draw the options
	 * overlay.
	 */
	private final static int MESSAGE_USER_HINT_ROTATE = 1;
	private final static int MESSAGE_USER_HINT_THRUST = 2;
	private final static int MESSAGE_USER_HINT_DROP_CARGO = 3;
	private final static int MESSAGE_USER_HINT_EXIT = 4;
	private final static int MESSAGE_USER_HINT_ROTSPEED = 5;
	private final static int MESSAGE_USER_HINT_SOUNDS = 6;
	private final static int MESSAGE_USER_HINT_MUSIC = 7;
	private final static int MESSAGE_USER_HINT_SAVE_CHANGES = 8;
	private final static int MESSAGE_USER_HINT_STEER = 9;
	private final static int MESSAGE_USER_HINT_TUNE = 10;
	private final static int MESSAGE_USER_HINT_CTRLS = 11;
	
	/** Places the on-screen control buttons; the compact layout uses smaller buttons */
	public void updateLayout(boolean compactLayout)
	{
		// Compact places 120-unit buttons lower and closer to the edges; the other layout uses
		// 150-unit buttons.
		if (compactLayout)
		{
			layout.corner1[0] = 0.0f;
			layout.corner1[1] = 50.0f;

			layout.corner2[0] = 0.0f + BUTTON_SIZE;
			layout.corner2[1] = 50.0f + BUTTON_SIZE;

			layout.corner3[0] = 130.0f;
			layout.corner3[1] = 50.0f;

			layout.corner4[0] = 130.0f + BUTTON_SIZE;
			layout.corner4[1] = 50.0f + BUTTON_SIZE;

			layout.corner5[0] = 650.0f;
			layout.corner5[1] = 50.0f;

			layout.corner6[0] = 650.0f + BUTTON_SIZE;
			layout.corner6[1] = 50.0f + BUTTON_SIZE;

			layout.corner7[0] = 680.0f;
			layout.corner7[1] = 220.0f;

			layout.corner8[0] = 680.0f + BUTTON_SIZE;
			layout.corner8[1] = 220.0f + BUTTON_SIZE;
		}
		else
		{
			layout.corner1[0] = 20.0f;
			layout.corner1[1] = 30.0f;

			layout.corner2[0] = 20.0f + LARGE_BUTTON_SIZE;
			layout.corner2[1] = 30.0f + LARGE_BUTTON_SIZE;

			layout.corner3[0] = 180.0f;
			layout.corner3[1] = 30.0f;

			layout.corner4[0] = 180.0f + LARGE_BUTTON_SIZE;
			layout.corner4[1] = 30.0f + LARGE_BUTTON_SIZE;

			layout.corner5[0] = 640.0f;
			layout.corner5[1] = 50.0f;

			layout.corner6[0] = 640.0f + LARGE_BUTTON_SIZE;
			layout.corner6[1] = 50.0f + LARGE_BUTTON_SIZE;

			layout.corner7[0] = 640.0f;
			layout.corner7[1] = 250.0f;

			layout.corner8[0] = 640.0f + LARGE_BUTTON_SIZE;
			layout.corner8[1] = 250.0f + LARGE_BUTTON_SIZE;
		}

		// Converts each corner from scene units with y up to surface pixels with y down, the
		// reverse of drawPlaying's touch mapping; with scale 0.5, no margins and height 960,
		// corner (20, 30) becomes (40, 900).
		scaledLayout.corner1[0] = layout.corner1[0] / scale + offsetX;
		scaledLayout.corner1[1] = screenHeight - (layout.corner1[1] / scale + offsetY);

		scaledLayout.corner2[0] = layout.corner2[0] / scale + offsetX;
		scaledLayout.corner2[1] = screenHeight - (layout.corner2[1] / scale + offsetY);

		scaledLayout.corner3[0] = layout.corner3[0] / scale + offsetX;
		scaledLayout.corner3[1] = screenHeight - (layout.corner3[1] / scale + offsetY);

		scaledLayout.corner4[0] = layout.corner4[0] / scale + offsetX;
		scaledLayout.corner4[1] = screenHeight - (layout.corner4[1] / scale + offsetY);

		scaledLayout.corner5[0] = layout.corner5[0] / scale + offsetX;
		scaledLayout.corner5[1] = screenHeight - (layout.corner5[1] / scale + offsetY);

		scaledLayout.corner6[0] = layout.corner6[0] / scale + offsetX;
		scaledLayout.corner6[1] = screenHeight - (layout.corner6[1] / scale + offsetY);

		scaledLayout.corner7[0] = layout.corner7[0] / scale + offsetX;
		scaledLayout.corner7[1] = screenHeight - (layout.corner7[1] / scale + offsetY);

		scaledLayout.corner8[0] = layout.corner8[0] / scale + offsetX;
		scaledLayout.corner8[1] = screenHeight - (layout.corner8[1] / scale + offsetY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		int dx = 0;
		int dy = 0;

		float factor = 1.0f;
		// A surface of exactly 800x480, or any scale mode other than fill, keeps a factor of 1
		// with no margins.
		if ((scaleMode == SCALEMODE_FILLS_SCREEN) && ((width != 800) || (height != 480)))
		{
			float widthFactor = width / 800.0f;
			float heightFactor = height / 480.0f;
			// When the aspect ratios agree within 0.01, the full screen is used with the width's
			// factor and no offset.
			if (Math.abs(widthFactor - heightFactor) <= 0.01f)
			{
				dx = dy = 0;
				factor = widthFactor;
			}
			else
			{
				// The smaller factor wins so the whole scene fits: on 1280x720 the factors are 1.6
				// and 1.5, so 1.5 is used, dx = (1280 - 1200) / 2 = 40 and dy = 0.
				if (widthFactor < heightFactor)
				{
					factor = widthFactor;
				}
				else
				{
					factor = heightFactor;
				}
				dx = (int) Math.abs((width - 800.0f * factor) / 2.0f);
				dy = (int) Math.abs((height - 480.0f * factor) / 2.0f);
				
				if (dx < 0) dx = 0;
				if (dy < 0) dy = 0;
			}

		}
		scale = 1.0f / factor;
		offsetX = dx;
		offsetY = dy;
		screenHeight = height;
		screenWidth = width;

		// Same conversion as at the end of updateLayout, repeated here because scale and offsets
		// have just changed.
		scaledLayout.corner1[0] = layout.corner1[0] / scale + offsetX;
		scaledLayout.corner1[1] = screenHeight - (layout.corner1[1] / scale + offsetY);

		scaledLayout.corner2[0] = layout.corner2[0] / scale + offsetX;
		scaledLayout.corner2[1] = screenHeight - (layout.corner2[1] / scale + offsetY);

		scaledLayout.corner3[0] = layout.corner3[0] / scale + offsetX;
		scaledLayout.corner3[1] = screenHeight - (layout.corner3[1] / scale + offsetY);

		scaledLayout.corner4[0] = layout.corner4[0] / scale + offsetX;
		scaledLayout.corner4[1] = screenHeight - (layout.corner4[1] / scale + offsetY);

		scaledLayout.corner5[0] = layout.corner5[0] / scale + offsetX;
		scaledLayout.corner5[1] = screenHeight - (layout.corner5[1] / scale + offsetY);

		scaledLayout.corner6[0] = layout.corner6[0] / scale + offsetX;
		scaledLayout.corner6[1] = screenHeight - (layout.corner6[1] / scale + offsetY);

		scaledLayout.corner7[0] = layout.corner7[0] / scale + offsetX;
		scaledLayout.corner7[1] = screenHeight - (layout.corner7[1] / scale + offsetY);

		scaledLayout.corner8[0] = layout.corner8[0] / scale + offsetX;
		scaledLayout.corner8[1] = screenHeight - (layout.corner8[1] / scale + offsetY);
		
		// Every screen receives the new height, scale and margins so its own touch tests match the
		// drawn scene.
		mainMenu.setup(this, height, scale, offsetX, offsetY);
		optionsMenu.setup(this, height, scale, offsetX, offsetY);
		optionsMenu.setHighscoreStore(highScores);
		optionsMenu.setFullVersion(versionInfo.mFullVersion);
		highScoreScreen.setup(this, height, scale, offsetX, offsetY);
		levelSelectScreen.setup(this, height, scale, offsetX, offsetY);
		levelSelectScreen.setSettings(settingsManager, audio);
		tutorialScreen.setup(this, height, scale, offsetX, offsetY);
		creditsScreen.setup(this, height, scale, offsetX, offsetY);
		exitScreen.setup(this, height, scale, offsetX, offsetY);
		resultScreen.setup(this, height, scale, offsetX, offsetY);

		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GL10.GL_BLEND);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// All drawing uses 800x480 scene units; the viewport maps them into the area left between
		// the margins.
		gl.glOrthof(0.0f, 800.0f, 0.0f, 480.0f, 0.0f, 1.0f);
		gl.glViewport(dx, dy, width - 2 * dx, height - 2 * dy);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);
	}

	/**
	 * Scroll position in scene units produced by computeScroll.
	 */
	private class ScrollOffset
	{
		float offsetX;
		float offsetY;
	}
	
	/**
	 * Snapshot of controls and the latest touch, tagged with the screen it was meant for.
	 */
	public class InputState
	{
		public boolean rotateLeft;
		public boolean rotateRight;
		public boolean thrust;
		public boolean dropCargo;
		public boolean touched;
		public float touchX;
		public float touchY;

		int targetState;

		InputState()
		{
			reset();
		}

		public void reset()
		{
			rotateLeft = false;
			rotateRight = false;
			thrust = false;
			dropCargo = false;
			touched = false;
			touchX = 0.0f;
			touchY = 0.0f;
			// targetState 0 equals SCREEN_START_LEVEL, so a reset state is accepted by queueInput
			// only while a level is being set up.
			targetState = 0;
		}

		public void copyFrom(InputState ready)
		{
			rotateLeft = ready.rotateLeft;
			rotateRight = ready.rotateRight;
			thrust = ready.thrust;
			dropCargo = ready.dropCargo;
			touched = ready.touched;
			touchX = ready.touchX;
			touchY = ready.touchY;
			targetState = ready.targetState;
		}
	}


	/**
	 * Draws one quad from reusable direct buffers, textured from a slot of textureIds or
	 * untextured for slot 0.
	 */
	public class QuadDrawer
	{
		/**
		 * The buffer holds corners as v0, v1, v3, v2, so triangles 1-3-0 and 3-0-2 are v1-v2-v0
		 * and v2-v0-v3, which cover the quad.
		 */
		private final byte[] indices = new byte[]
		{
				1, 3, 0, 3, 0, 2
		};

		/**
		 * Already in buffer order, so resetTexCoords writes it with no swap.
		 */
		private final float[] defaultTexCoords = new float[]
		{
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 0.0f,
				1.0f, 0.0f
		};

		private FloatBuffer vertexBuffer;
		private ByteBuffer indexBuffer;
		private FloatBuffer texCoordBuffer;
		private int textureId;

		public QuadDrawer()
		{
			// 32 bytes hold four x,y float pairs in native order, as GL needs for client arrays.
			ByteBuffer vb = ByteBuffer.allocateDirect(32);
			vb.order(ByteOrder.nativeOrder());
			vertexBuffer = vb.asFloatBuffer();
			ByteBuffer ib = ByteBuffer.allocateDirect(6);
			ib.order(ByteOrder.nativeOrder());
			indexBuffer = ib;
			indexBuffer.put(indices);
			indexBuffer.position(0);
			ByteBuffer tb = ByteBuffer.allocateDirect(32);
			tb.order(ByteOrder.nativeOrder());
			texCoordBuffer = tb.asFloatBuffer();
			resetTexCoords();
			this.textureId = 0;
		}

		public void resetTexCoords()
		{
			texCoordBuffer.put(defaultTexCoords, 0, 8);
			texCoordBuffer.position(0);
		}

		/**
		 * Writes the corners directly in buffer order with no swap, unlike setVertices.
		 */
		public void setRect(float left, float top, float right, float bottom)
		{
			float[] vertices = new float[]
					{
							left, top,
							right, top,
							left, bottom,
							right, bottom
					};
			vertexBuffer.put(vertices, 0, 8);
			vertexBuffer.position(0);
		}

		public void setTexture(int textureId)
		{
			this.textureId = textureId;
		}

		public void draw(GL10 gl)
		{
			// Slot 0 is never loaded in onSurfaceCreated, so it marks an untextured quad. After
			// the plain strip texturing and the client states are switched back on, because the
			// textured draws that follow rely on them.
			if (textureId == 0)
			{
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				// The untextured path draws the four buffered corners as a strip, which also
				// covers the quad in this order.
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			}
			else
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[textureId]);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
			}
		}

		/** Set vertices given in winding order; the last two corners are swapped for the strip layout */
		public void setVertices(float[] vertices)
		{
			// Corners 0 and 1 are copied, then corner 3, then corner 2, producing the buffer order
			// the indices expect.
			vertexBuffer.put(vertices, 0, 4);
			vertexBuffer.put(vertices, 6, 2);
			vertexBuffer.put(vertices, 4, 2);
			vertexBuffer.position(0);
		}

		public void setTexCoords(float[] coords)
		{
			texCoordBuffer.put(coords, 0, 4);
			texCoordBuffer.put(coords, 6, 2);
			texCoordBuffer.put(coords, 4, 2);
			texCoordBuffer.position(0);
		}
	}


	/**
	 * Draws one triangle; its buffers hold three vertices in the given order, with no corner
	 * swapping.
	 */
	public class TriangleDrawer
	{
		private final byte[] indices = new byte[]
		{
				0, 1, 2
		};
		private float[] defaultTexCoords = new float[]
		{
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 0.0f
		};

		private FloatBuffer vertexBuffer;
		private ByteBuffer indexBuffer;
		private FloatBuffer texCoordBuffer;
		private int textureId;

		public TriangleDrawer()
		{
			ByteBuffer vb = ByteBuffer.allocateDirect(24);
			vb.order(ByteOrder.nativeOrder());
			vertexBuffer = vb.asFloatBuffer();
			ByteBuffer ib = ByteBuffer.allocateDirect(3);
			ib.order(ByteOrder.nativeOrder());
			indexBuffer = ib;
			indexBuffer.put(indices);
			indexBuffer.position(0);
			ByteBuffer tb = ByteBuffer.allocateDirect(24);
			tb.order(ByteOrder.nativeOrder());
			texCoordBuffer = tb.asFloatBuffer();
			resetTexCoords();
			textureId = 0;
		}

		/**
		 * Unlike QuadDrawer it writes the array without a count, so the array length sets how much
		 * is written.
		 */
		public void resetTexCoords()
		{
			texCoordBuffer.put(defaultTexCoords);
			texCoordBuffer.position(0);
		}

		public void setTexture(int textureId)
		{
			this.textureId = textureId;
		}

		public void draw(GL10 gl)
		{
			// Slot 0 draws an untextured triangle and then turns texturing and both client arrays
			// back on.
			if (textureId == 0)
			{
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 3);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			}
			else
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[textureId]);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
				gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_BYTE, indexBuffer);
			}
		}

		public void setVertices(float[] vertices)
		{
			vertexBuffer.put(vertices, 0, 6);
			vertexBuffer.position(0);
		}

		public void setTexCoords(float[] coords)
		{
			texCoordBuffer.put(coords, 0, 6);
			texCoordBuffer.position(0);
		}
	}


	/**
	 * Draws a closed outline of up to 16 vertices, or a widened band for a single segment.
	 */
	public class LineDrawer
	{
		private final byte[] indices = new byte[]
		{
				0, 1
		};

		private int count = 0;
		private FloatBuffer vertexBuffer;
		private ByteBuffer indexBuffer;

		public LineDrawer()
		{
			// 128 bytes hold 32 floats, so setVertices with n above 16 throws a
			// BufferOverflowException.
			ByteBuffer vb = ByteBuffer.allocateDirect(128);
			vb.order(ByteOrder.nativeOrder());
			vertexBuffer = vb.asFloatBuffer();
			ByteBuffer ib = ByteBuffer.allocateDirect(2);
			ib.order(ByteOrder.nativeOrder());
			indexBuffer = ib;
			indexBuffer.put(indices);
			indexBuffer.position(0);
		}

		public void setVertices(int n, float[] values)
		{
			count = n;
			vertexBuffer.put(values, 0, (count << 1));
			vertexBuffer.position(0);
		}

		public void draw(GL10 gl)
		{
			// The band is drawn from overwritten buffer values, so setVertices has to run before
			// every draw.
			if (count == 2)
			{
				// a single segment is widened into a thin quad
				float x0 = vertexBuffer.get(0);
				float y0 = vertexBuffer.get(1);
				float x1 = vertexBuffer.get(2);
				float y1 = vertexBuffer.get(3);
				// The perpendicular is made unit length and added and subtracted at both ends,
				// giving a band 2 units thick; segment (0,0) to (10,0) yields corners at y = -1
				// and y = 1. A near-zero length skips the normalisation and draws a zero-width
				// band.
				float dx = -(y1 - y0);
				float dy = x1 - x0;
				float len = (float) Math.sqrt(dx * dx + dy * dy);
				if (len > 0.000001)
				{
					dx /= len;
					dy /= len;
				}
				dx *= 1.0f;
				dy *= 1.0f;
				vertexBuffer.put(0, x1 - dx);
				vertexBuffer.put(1, y1 - dy);
				vertexBuffer.put(2, x1 + dx);
				vertexBuffer.put(3, y1 + dy);
				vertexBuffer.put(4, x0 - dx);
				vertexBuffer.put(5, y0 - dy);
				vertexBuffer.put(6, x0 + dx);
				vertexBuffer.put(7, y0 + dy);
				vertexBuffer.position(0);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			}
			else
			{
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
				// Any count other than 2 is drawn as a closed loop through all vertices.
				gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, count);
			}
		}
	}
	
	/**
	 * Eight x,y corners; pairs 1-2, 3-4, 5-6 and 7-8 give the opposite corners of the four
	 * on-screen buttons.
	 */
	public class Layout
	{
		public float[] corner1 = new float[2];
		public float[] corner2 = new float[2];
		public float[] corner3 = new float[2];
		public float[] corner4 = new float[2];
		public float[] corner5 = new float[2];
		public float[] corner6 = new float[2];
		public float[] corner7 = new float[2];
		public float[] corner8 = new float[2];
		
		public Layout()
		{	
			// Arrays made with new float[2] already start at zero, so corner6 and corner8 are zero
			// too even though they are not set here.
			this.corner1[0] = 0.0f;
			this.corner1[1] = 0.0f;
			this.corner2[0] = 0.0f;
			this.corner2[1] = 0.0f;
			this.corner3[0] = 0.0f;
			this.corner3[1] = 0.0f;
			this.corner4[0] = 0.0f;
			this.corner4[1] = 0.0f;
			this.corner5[0] = 0.0f;
			this.corner5[1] = 0.0f;
			this.corner7[0] = 0.0f;
			this.corner7[1] = 0.0f;
		}
	}

	/**
	 * Copies the pixel-space button corners into the caller's Layout, so the caller never holds
	 * the renderer's own arrays.
	 */
	public void copyScaledLayout(Layout to)
	{
		to.corner1[0] = scaledLayout.corner1[0];
		to.corner1[1] = scaledLayout.corner1[1];
		to.corner2[0] = scaledLayout.corner2[0];
		to.corner2[1] = scaledLayout.corner2[1];
		to.corner3[0] = scaledLayout.corner3[0];
		to.corner3[1] = scaledLayout.corner3[1];
		to.corner4[0] = scaledLayout.corner4[0];
		to.corner4[1] = scaledLayout.corner4[1];
		to.corner5[0] = scaledLayout.corner5[0];
		to.corner5[1] = scaledLayout.corner5[1];
		to.corner6[0] = scaledLayout.corner6[0];
		to.corner6[1] = scaledLayout.corner6[1];
		to.corner7[0] = scaledLayout.corner7[0];
		to.corner7[1] = scaledLayout.corner7[1];
		to.corner8[0] = scaledLayout.corner8[0];
		to.corner8[1] = scaledLayout.corner8[1];
	}
	
	/**
	 * Nothing is released or stopped here on pause.
	 */
	public void onPause()
	{
	}
}
