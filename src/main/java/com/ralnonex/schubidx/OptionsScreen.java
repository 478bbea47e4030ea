/*
 * Pages through the level list five rows at a time and turns touches into level starts or page
 * moves; setup sets page to 0, and only onTouch changes it after that. Each drawn row shows a
 * thumbnail, the level name, a line with the number, difficulty and best time, and a LOCKED or
 * SOLVED mark. setHighscoreStore must be called before draw, and setFullVersion decides which
 * levels may start.
 */
package com.ralnonex.schubidx;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Level select: the 30 levels, five to a page, each with its thumbnail, name, difficulty, best
 * time and solved mark. The lite version starts only the first five levels.
 */
public class OptionsScreen extends BaseComponent {

    GameRenderer game;

    HitRegions hitArea;
    float scale;
    int originX, originY;
    float screenHeight;

    HighscoreStore highscores;
    boolean fullVersion;
    int page;

    char[] prevLabel;
    char[] nextLabel;
    char[] backLabel;
    char[] solvedLabel;
    char[] lockedLabel;

    private final int levelsPerPage = 5;
    private final int liteLevels = 5;
    private final int topRowY = 400;
    private final int rowStep = 75;

    private GameRenderer.QuadDrawer thumbnail;

    /**
     * Returns 100+i to start level i+1, 130 PREV, 131 NEXT, 132 BACK, and 0 for a locked level or
     * any other touch. PREV and NEXT turn the page here.
     */
    public int onTouch( GameRenderer.InputState input ) {
        int result = 0;
        int region = hitArea.hitTest( input, screenHeight, originX, originY, scale );

        // Regions 1 to 5 are the rows of the page, then PREV, NEXT and BACK.
        if ((region >= 1) && (region <= levelsPerPage)) {
            // On page 1, region 3 gives level index 7, so the result is 107, the eighth level.
            int level = page * levelsPerPage + region - 1;
            // With fullVersion false, only indices 0 to 4, the whole first page, can start; other
            // rows return 0 as a miss does.
            if (fullVersion || (level < liteLevels)) {
                result = 100 + level;
            }
        } else if (region == levelsPerPage + 1) { // PREV
            if (page > 0) {
                page--;
            }
            // 130 is returned on page 0 too, and the page then stays where it is.
            result = 130;
        } else if (region == levelsPerPage + 2) { // NEXT
            // A next page exists only when its first index, (page+1)*5, is below the level count;
            // with 12 names, page 2 stays because 15 is not below 12.
            if ((page + 1) * levelsPerPage < GameRenderer.levelNames.length) {
                page++;
            }
            result = 131;
        } else if (region == levelsPerPage + 3) { // BACK
            result = 132;
        }
        return result;
    }

    public void setHighscoreStore( HighscoreStore store ) {
        highscores = store;
    }

    public void setFullVersion( boolean full ) {
        fullVersion = full;
    }

    public void setup( GameRenderer owner, int availableHeight, // Screen
                       float normalizeScale, int areaX, int areaY ) { // Metrics
        game = owner;
        scale = normalizeScale;
        originX = areaX;
        originY = areaY;
        screenHeight = availableHeight;

        hitArea = new HitRegions();
        for (int row = 0; row < levelsPerPage; row++) {
            // Rows lie 75 apart down from 400: row 0 covers 400 to 470 and row 4 covers 100 to
            // 170, across the full width.
            int y = topRowY - row * rowStep;
            hitArea.addRegion( 0, y, 800, y + 70 );
        }
        hitArea.addRegion( 20, 20, 140, 70 );  // PREV
        hitArea.addRegion( 250, 20, 370, 70 ); // NEXT
        hitArea.addRegion( 620, 20, 780, 70 ); // BACK

        prevLabel = "PREV".toCharArray();
        nextLabel = "NEXT".toCharArray();
        backLabel = "BACK".toCharArray();
        solvedLabel = "SOLVED".toCharArray();
        lockedLabel = "LOCKED".toCharArray();
        page = 0;

        thumbnail = game.new QuadDrawer();
    }

    public void draw( GL10 gl ) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glPushMatrix();
        gl.glTranslatef( 0.5f, 0.5f, 0.0f );

        for (int row = 0; row < levelsPerPage; row++) {
            int level = page * levelsPerPage + row;
            if (level >= GameRenderer.levelNames.length) {
                break;
            }
            int y = topRowY - row * rowStep;

            // Levels 1 to 6 are textures 34 to 39, levels 7 to 30 are 53 to 76.
            thumbnail.setRect( 20, y, 84, y + 64 );
            thumbnail.setTexture( (level < 6) ? 34 + level : 47 + level );
            thumbnail.draw( gl );
            thumbnail.resetTexCoords();

            game.drawText( gl, GameRenderer.levelNames[level], GameRenderer.levelNames[level].length,
                    100, y + 34, 1.2f );

            // Levels are numbered from 1 here, one above the array index.
            HighscoreStore.Entry best = highscores.getEntry( level + 1, 1 );
            // Locale.US keeps the digits ASCII whatever the device locale; index 0 with difficulty
            // 2 and a best of 1:05 gives "1. DIFFICULTY 2  BEST 01:05".
            String info = String.format( Locale.US, "%d. DIFFICULTY %d  BEST %02d:%02d", level + 1,
                    GameRenderer.levelDifficulties[level], best.minutes, best.seconds );
            game.drawText( gl, info.toCharArray(), info.length(), 100, y + 4, 1.0f );

            // LOCKED wins over SOLVED, so a level that can't be started never shows as solved.
            if (!fullVersion && (level >= liteLevels)) {
                game.drawText( gl, lockedLabel, lockedLabel.length, 650, y + 20, 1.3f );
            } else if (highscores.isSolved( level + 1 )) {
                game.drawTextColored( gl, solvedLabel, solvedLabel.length, 650, y + 20, 1.3f, 1 );
            }
        }

        game.drawText( gl, prevLabel, prevLabel.length, 20, 20, 2.0f );
        game.drawText( gl, nextLabel, nextLabel.length, 250, 20, 2.0f );
        game.drawText( gl, backLabel, backLabel.length, 620, 20, 2.0f );

        gl.glPopMatrix();
    }
}
