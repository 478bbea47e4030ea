/*
 * Shows a short text page with a heading, two lines of text and an OK button in an 800 by 480
 * layout. setup must run first to store the screen metrics, register the OK hit region and build
 * the labels. onTouch flips and scales the touch into that layout and returns 100 when OK is hit,
 * otherwise 0. draw clears the screen and prints the lines each frame.
 */
package com.ralnonex.schubidx;

import javax.microedition.khronos.opengles.GL10;

/**
 * Simple notice screen pointing to the other games.
 */
public class NoticeScene extends BaseComponent {

    GameRenderer game;

    HitRegions hitArea;
    float scale;
    int originX, originY;
    float screenHeight;

    char[] okLabel;

    char[] noticeLine;
    char[] findLine;
    char[] urlLine;

    private GameRenderer.QuadDrawer okButton;

    public int onTouch( GameRenderer.InputState input ) {
        int result = 0;

        if ((input.touched)) {

            float xTouch = input.touchX;
            // Flipping y puts 0 at the bottom, as in the draw coordinates.
            float yTouch = screenHeight - input.touchY;

            xTouch -= originX;
            yTouch -= originY;

            xTouch *= scale;
            yTouch *= scale;

            // Touches outside the layout area are ignored and yield 0.
            if ((xTouch >= 0) && (yTouch >= 0) &&
                    (xTouch < 800) && (yTouch < 480)) {
                int region = hitArea.hitTest( xTouch, yTouch );

                if ((region > 0)) {
                    if ((region == 1)) { // OK button
                        result = 100;
                    }
                }
            }

        }

        return result;
    }

    public void setup( GameRenderer owner, int availableHeight, // Screen
                       float normalizeScale, int areaX, int areaY ) { // Metrics
        game = owner;
        scale = normalizeScale;
        originX = areaX;
        originY = areaY;
        screenHeight = availableHeight;

        hitArea = new HitRegions();
        // Spans x 700 to 800 and y 30 to 100, around the OK label drawn at 700, 30.
        hitArea.addRegion( 700, 30, 800, 100 ); // OK button

        okLabel = "OK".toCharArray();

        noticeLine =
            "NOTICE".toCharArray();
        findLine =
            "FIND MY GAMES AT".toCharArray();
        urlLine =
            " WWW.GAMESITE.EXAMPLE".toCharArray();

        okButton = game.new QuadDrawer();
    }

    public void draw( GL10 gl ) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glPushMatrix();
        // The push/pop pair keeps the half-unit offset local to this scene.
        gl.glTranslatef( 0.5f, 0.5f, 0.0f );

        game.drawText( gl, noticeLine, noticeLine.length,
                330, 430, 2.0f );

        game.drawText( gl, findLine, findLine.length,
                10, 350, 1.8f );
        game.drawText( gl, urlLine, urlLine.length,
                10, 300, 1.8f );

        game.drawText( gl, okLabel, okLabel.length,
                700, 30, 3.0f );

        gl.glPopMatrix();
    }
}
