/*
 * Draws the settings screen and edits a private copy of the settings through touches: minus and
 * plus steps for rotation speed, effect volume and music volume, cycling choices for control size,
 * steering and tune, and OK, RESET and CANCEL. setup must run before the first touch or draw, and
 * setSettings before each visit, since both read the copy. Only OK writes the copy back, first to
 * SettingsManager and then to AudioPlayer. The value onTouch returns tells the game when to leave
 * the screen.
 */
package com.ralnonex.schubidx;

import javax.microedition.khronos.opengles.GL10;

/**
 * Options: rotation speed, sound and music volume, control size, steering type and tune. The
 * changes are made on a copy of the settings, which OK applies and CANCEL discards.
 */
public class LevelSelectScreen extends BaseComponent {

    GameRenderer game;

    HitRegions hitArea;
    float scale;
    int originX, originY;
    float screenHeight;

    SettingsManager settingsManager;
    AudioPlayer audio;
    /**
     * Changed by every touch, and thrown away unless OK is pressed.
     */
    SettingsManager.Settings edited;

    char[][] sizeNames;
    char[][] steeringNames;
    char[][] tuneNames;

    // Rows from top to bottom, laid out as in the tutorial's picture of this screen.
    private final float[] rowY = { 380.0f, 334.5f, 289.0f, 243.5f, 198.0f, 139.5f };
    private final float textSize = 1.9499999f;
    private final float buttonSize = 45.5f;

    private GameRenderer.QuadDrawer button;

    /**
     * Returns 100 for OK, once the settings are applied, 101 for CANCEL and 0 otherwise.
     */
    public int onTouch( GameRenderer.InputState input ) {
        int result = 0;
        // Region numbers follow the order in which setup added the regions, and the cases below
        // rely on that order.
        int region = hitArea.hitTest( input, screenHeight, originX, originY, scale );

        switch (region) {
            case 1: // rotation speed minus and plus
            case 2:
                // The even region of each pair is plus and the odd one is minus.
                edited.rotationSpeedIndex = step( edited.rotationSpeedIndex, region == 2,
                        SettingsManager.rotationSpeeds.length );
                break;
            case 3: // sfx volume
            case 4:
                edited.sfxVolumeIndex = step( edited.sfxVolumeIndex, region == 4,
                        SettingsManager.sfxVolumes.length );
                break;
            case 5: // music volume
            case 6:
                edited.musicVolumeIndex = step( edited.musicVolumeIndex, region == 6,
                        SettingsManager.musicVolumes.length );
                break;
            case 7: // control size
                // draw shows SMALL for false and LARGE for true.
                edited.throttleEnabled = !edited.throttleEnabled;
                break;
            case 8:
                // Wraps around, so KEY at 4 goes back to SWIPE at 0.
                edited.steeringType = (edited.steeringType + 1) % steeringNames.length;
                break;
            case 9:
                // Keeps tuneIndex in 0 to 3, the tune entries of AudioPlayer.tracks, wrapping from
                // TUNE 4 back to IMPROMPTU.
                edited.tuneIndex = (edited.tuneIndex + 1) % tuneNames.length;
                break;
            case 10: // OK
                // The manager is updated first because AudioPlayer.applySettings copies its
                // settings from the manager; in the other order the audio would keep the old tune
                // and volumes.
                settingsManager.applySettings( edited );
                audio.applySettings();
                result = 100;
                break;
            case 11: // RESET
                edited.resetDefaults();
                break;
            case 12: // CANCEL
                // The copy is left as it is; setSettings copies afresh from the manager when the
                // screen opens again.
                result = 101;
                break;
            default:
                break;
        }
        // The levels and flags follow the indices as loadSettings sets them.
        edited.rotationSpeed = SettingsManager.rotationSpeeds[edited.rotationSpeedIndex];
        edited.sfxLevel = SettingsManager.sfxVolumes[edited.sfxVolumeIndex];
        edited.musicLevel = SettingsManager.musicVolumes[edited.musicVolumeIndex];
        edited.sfxMuted = (edited.sfxVolumeIndex == 0);
        edited.musicMuted = (edited.musicVolumeIndex == 0);
        return result;
    }

    /** One step down or up, staying inside 0 to count-1. */
    private int step( int index, boolean up, int count ) {
        int next = up ? index + 1 : index - 1;
        // With count 4, minus at index 0 gives -1, which is outside, so the index stays 0; plus at
        // index 3 gives 4, so it stays 3.
        return ((next >= 0) && (next < count)) ? next : index;
    }

    /**
     * Starts the copy from the manager's settings; the game calls this again each time the
     * options are opened.
     */
    public void setSettings( SettingsManager manager, AudioPlayer player ) {
        settingsManager = manager;
        audio = player;
        // A fresh object each time, so edits from a cancelled visit don't carry over.
        edited = manager.new Settings();
        manager.copySettingsTo( edited );
    }

