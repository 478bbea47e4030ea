/*
 * Shows a single instruction page: the objective text, labelled pictures of the ship, dispenser,
 * cargo and truck, the control schemes, the key mapping and two kinds of area, plus a NEXT button.
 * setup must be called first; it stores the screen metrics, registers the only hit region, and
 * creates all labels and the shared quad drawer. draw repaints the whole page each frame with that
 * one drawer, setting the rectangle and texture before each picture. onTouch maps the touch into
 * the 800 by 480 layout and returns 100 when NEXT is hit, otherwise 0.
 */
package com.ralnonex.schubidx;

import javax.microedition.khronos.opengles.GL10;

/**
 * Mission screen explaining general objectives and the
 * pictures that are used in the game.
 */
public class MissionScene extends BaseComponent {

    GameRenderer game;

    /**
     * Contains only the NEXT region, which hitTest reports as 1.
     */
    HitRegions hitArea;
    float scale;
    int originX, originY;
    float screenHeight;

    char[] nextLabel;

    char[] missionTitle;
    char[] objectiveLine1;
    char[] objectiveLine2;
    char[] objectiveLine3;
    char[] objectiveLine4;
    char[] controlsLine;
    char[] keysLine;
    char[] shipLine;
    char[] explosiveLine;
    char[] swipeLabel;
    char[] pressLabel;
    char[] press2Label;
    char[] press3Label;
    char[] keyLabel;
    char[] shipLabel;
    char[] dispenserLabel;
    char[] cargoLabel;
    char[] truckLabel;

