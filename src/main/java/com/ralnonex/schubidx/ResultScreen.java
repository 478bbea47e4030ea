/*
 * Draws a single OK label on top of what is already on screen and reports a touch on it; setup
 * must run first.
 */
package com.ralnonex.schubidx;

import javax.microedition.khronos.opengles.GL10;

/**
 * OK label drawn over the running tutorial; OK ends the tutorial.
 */
public class ResultScreen extends BaseComponent {

    GameRenderer game;

    HitRegions hitArea;
    float scale;
    int originX, originY;
    float screenHeight;

    char[] okLabel;

    /**
     * Returns 100 when the OK region is touched, otherwise 0.
     */
    public int onTouch( GameRenderer.InputState input ) {
        int region = hitArea.hitTest( input, screenHeight, originX, originY, scale );
        // Region 1 is the only one, x 700 to 800 and y 30 to 100; every other touch gives 0.
        return (region == 1) ? 100 : 0; // OK button
    }

    public void setup( GameRenderer owner, int availableHeight, // Screen
                       float normalizeScale, int areaX, int areaY ) { // Metrics
        game = owner;
        scale = normalizeScale;
        originX = areaX;
        originY = areaY;
        screenHeight = availableHeight;

        hitArea = new HitRegions();
        // The same spot as the OK of the other screens.
        hitArea.addRegion( 700, 30, 800, 100 ); // OK button

        okLabel = "OK".toCharArray();
    }

    /**
     * Draws over the scene, so the screen is not cleared.
     */
    public void draw( GL10 gl ) {
        // The push and pop leave the scene's matrix as it was for the rest of the frame.
        gl.glPushMatrix();
        gl.glTranslatef( 0.5f, 0.5f, 0.0f );

        game.drawText( gl, okLabel, okLabel.length,
                700, 30, 3.0f );

        gl.glPopMatrix();
    }
}