    public void setup( GameRenderer owner, int availableHeight, // Screen
                       float normalizeScale, int areaX, int areaY ) { // Metrics
        game = owner;
        scale = normalizeScale;
        originX = areaX;
        originY = areaY;
        screenHeight = availableHeight;

        hitArea = new HitRegions();
        // Regions 1 to 6: minus and plus of the three value rows.
        for (int row = 0; row < 3; row++) {
            hitArea.addRegion( 528, rowY[row], 528 + buttonSize, rowY[row] + buttonSize );
            hitArea.addRegion( 528 + 71.5f, rowY[row], 528 + 71.5f + buttonSize, rowY[row] + buttonSize );
        }
        // Regions 7 to 12 follow in this order, as onTouch's cases expect; CTRLS and STEER sit
        // side by side on row 3.
        hitArea.addRegion( 131.5f, rowY[3], 400, rowY[3] + buttonSize ); // CTRLS
        hitArea.addRegion( 404.5f, rowY[3], 760, rowY[3] + buttonSize ); // STEER
        hitArea.addRegion( 131.5f, rowY[4], 600, rowY[4] + buttonSize ); // TUNE
        hitArea.addRegion( 157.5f, rowY[5], 240, rowY[5] + buttonSize ); // OK
        hitArea.addRegion( 320, rowY[5], 450, rowY[5] + buttonSize );    // RESET
        hitArea.addRegion( 489, rowY[5], 650, rowY[5] + buttonSize );    // CANCEL

        sizeNames = new char[][] { "SMALL".toCharArray(), "LARGE".toCharArray() };
        steeringNames = new char[][] { "SWIPE".toCharArray(), "PRESS".toCharArray(),
                "PR2".toCharArray(), "PR3".toCharArray(), "KEY".toCharArray() };
        tuneNames = new char[][] { "IMPROMPTU".toCharArray(), "TUNE 2".toCharArray(),
                "TUNE 3".toCharArray(), "TUNE 4".toCharArray() };

        button = game.new QuadDrawer();
    }

    public void draw( GL10 gl ) {
        // This screen draws everything itself, so it starts from a cleared buffer.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // The push and pop keep the translation from staying on the matrix after this screen.
        gl.glPushMatrix();
        gl.glTranslatef( 0.5f, 0.5f, 0.0f );

        game.drawText( gl, GameRenderer.rotSpeedLabel, GameRenderer.rotSpeedLabel.length, 131.5f, rowY[0], textSize );
        game.drawText( gl, GameRenderer.sfxVolumeLabel, GameRenderer.sfxVolumeLabel.length, 131.5f, rowY[1], textSize );
        game.drawText( gl, GameRenderer.musicVolumeLabel, GameRenderer.musicVolumeLabel.length, 131.5f, rowY[2], textSize );
        // The speed row shows the rotation speed value itself, while the volume rows show their
        // index, so 0 on a volume row means muted.
        int[] values = { edited.rotationSpeed, edited.sfxVolumeIndex, edited.musicVolumeIndex };
        for (int row = 0; row < 3; row++) {
            char[] value = Integer.toString( values[row] ).toCharArray();
            game.drawText( gl, value, value.length, 430.5f, rowY[row], textSize );

            button.setRect( 528, rowY[row], 528 + buttonSize, rowY[row] + buttonSize );
            button.setTexture( 41 ); // minus
            button.draw( gl );
            button.resetTexCoords();
            button.setRect( 528 + 71.5f, rowY[row], 528 + 71.5f + buttonSize, rowY[row] + buttonSize );
            button.setTexture( 40 ); // plus
            button.draw( gl );
            button.resetTexCoords();
        }

        game.drawTextColored( gl, GameRenderer.ctrlsLabel, GameRenderer.ctrlsLabel.length, 131.5f, rowY[3], textSize, 1 );
        // Drawn at x 268, inside the CTRLS region, so touching the name toggles it.
        char[] size = sizeNames[edited.throttleEnabled ? 1 : 0];
        game.drawText( gl, size, size.length, 268.0f, rowY[3], textSize );
        game.drawTextColored( gl, GameRenderer.steerLabel, GameRenderer.steerLabel.length, 404.5f, rowY[3], textSize, 1 );
        char[] steering = steeringNames[edited.steeringType];
        game.drawText( gl, steering, steering.length, 528.0f, rowY[3], textSize );
        game.drawTextColored( gl, GameRenderer.tuneLabel, GameRenderer.tuneLabel.length, 131.5f, rowY[4], textSize, 1 );
        char[] tune = tuneNames[edited.tuneIndex];
        game.drawText( gl, tune, tune.length, 255.0f, rowY[4], textSize );

        game.drawText( gl, GameRenderer.okLabel, GameRenderer.okLabel.length, 157.5f, rowY[5], textSize );
        game.drawText( gl, GameRenderer.resetLabel, GameRenderer.resetLabel.length, 320.0f, rowY[5], textSize );
        game.drawText( gl, GameRenderer.cancelLabel, GameRenderer.cancelLabel.length, 489.0f, rowY[5], textSize );

        gl.glPopMatrix();
    }
}
