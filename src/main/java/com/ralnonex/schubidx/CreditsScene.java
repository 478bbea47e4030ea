/*
 * Shows a static credits page in an 800 by 480 layout, with a two-frame animated picture and an OK
 * button. setup must run before onTouch or draw, because it stores the screen metrics, builds the
 * single hit region and creates every text line and the image drawer. draw is called each frame:
 * it clears the screen, prints the fixed lines and advances the animation by its timer. onTouch
 * maps a raw touch into the same layout and reports 100 when the OK area is hit, otherwise 0.
 */
package com.ralnonex.schubidx;

import javax.microedition.khronos.opengles.GL10;

/**
 * Credits screen describing used assets.
 */
public class CreditsScene extends BaseComponent {

    GameRenderer game;

    /**
     * Holds one region only, the OK button, so a successful hit test here returns 1.
     */
    HitRegions hitArea;
    /**
     * Factor that turns screen pixels, after the origin is subtracted, into the 800 by 480 layout
     * used by draw.
     */
    float scale;
    int originX, originY;
    float screenHeight;

    char[] okLabel;

    char[] copyrightLine;
    char[] reservedLine;
    char[] musicLine;
    char[] sfxLine;
    char[] sfxLinkLine;
    char[] otherSfxLine;
    char[] freesoundLine;
    char[] fontLine;
    char[] dafontLine;
    char[] thanksLine;
    char[] helpedLine;
    char[] visitLine;
    char[] gamesLine;

    private GameRenderer.QuadDrawer musicianImage;

    /**
     * Animation state: frameIndex cycles through 0 to frameCount - 1 and moves on once the timer
     * has run past switchInterval.
     */
    private FrameTimer timer;
    private double switchInterval;
    private int frameCount;
    private int frameIndex;

    public int onTouch( GameRenderer.InputState input ) {
        int result = 0;

        if ((input.touched)) {

            float xTouch = input.touchX;
            // Flips y so that 0 is at the bottom, matching the layout coordinates used by draw.
            // For example, with screenHeight 960 a touch at y 100 becomes 860.
            float yTouch = screenHeight - input.touchY;

            xTouch -= originX;
            yTouch -= originY;

            // Scaling comes after the origin shift. With origin 0 and scale 0.5, the 860 above
            // becomes 430, which is inside the 480 bound.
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
        // Covers x 700 to 800 and y 30 to 100, around where draw prints the OK label.
        hitArea.addRegion( 700, 30, 800, 100 ); // OK button

        okLabel = "OK".toCharArray();

        copyrightLine =
            "SCHUBI (C)2012-2017 ALEX EXAMPLE. ALL RIGHTS".toCharArray();
        reservedLine = "  RESERVED.".toCharArray();
        musicLine = "MUSIC BY ALEX EXAMPLE.".toCharArray();
        sfxLine = "MOST SFX CREATED WITH SFXR TOOL".toCharArray();
        sfxLinkLine = "  (WWW.TOOLAUTHOR.EXAMPLE/PROJECT_SFXR.HTML).".toCharArray();
        otherSfxLine = "OTHER SOUND EFFECTS ARE FROM".toCharArray();
        freesoundLine = "  WWW.FREESOUND.ORG (COMMONS 0 LICENSE).".toCharArray();
        fontLine = "JETSET FONT IS (C)SAM SAMPLE FROM".toCharArray();
        dafontLine = "   WWW.DAFONT.COM (FREEWARE).".toCharArray();
        thanksLine = "MANY THANKS TO THE SFX AND FONT CREATORS.".toCharArray();
        helpedLine = "  THIS HELPED ME A LOT.".toCharArray();
        visitLine = "VISIT SCHUBI AND MY OTHER GAMES".toCharArray();
        gamesLine = "  AT WWW.GAMESITE.EXAMPLE".toCharArray();

        musicianImage = game.new QuadDrawer();

        switchInterval = 0.5;
        frameCount = 2;
        frameIndex = 0;
        timer = new FrameTimer();
        // Starting the timer here puts the first frame switch one interval after setup.
        timer.reset();
    }

    public void draw( GL10 gl ) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glPushMatrix();
        // The push/pop pair keeps this half-unit offset from affecting anything drawn after this
        // scene.
        gl.glTranslatef( 0.5f, 0.5f, 0.0f );

        // Lines step down by 30 from y 430; the last two sit lower, at 80 and 50, leaving a gap
        // above them.
        game.drawText( gl, copyrightLine, copyrightLine.length,
                10, 430, 1.5f );
        game.drawText( gl, reservedLine, reservedLine.length,
                10, 400, 1.5f );
        game.drawText( gl, musicLine, musicLine.length,
                10, 370, 1.5f );
        game.drawText( gl, sfxLine, sfxLine.length,
                10, 340, 1.5f );
        game.drawText( gl, sfxLinkLine, sfxLinkLine.length,
                10, 310, 1.5f );
        game.drawText( gl, otherSfxLine, otherSfxLine.length,
                10, 280, 1.5f );
        game.drawText( gl, freesoundLine, freesoundLine.length,
                10, 250, 1.5f );
        game.drawText( gl, fontLine, fontLine.length,
                10, 220, 1.5f );
        game.drawText( gl, dafontLine, dafontLine.length,
                10, 190, 1.5f );
        game.drawText( gl, thanksLine, thanksLine.length,
                10, 160, 1.5f );
        game.drawText( gl, helpedLine, helpedLine.length,
                10, 130, 1.5f );
        game.drawText( gl, visitLine, visitLine.length,
                10, 80, 1.5f );
        game.drawText( gl, gamesLine, gamesLine.length,
                10, 50, 1.5f );

        game.drawText( gl, okLabel, okLabel.length,
                700, 30, 3.0f );

        // alternate between the two frames after each interval
        if ((timer.elapsed() > switchInterval)) {
            // At most one switch happens per draw call, and the timer restarts from the moment of
            // the switch.
            frameIndex = ((frameIndex + 1) % frameCount);
            timer.reset();
        }

        // Frame 0 uses texture 110 and frame 1 uses texture 111.
        int musicianTexture = (frameIndex == 0) ?
                110 :
                111;

        // The picture occupies a 128 by 128 area at the top right.
        musicianImage.setRect( 650, 300, 778, 428 );
        musicianImage.setTexture( musicianTexture );
        musicianImage.draw( gl );
        // Called after every draw because the same drawer is reused each frame.
        musicianImage.resetTexCoords();

        gl.glPopMatrix();
    }
}
