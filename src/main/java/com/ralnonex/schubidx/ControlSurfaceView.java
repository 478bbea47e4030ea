/*
 * Turns key presses and touches into control snapshots for the game renderer: which way to rotate,
 * whether thrust and cargo drop are held, and where a tap landed. Each handler first asks the
 * renderer for its screen state. When that state has changed since the last event, the handler
 * reloads the steering type from the settings manager and clears every held control. Held flags
 * such as steerHeld and lowerRightHeld persist across events; they are written into one reused
 * InputState, passed to queueInput and then cleared. attachRenderer must run before any event
 * arrives, since the handlers use the renderer, the InputState and the button layout it creates.
 */
package com.ralnonex.schubidx;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

class ControlSurfaceView extends GLSurfaceView {
	private GameRenderer renderer;

	// Control mode
	// 	 0: Swipe steering on the left, screen-region buttons on the right
	// 	 1: Onscreen steering buttons, screen-region buttons on the right
	// 	 2, 3: Onscreen steering buttons and onscreen buttons
	private int controlMode;
	/**
	 * True only for steering types 0 to 3. Lift and cancel events are processed only when it is
	 * set, so for any other type, such as 4 which the settings parser accepts, those events queue
	 * nothing.
	 */
	private boolean layoutUsable;
	private SettingsManager settingsManager;
	private SettingsManager.Settings settings;

	private boolean steerHeld;
	private boolean steerLeft;
	private boolean steerRight;
	/**
	 * Pointer id of the finger that started steering; lift events compare against it, so another
	 * finger lifting leaves steering on.
	 */
	private int steerPointerId;

	private boolean lowerRightHeld;
	/**
	 * Same role for the thrust control, and upperRightPointerId below for cargo drop.
	 */
	private int lowerRightPointerId;
	
	private boolean upperRightHeld;
	private int upperRightPointerId;

	// For tracking swipe motion.
	private boolean touchActive;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Minimum horizontal travel in pixels between move events before a swipe counts as rotation;
	 * onSizeChanged sets it to 1% of the smaller view side.
	 */
	private float touchThreshold;

	// Touch event handler fields
	private GameRenderer.InputState inputState;
	
	private int viewWidth;
	private int viewHeight;

	// Controller configuration
	private GameRenderer.Layout buttonLayout;

	// Screen state tracking
	private int lastScreenState;

	// For tap event handling
	private boolean touchDown;
	/**
	 * Position of the last touch down; every queued snapshot sends these and then zeroes them.
	 */
	private float downX;
	private float downY;

	public ControlSurfaceView(Context context, SettingsManager settingsManager) {
		super(context);

		this.settingsManager = settingsManager;
		// Settings is an inner class, so it must be created through the manager instance.
		settings = settingsManager.new Settings();
		loadControlMode();
	}

	private void loadControlMode() {
		// Takes a fresh copy of the manager's settings under its lock, so settings applied
		// elsewhere take effect the next time the screen state changes.
		settingsManager.copySettingsTo(settings);
		controlMode = settings.steeringType;
		if (controlMode == 0 || controlMode == 1 ||
			controlMode == 2 || controlMode == 3)
			layoutUsable = true;
		else
			layoutUsable = false;
	}

	/**
	 * Must be called once before any key or touch event reaches the view, because it creates the
	 * InputState and Layout objects every handler reuses; GLSurfaceView also allows setRenderer
	 * only once per view.
	 */
	public void attachRenderer(GameRenderer renderer) {
		this.renderer = renderer;
		setRenderer(this.renderer);
		if (getRenderMode() != RENDERMODE_CONTINUOUSLY)
			setRenderMode(RENDERMODE_CONTINUOUSLY);

		steerPointerId = 0;
		steerHeld = false;
		lowerRightHeld = false;
		upperRightHeld = false;

		touchActive = false;
		lastTouchX = 0.0f;
		lastTouchY = 0.0f;

		steerLeft = false;
		steerRight = false;

		inputState = renderer.new InputState();
		
		viewWidth = 0;
		viewHeight = 0;

		lastScreenState = 0;

		touchDown = false;
		downX = 0.0f;
		downY = 0.0f;
		// Used until onSizeChanged supplies a threshold scaled to the view.
		touchThreshold = 1.0f;

		buttonLayout = renderer.new Layout();
	}