    public int onTouch( GameRenderer.InputState input ) {
        int result = 0;

        if ((input.touched)) {

            float xTouch = input.touchX;
            // Flips y so that 0 is at the bottom, matching the draw coordinates.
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
                    if ((region == 1)) { // NEXT button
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
        // Covers x 650 to 800 and y 80 to 150, where the NEXT label is drawn.
        hitArea.addRegion( 650, 80, 800, 150 ); // NEXT button

        nextLabel = "NEXT".toCharArray();

        missionTitle = " YOUR MISSION".toCharArray();

        objectiveLine1 =
            "LOAD ALL TRUCKS IN A LEVEL WITH CARGO WITHIN TIMELIMIT OF".toCharArray();
        objectiveLine2 =
            "180 SECONDS. FLY OVER A DISPENSER TO PICKUP CARGO AND".toCharArray();
        objectiveLine3 =
            "HIT A TRUCK BY RELEASING IT. TO SUCCEED DEVELOP HAMMER".toCharArray();
        objectiveLine4 =
            "THROW SKILLS: PUT CARGO INTO ROTATION THEN RELEASE.".toCharArray();
        controlsLine =
            "SELECT CONTROLS IN OPTIONS STEER, THEIR SIZE IN CTRLS".toCharArray();
        keysLine =
            "1: ROTATE, 2: THRUST, 3: RELEASE, 4: EXIT LEVEL".toCharArray();

        shipLine = "SHIP CANNOT CROSS BUT CARGO CAN".toCharArray();
        explosiveLine = "EXPLOSIVE AREA, LEVEL FAILS WHEN CARGO HITS IT".toCharArray();

        swipeLabel = "SWIPE".toCharArray();
        pressLabel = "PRESS".toCharArray();
        press2Label = "PR2".toCharArray();
        press3Label = "PR3".toCharArray();
        keyLabel = "KEY".toCharArray();
        shipLabel = "SHIP".toCharArray();
        dispenserLabel = "DISPENSER".toCharArray();
        cargoLabel = "CARGO".toCharArray();
        truckLabel = "TRUCK".toCharArray();

        // The drawer has to be created through the renderer instance because QuadDrawer is an
        // inner class of GameRenderer; it fills the field declared at the end of the class.
        icon = game.new QuadDrawer();
    }

    public void draw( GL10 gl ) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glPushMatrix();
        // The push/pop pair keeps this half-unit offset local to the page.
        gl.glTranslatef( 0.5f, 0.5f, 0.0f );

        game.drawText( gl, missionTitle, missionTitle.length,
            300, 450, 1.2f );
        // mission description
        game.drawText( gl, objectiveLine1, objectiveLine1.length,
                10, 420, 1.2f );
        game.drawText( gl, objectiveLine2, objectiveLine2.length,
                10, 390, 1.2f );
        game.drawText( gl, objectiveLine3, objectiveLine3.length,
                10, 360, 1.2f );
        game.drawText( gl, objectiveLine4, objectiveLine4.length,
                10, 330, 1.2f );

        // Each name starts just right of its picture, which is drawn below it.
        game.drawText( gl, shipLabel, shipLabel.length,
                80, 290, 1.1f );
        game.drawText( gl, dispenserLabel, dispenserLabel.length,
                240, 290, 1.1f );
        game.drawText( gl, cargoLabel, cargoLabel.length,
                460, 290, 1.1f );
        game.drawText( gl, truckLabel, truckLabel.length,
                650, 290, 1.1f );

        // Each picture follows the same sequence: set the rectangle, choose the texture, draw,
        // then reset the texture coordinates, because one drawer serves every picture.
        icon.setRect( 10, 260, 74, 324 ); // ship
        icon.setTexture( 11 );
        icon.draw( gl );
        icon.resetTexCoords();

        icon.setRect( 170, 270, 234, 334 ); // dispenser
        icon.setTexture( 6 );
        icon.draw( gl );
        icon.resetTexCoords();

        // Cargo uses a smaller 40 by 40 area, while the other three pictures are 64 by 64.
        icon.setRect( 400, 280, 440, 320 ); // cargo
        icon.setTexture( 9 );
        icon.draw( gl );
        icon.resetTexCoords();

        icon.setRect( 580, 270, 644, 334 ); // truck
        icon.setTexture( 18 );
        icon.draw( gl );
        icon.resetTexCoords();

        game.drawText( gl, controlsLine, controlsLine.length,
                10, 240, 1.2f );

        // The five control pictures are 128 by 64 and start 140 apart, at x 10, 150, 290, 430 and
        // 570. The labels drawn later at y 200 use the same x values.
        icon.setRect( 10, 130, 138, 194 ); // S(wipe)
        icon.setTexture( 42 );
        icon.draw( gl );
        icon.resetTexCoords();

        icon.setRect( 150, 130, 278, 194 ); // 1 (pr(ess))
        icon.setTexture( 106 );
        icon.draw( gl );
        icon.resetTexCoords();

        icon.setRect( 290, 130, 418, 194 ); // 2 (pr(ess))
        icon.setTexture( 107 );
        icon.draw( gl );
        icon.resetTexCoords();

        icon.setRect( 430, 130, 558, 194 ); // 3 (pr(ess))
        icon.setTexture( 108 );
        icon.draw( gl );
        icon.resetTexCoords();

        icon.setRect( 570, 130, 698, 194 ); // KEY
        icon.setTexture( 109 );
        icon.draw( gl );
        icon.resetTexCoords();

        game.drawText( gl, keysLine, keysLine.length,
                10, 90, 1.2f );

        // The two area pictures are 32 by 32, with their explanations starting at x 50.
        icon.setRect( 10, 50, 42, 82 ); // area the ship cannot cross
        icon.setTexture( 27 );
        icon.draw( gl );
        icon.resetTexCoords();

        game.drawText( gl, shipLine, shipLine.length,
                50, 50, 1.2f );

        icon.setRect( 10, 20, 42, 52 ); // explosionarea
        icon.setTexture( 28 );
        icon.draw( gl );
        icon.resetTexCoords();

        game.drawText( gl, explosiveLine, explosiveLine.length,
                50, 20, 1.2f );

        // Drawn after the pictures, this row places one label above each control picture at y 200.
        game.drawText( gl, swipeLabel, swipeLabel.length,
                10, 200, 1.2f );
        game.drawText( gl, pressLabel, pressLabel.length,
                150, 200, 1.2f );
        game.drawText( gl, press2Label, press2Label.length,
                290, 200, 1.2f );
        game.drawText( gl, press3Label, press3Label.length,
                430, 200, 1.2f );
        game.drawText( gl, keyLabel, keyLabel.length,
                570, 200, 1.2f );

        // Drawn at the lower-left corner of the NEXT hit region, at triple size.
        game.drawText( gl, nextLabel, nextLabel.length,
                650, 80, 3.0f );

        gl.glPopMatrix();
    }

    /**
     * Shared drawer for every picture on the page; it is null until setup runs.
     */
    GameRenderer.QuadDrawer icon;
}
