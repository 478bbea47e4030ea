/*
 * Draws the title image and five labels down the right half, and maps a touch to a result code by
 * its hit region. setup must run before draw or onTouch. The regions are added in label order, so
 * region i+1 always belongs to label i.
 */
package com.ralnonex.schubidx;

import javax.microedition.khronos.opengles.GL10;

/**
 * Main menu: the title image and the labels PLAY, OPTIONS, MISSION, CREDITS and EXIT.
 */
public class MainMenuScreen extends BaseComponent {

    GameRenderer game;

    HitRegions hitArea;
    float scale;
    int originX, originY;
    float screenHeight;

    // Labels from top to bottom; label i has hit region i+1 and result 100+i.
    char[][] labels;
    private final int labelX = 480;
    private final int topLabelY = 380;
    private final int labelStep = 70;

    private GameRenderer.QuadDrawer titleImage;

    /**
     * Returns 100 PLAY, 101 OPTIONS, 102 MISSION, 103 CREDITS or 104 EXIT for a touch on that
     * label, otherwise 0.
     */
    public int onTouch( GameRenderer.InputState input ) {
        int region = hitArea.hitTest( input, screenHeight, originX, originY, scale );
        // Region 2, OPTIONS, gives 101; a miss, region 0, gives 0.
        return (region > 0) ? 99 + region : 0;
    }

    public void setup( GameRenderer owner, int availableHeight, // Screen
                       float normalizeScale, int areaX, int areaY ) { // Metrics
        game = owner;
        scale = normalizeScale;
        originX = areaX;
        originY = areaY;
        screenHeight = availableHeight;

        labels = new char[][] {
            "PLAY".toCharArray(),
            "OPTIONS".toCharArray(),
            "MISSION".toCharArray(),
            "CREDITS".toCharArray(),
            "EXIT".toCharArray()
        };

        hitArea = new HitRegions();
        // Each region covers its label drawn at size 2.5, 60 units high.
        for (int i = 0; i < labels.length; i++) {
            // Steps of 70 down from 380 give PLAY 380 to 440 and EXIT 100 to 160, with 10-unit
            // gaps between regions where a touch returns 0.
            int y = topLabelY - i * labelStep;
            hitArea.addRegion( labelX, y, 780, y + 60 );
        }

        titleImage = game.new QuadDrawer();
    }

    public void draw( GL10 gl ) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glPushMatrix();
        gl.glTranslatef( 0.5f, 0.5f, 0.0f );

        // A 400-unit square at the left, clear of the label regions, which start at x 480.
        titleImage.setRect( 20, 40, 420, 440 );
        titleImage.setTexture( 1 );
        titleImage.draw( gl );
        titleImage.resetTexCoords();

        for (int i = 0; i < labels.length; i++) {
            game.drawText( gl, labels[i], labels[i].length,
                    labelX, topLabelY - i * labelStep, 2.5f );
        }

        gl.glPopMatrix();
    }
}