	/**
	 * Maps A and S to rotate left and right, K to thrust and L to cargo drop; any other key goes
	 * to the superclass. Pressing A while S is held switches direction rather than combining the
	 * two.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		boolean copyAndQueue = false;
		int screenState = renderer.getScreenState();
		
		// A screen change drops every held control, so a press made on one screen cannot carry
		// into the next.
		if (screenState != lastScreenState) {
			loadControlMode();
			inputState.reset();
			steerHeld = false;
			steerLeft = false;
			steerRight = false;
			lowerRightHeld = false;
			upperRightHeld = false;
		}
		lastScreenState = screenState;
		
		if (keyCode == KeyEvent.KEYCODE_A) {
			steerHeld = true;
			steerLeft = true;
			steerRight = false;
			copyAndQueue = true;
		} else if (keyCode == KeyEvent.KEYCODE_S) {
			steerHeld = true;
			steerLeft = false;
			steerRight = true;
			copyAndQueue = true;
		} else if (keyCode == KeyEvent.KEYCODE_K) {
			lowerRightHeld = true;
			copyAndQueue = true;
		} else if (keyCode == KeyEvent.KEYCODE_L) {
			upperRightHeld = true;
			copyAndQueue = true;
		} else {
			handled = false;
		}

		if (copyAndQueue) {
			inputState.targetState = screenState;
			inputState.rotateLeft = steerLeft;
			inputState.rotateRight = steerRight;
			inputState.thrust = lowerRightHeld;
			inputState.dropCargo = upperRightHeld;

			// Key input never counts as a tap, even though the last touch position is still sent
			// and then cleared.
			inputState.touched = false;
			inputState.touchX = downX;
			inputState.touchY = downY;

			renderer.queueInput(inputState);
			// The same InputState object serves every event, so it is cleared right after queuing.
			inputState.reset();

			touchDown = false;
			downX = 0.0f;
			downY = 0.0f;
		}

		return handled ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Releasing either A or S stops rotation entirely, so with both held, letting go of one stops
	 * steering even though the other is still down.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		boolean copyAndQueue = false;
		int screenState = renderer.getScreenState();
		
		if (screenState != lastScreenState) {
			loadControlMode();
			inputState.reset();
			steerHeld = false;
			steerLeft = false;
			steerRight = false;
			lowerRightHeld = false;
			upperRightHeld = false;
		}
		lastScreenState = screenState;

		if (keyCode == KeyEvent.KEYCODE_A ||
			keyCode == KeyEvent.KEYCODE_S) {
			steerHeld = false;
			steerLeft = false;
			steerRight = false;
			copyAndQueue = true;
		} else if (keyCode == KeyEvent.KEYCODE_K) {
			lowerRightHeld = false;
			copyAndQueue = true;
		} else if (keyCode == KeyEvent.KEYCODE_L) {
			upperRightHeld = false;
			copyAndQueue = true;
		} else {
			handled = false;
		}

		if (copyAndQueue) {
			inputState.targetState = screenState;
			inputState.rotateLeft = steerLeft;
			inputState.rotateRight = steerRight;
			inputState.thrust = lowerRightHeld;
			inputState.dropCargo = upperRightHeld;

			inputState.touched = false;
			inputState.touchX = downX;
			inputState.touchY = downY;

			renderer.queueInput(inputState);
			inputState.reset();

			touchDown = false;
			downX = 0.0f;
			downY = 0.0f;
		}

		return handled ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		// Example: a 1080 by 1920 view gives 0.01 * 1080 = 10.8 pixels.
		if (viewWidth < viewHeight)
			touchThreshold = 0.01f * viewWidth;
		else
			touchThreshold = 0.01f * viewHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		boolean copyAndQueue = false;
		int screenState = renderer.getScreenState();
		
		if (screenState != lastScreenState) {
			loadControlMode();
			inputState.reset();
			steerHeld = false;
			steerLeft = false;
			steerRight = false;
			lowerRightHeld = false;
			upperRightHeld = false;
		}
		lastScreenState = screenState;
		
		// While a level is in progress, handle all player control input.
		if (screenState == GameRenderer.SCREEN_LEVEL_IN_PROGRESS) {
			// Refreshes the button rectangles from the renderer on every touch event during play.
			renderer.copyScaledLayout(buttonLayout);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: {
					int index;
					int pid;
					float tapX;
					float tapY;
					// Example: on a 1920 by 1080 view the dividers fall at x = 1280 and y = 540;
					// the right third splits into an upper half for cargo drop and a lower half
					// for thrust.
					int verticalDivider = (int)(viewWidth * (2.0f / 3.0f));
					int horizontalDivider = (viewHeight >>> 1);

					// For a secondary finger the action index says which pointer went down; the
					// first finger is always index 0.
					if (event.getAction() != MotionEvent.ACTION_DOWN)
						index = event.getActionIndex();
					else
						index = 0;
					pid = event.getPointerId(index);

					tapX = event.getX(index);
					tapY = event.getY(index);
					downX = tapX;
					downY = tapY;
					// Each button test takes corner1 as the smaller x and larger y and corner2 as
					// the larger x and smaller y, with later corner pairs the same way. The first
					// matching control wins, so where areas overlap, steering is chosen first.
					touchDown = true;

					// Handle button controls.
					if (controlMode == 1) {
						// Steer left button
						if (tapX >= buttonLayout.corner1[0] && tapX <= buttonLayout.corner2[0] &&
							tapY <= buttonLayout.corner1[1] && tapY >= buttonLayout.corner2[1]) {
							steerPointerId = pid;
							steerHeld = true;
							steerLeft = true;
							steerRight = false;
							copyAndQueue = true;
						} else
						// Steer right button
						if (tapX >= buttonLayout.corner3[0] && tapX <= buttonLayout.corner4[0] &&
							tapY <= buttonLayout.corner3[1] && tapY >= buttonLayout.corner4[1]) {
							steerPointerId = pid;
							steerHeld = true;
							steerLeft = false;
							steerRight = true;
							copyAndQueue = true;
						} else
						// Lower right button
						if (tapX >= verticalDivider && tapY >= horizontalDivider) {
							lowerRightPointerId = pid;
							lowerRightHeld = true;
							copyAndQueue = true;
						} else
						// Upper right button
						if (tapX >= verticalDivider && tapY < horizontalDivider) {
							upperRightPointerId = pid;
							upperRightHeld = true;
							copyAndQueue = true;
						}
					} else if (controlMode == 2 || controlMode == 3) {
						// Steer left button
						if (tapX >= buttonLayout.corner1[0] && tapX <= buttonLayout.corner2[0] &&
							tapY <= buttonLayout.corner1[1] && tapY >= buttonLayout.corner2[1]) {
							steerPointerId = pid;
							steerHeld = true;
							steerLeft = true;
							steerRight = false;
							copyAndQueue = true;
						} else
						// Steer right button
						if (tapX >= buttonLayout.corner3[0] && tapX <= buttonLayout.corner4[0] &&
							tapY <= buttonLayout.corner3[1] && tapY >= buttonLayout.corner4[1]) {
							steerPointerId = pid;
							steerHeld = true;
							steerLeft = false;
							steerRight = true;
							copyAndQueue = true;
						} else
						// Lower right button
						if (tapX >= buttonLayout.corner5[0] && tapX <= buttonLayout.corner6[0] &&
							tapY <= buttonLayout.corner5[1] && tapY >= buttonLayout.corner6[1]) {
							lowerRightPointerId = pid;
							lowerRightHeld = true;
							copyAndQueue = true;
						} else
						// Upper right button
						if (tapX >= buttonLayout.corner7[0] && tapX <= buttonLayout.corner8[0] &&
							tapY <= buttonLayout.corner7[1] && tapY >= buttonLayout.corner8[1]) {
							upperRightPointerId = pid;
							upperRightHeld = true;
							copyAndQueue = true;
						}
					} else
					// Handle swipe controls.
					if (controlMode == 0) {
						// Any touch in the left two thirds starts a swipe: steering is held but no
						// direction is set until the finger moves, and the touch point becomes the
						// reference for the first move.
						if (tapX < verticalDivider) {
							steerHeld = false;
							steerLeft = false;
							steerRight = false;
							
							steerPointerId = pid;
							steerHeld = true;
							steerLeft = false;
							steerRight = false;
							lastTouchX = tapX;
							lastTouchY = tapY;
							copyAndQueue = true;
						} else if (tapX >= verticalDivider && tapY >= horizontalDivider) {
							lowerRightPointerId = pid;
							lowerRightHeld = true;
							copyAndQueue = true;
						} else if (tapX >= verticalDivider && tapY < horizontalDivider) {
							upperRightPointerId = pid;
							upperRightHeld = true;
							copyAndQueue = true;
						}
					}
					// Every touch down is reported, even outside the controls.
					copyAndQueue = true;
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					int index;
					int pid;

					if (layoutUsable) {
						// Pointer ids are matched rather than positions, so lifting one finger
						// releases only the control that finger pressed. A cancel ends every
						// finger at once and releases all controls.
						boolean cancel = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL;
						// ACTION_UP and ACTION_CANCEL use the pointer at index 0; only
						// ACTION_POINTER_UP carries its own index.
						if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_UP)
							index = 0;
						else
							index = event.getActionIndex();
						pid = event.getPointerId(index);

						if (steerHeld && (cancel || pid == steerPointerId)) {
							steerHeld = false;
							steerLeft = false;
							steerRight = false;
						}

						if (lowerRightHeld && (cancel || pid == lowerRightPointerId)) {
							lowerRightHeld = false;
						}

						if (upperRightHeld && (cancel || pid == upperRightPointerId)) {
							upperRightHeld = false;
						}
						// A release is queued even when the lifted finger held no control.
						copyAndQueue = true;
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Compute pointer positions.
					int index;
					int pid;
					float x;
					float y;

					// Handle steering with finger swipe gesture
					if (controlMode == 0 && steerHeld) {
						// Look for new pointer position.
						for (index = 0; index < event.getPointerCount(); index++) {
							pid = event.getPointerId(index);
							// Only the steering finger counts, and only while it stays in the left
							// two thirds. Once it crosses into the right third its moves are
							// ignored, but steering stays held with its last direction until it
							// lifts.
							if (pid == steerPointerId &&
								event.getX(index) < (int)(viewWidth * (2.0f / 3.0f))) {
								x = event.getX(index);
								y = event.getY(index);

								// Reset rotation state.
								steerRight = false;
								steerLeft = false;

								// Handle rotation gestures.
								if (x >= lastTouchX + touchThreshold)
									steerRight = true;
								else if (x <= lastTouchX - touchThreshold)
									steerLeft = true;

								// The reference point moves on every event, so rotation lasts only
								// while the finger keeps moving. Example with threshold 10.8 and
								// last x 200: x 212 steers right, while x 205 sets no direction
								// but still moves the reference to 205.
								lastTouchX = x;
								lastTouchY = y;
								copyAndQueue = true;
							}
						}
					} else
					// Handle steering with onscreen buttons being held down
					if ((controlMode == 1 || controlMode == 2 || controlMode == 3) && steerHeld) {
						// If the steering finger moves, need to handle.
						for (index = 0; index < event.getPointerCount(); index++) {
							pid = event.getPointerId(index);
							// Sliding the steering finger off the button it pressed stops
							// rotation; sliding onto the other steering button does not start it
							// until a new touch down.
							if (pid == steerPointerId) {
								x = event.getX(index);
								y = event.getY(index);
								// Stop steering if relevant onscreen buttons are no longer held
								// down.
								if (steerLeft) {
									// Steer left button
									if (x < buttonLayout.corner1[0] || x > buttonLayout.corner2[0] ||
										y > buttonLayout.corner1[1] || y < buttonLayout.corner2[1]) {
										steerHeld = false;
										steerLeft = false;
										steerRight = false;
										copyAndQueue = true;
									}
								} else if (steerRight) {
									// Steer right button
									if (x < buttonLayout.corner3[0] || x > buttonLayout.corner4[0] ||
										y > buttonLayout.corner3[1] || y < buttonLayout.corner4[1]) {
										steerHeld = false;
										steerRight = false;
										steerLeft = false;
										copyAndQueue = true;
									}
								}
							}
						}
					}
					break;
				}
				default:
					break;
			}

			// touched is true only when a down happened in this same event, since each queued
			// snapshot clears touchDown; later moves and lifts report no tap.
			if (copyAndQueue) {
				inputState.targetState = screenState;
				inputState.rotateLeft = steerLeft;
				inputState.rotateRight = steerRight;
				inputState.thrust = lowerRightHeld;
				inputState.dropCargo = upperRightHeld;

				inputState.touched = touchDown;
				inputState.touchX = downX;
				inputState.touchY = downY;

				renderer.queueInput(inputState);
				inputState.reset();

				touchDown = false;
				downX = 0.0f;
				downY = 0.0f;
				handled = true;
			}
		} else {
			// Outside of play, only report taps.
			switch (event.getAction()) {
				// getAction is compared unmasked here, so only the first finger's down and up
				// match; secondary-finger events fall to the default case.
				case MotionEvent.ACTION_DOWN: {
					float x, y;
					x = event.getX();
					y = event.getY();
					
					touchDown = true;
					downX = x;
					downY = y;
					handled = true;
				} break;
			
				case MotionEvent.ACTION_UP: {
					if (touchDown) {
						float x, y;
						x = event.getX();
						y = event.getY();
						
						// Check for tap event
						float dx = Math.abs(x - downX);
						float dy = Math.abs(y - downY);
						// A tap needs less than 15 pixels of travel. Example: moving 9 across and
						// 12 down gives 81 + 144 = 225, which is not below 225, so no tap is
						// reported.
						if (dx * dx + dy * dy < 15.0f * 15.0f)
							copyAndQueue = true;
					}
				} break;
				
				default:
					break;
			}

			if (copyAndQueue) {
				// Here the InputState is cleared before filling, so only the target state and tap
				// fields are set.
				inputState.reset();
				inputState.targetState = screenState;
				inputState.touched = true;
				inputState.touchX = downX;
				inputState.touchY = downY;

				renderer.queueInput(inputState);

				touchDown = false;
				downX = 0.0f;
				downY = 0.0f;
				handled = true;
			}
		}
		return handled ? true : super.onTouchEvent(event);
	}
}
