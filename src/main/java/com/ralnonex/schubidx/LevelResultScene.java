/*
 * Shows the outcome of a solved level and, when the time earns a place in the stored highscore
 * table, lets the player type a name of up to three letters on an on-screen keyboard. setup builds
 * the hit regions (27 letter and backspace buttons followed by OK) and resets state.
 * setLevelResult must then supply the level, time and table, because it decides whether the player
 * qualifies and at which rank. onTouch edits the entered letters and, on OK, builds the name
 * string and returns 100. draw renders either the table with the new entry inserted, or the
 * player's time above the unchanged table, plus the keyboard when the player qualifies.
 */
package com.ralnonex.schubidx;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Scene for showing highscore list. When the player achieved a new time,
 * show highscore list with letters to select name for the new highscore.
 */
public class LevelResultScene extends BaseComponent {

    GameRenderer game;

    HitRegions hitArea;
    float scale;
    int originX, originY;
    float screenHeight;

    char[][] letterLabels;
    char[] okLabel;
    /**
     * Only the first enteredCount slots of enteredIndices count. Each holds a region number (1 for
     * A up to 26 for Z); slots beyond enteredCount are stale and ignored.
     */
    int enteredCount;
    int[] enteredIndices;
    char[] blankLabel;
    /**
     * Null after setup, set to an empty string by setLevelResult, and filled only when OK is
     * pressed.
     */
    String enteredName;

    int levelNumber;
    int minutes, seconds;
    HighscoreStore levelTable;
    /**
     * True when the table gave a positive rank for the time. In that case rank holds that
     * position; otherwise it is 0.
     */
    boolean qualifies;
    int rank;

    // letter grid layout
    private final int columns = 7;
    private final int buttonSize = 60;
    private final int buttonGap = 10;
    private final int gridStartX = 100;
    private final int gridStartY = 230;

    private final int maxLetters = 3; // simple 3 letters for highscore name

    public int onTouch( GameRenderer.InputState input ) {
        int result = 0;

        if ((input.touched)) {

            float xTouch = input.touchX;
            // Flips y so that 0 is at the bottom, as in the layout built by setup and draw.
            float yTouch = screenHeight - input.touchY;

            xTouch -= originX;
            yTouch -= originY;

            xTouch *= scale;
            yTouch *= scale;

            // Touches outside the 800 by 480 layout are ignored and yield 0.
            if ((xTouch >= 0) && (yTouch >= 0) &&
                (xTouch < 800) && (yTouch < 480)) {
                int region = hitArea.hitTest( xTouch, yTouch );

                if ((region > 0)) {
                    // region is that letter + 1 (first button = 1/letter A)
                    if ((region == 28)) {
                        // ok button
                        for (int e = 0; e < enteredCount; e++) {
                            enteredName +=
                                Character.toString( letterLabels[
                                    enteredIndices[ e ] - 1][0] );
                        }
                        result = 100;
                    } else if ((qualifies)) {
                        if ((region >= 1) && (region <= 26)) {
                            // Taps after the third letter are dropped.
                            if ((enteredCount < maxLetters)) {
                                enteredIndices[enteredCount] = region;
                                enteredCount++;
                            }
                        } else if ((region == 27)) {
                            if ((enteredCount > 0)) {
                                enteredCount--;
                            }
                        }
                    }
                }
            }

        }

        return result;
    }

    /**
     * Returns the built name only after OK has been handled following setLevelResult; before that
     * it may be null or empty.
     */
    public String getEnteredName() {
        return enteredName;
    }

    public void setLevelResult( int theLevel, int theMinutes,
                                int theSeconds, HighscoreStore theTable ) {
        levelNumber = theLevel;
        minutes = theMinutes;
        seconds = theSeconds;
        levelTable = theTable;
        enteredName = new String("");

        // use table of entered highscore to determine if player qualifies
        int newRank = levelTable.getRank( levelNumber, minutes, seconds );
        if ((newRank > 0)) {
            qualifies = true;
            rank = newRank;
        } else {
            qualifies = false;
            rank = 0;
        }
    }

    public void setup( GameRenderer owner, int availableHeight, // Screen
                       float normalizeScale, int areaX, int areaY ) { // Metrics
        game = owner;
        scale = normalizeScale;
        originX = areaX;
        originY = areaY;
        screenHeight = availableHeight;

        hitArea = new HitRegions();
        int currentPosX = gridStartX;
        int currentPosY = gridStartY;
        // Lays out 27 buttons in rows of 7: A to G at y 230, H to N at 160, O to U at 90, and V to
        // Z plus '<' at 20. Each hit box is shifted left by buttonSize/4 (15), so A covers x 85 to
        // 145 and y 230 to 290.
        for (int i = 0; i < 27; i++) {
            hitArea.addRegion( currentPosX - buttonSize/4, currentPosY,
                currentPosX + buttonSize - buttonSize/4,
                currentPosY + buttonSize );

            // next position: after last column wrap to next row, else next column
            if (((i+1) % columns) == 0) {
                currentPosX = gridStartX;
                currentPosY = currentPosY - buttonSize - buttonGap;
            } else {
                currentPosX = currentPosX + buttonSize + buttonGap;
            }
        }
        // Added after the grid, so it becomes region 28.
        hitArea.addRegion( 700, 200, 800, 270 ); // OK button

        okLabel = "OK".toCharArray();

        letterLabels = new char[27][];
        // The 27th label, '<', belongs to the backspace button at region 27.
        char[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ<".toCharArray();
        for (int a = 0; a < 27; a++) {
            letterLabels[a] = String.valueOf( letters[a] ).toCharArray();
        }
        enteredCount = 0;
        enteredIndices = new int[ maxLetters ]; // 1 -> A, 26 -> Z
        blankLabel = "_".toCharArray();

        levelNumber = 0;
        minutes = seconds = 0;
        levelTable = null;
        // Stays null until setLevelResult sets it to an empty string.
        enteredName = null;
        qualifies = false;
        rank = 0;
    }

    public void draw( GL10 gl ) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glPushMatrix();
        gl.glTranslatef( 0.5f, 0.5f, 0.0f );

        // info that level has been solved
        String infoText = String.format( Locale.US, "LEVEL %d SOLVED !", levelNumber );
        game.drawText( gl, infoText.toCharArray(), infoText.length(),
            230, 420, 2.0f );

        // in qualified case show complete highscore list with highlighted new entry
        // else, present the player's time and the highscore list
        if ((levelTable != null)) {
            if ((qualifies)) {
                int loadRank = 0;
                // Rows sit at y 375, 340 and 305 (410 minus 35 per slot). The player's row takes
                // slot rank, and loaded entries fill the other slots in order. With rank 2, the
                // rows show stored entry 1, then the player, then stored entry 2, and the old
                // third entry is not drawn.
                for (int t = 0; t < 3; t++) {
                    if ((rank == (t+1))) {
                        // current rank is current player, so use highlight color and current name
                        gl.glColor4f( 0.9098039f, 0.73333335f, 0.11372549f, 1.0f );
                        String rankText = String.format(Locale.US, "%d >", rank );
                        game.drawTextCentered( gl,
                            rankText.toCharArray(), rankText.length(),
                            250, 410 - ((t + 1) * 35), 1.5f );

                        String timeText = String.format(Locale.US, "< %02d:%02d", minutes, seconds );
                        game.drawTextCentered( gl,
                            timeText.toCharArray(), timeText.length(),
                            370, 410 - ((t + 1) * 35), 1.5f );
                        gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
                    } else {
                        // rank is loaded player
                        HighscoreStore.Entry entry = levelTable.getEntry( levelNumber, loadRank + 1 );
                        String rankText = String.format(Locale.US, "%d >", entry.rank );
                        game.drawTextCentered( gl,
                            rankText.toCharArray(), rankText.length(),
                            250, 410 - ((t + 1) * 35), 1.5f );

                        String playerText = String.format("%s", entry.name );
                        game.drawTextCentered( gl,
                            playerText.toCharArray(), playerText.length(),
                            305, 410 - ((t + 1) * 35), 1.5f );

                        String timeText = String.format(Locale.US, "< %02d:%02d", entry.minutes, entry.seconds );
                        game.drawTextCentered( gl,
                            timeText.toCharArray(), timeText.length(),
                            370, 410 - ((t + 1) * 35), 1.5f );
                        // Advances only on loaded rows, which shifts the stored entries below the
                        // player's row down by one.
                        loadRank++;
                    }
                    if ((qualifies) && (rank == (t+1))) {
                        gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
                    }
                }
            } else { // time not good enough for the highscore list
                String yourTime = String.format( Locale.US, "YOUR TIME: %02d:%02d", minutes, seconds );
                game.drawText( gl, yourTime.toCharArray(), yourTime.length(),
                    220, 360, 2.0f );

                // Shows the stored top three unchanged at y 265, 230 and 195, below the player's
                // time.
                for (int t = 0; t < 3; t++) {
                    HighscoreStore.Entry entry = levelTable.getEntry( levelNumber, t + 1 );
                    // rank
                    String rankText = String.format(Locale.US, "%d ", entry.rank );
                    game.drawTextCentered( gl,
                        rankText.toCharArray(), rankText.length(),
                        250, 300 - ((t + 1) * 35), 1.5f );

                    // player
                    String playerText = String.format("%s", entry.name );
                    game.drawTextCentered( gl,
                        playerText.toCharArray(), playerText.length(),
                        305, 300 - ((t + 1) * 35), 1.5f );

                    // time
                    String timeText = String.format(Locale.US, " %02d:%02d", entry.minutes, entry.seconds );
                    game.drawTextCentered( gl,
                        timeText.toCharArray(), timeText.length(),
                        370, 300 - ((t + 1) * 35), 1.5f );
                }
            }
        }

        // The keyboard and the name being typed appear only when the player qualifies.
        if ((qualifies)) {
            int currentPosX = gridStartX;
            int currentPosY = gridStartY;
            // Drawn at the same positions as the hit regions in setup; both loops must change
            // together to keep taps aligned with the letters.
            for (int i = 0; i < 27; i++) {
                game.drawText( gl, letterLabels[i], letterLabels[i].length,
                    currentPosX, currentPosY, 2.5f );

                // next position: after last column wrap to next row, else next column
                if (((i+1) % columns) == 0) {
                    currentPosX = gridStartX;
                    currentPosY = currentPosY - buttonSize - buttonGap;
                } else {
                    currentPosX = currentPosX + buttonSize + buttonGap;
                }
            }

            // draw the letters entered so far
            gl.glColor4f( 0.9098039f, 0.73333335f, 0.11372549f, 1.0f );
            int xCurrent = 305;
            // Same y as the player's row in the table above, 410 - rank * 35.
            int yCurrent = 410 - (rank * 35);
            if ((enteredCount > 0)) {
                // Each letter moves 21 units right (3 + 18), so the third letter sits at x 347.
                for (int l = 0; l < enteredCount; l++) {
                    game.drawTextCentered( gl, letterLabels[ enteredIndices[l] - 1 ],
                        letterLabels[l].length, xCurrent, yCurrent, 1.5f );
                    xCurrent = xCurrent + 3 + 18;
                }
            }
            // An underscore marks the next free slot until three letters have been entered.
            if ((enteredCount < maxLetters)) {
                game.drawTextCentered( gl, blankLabel,
                    blankLabel.length, 305 + enteredCount * (3 + 18), yCurrent, 1.5f );
            }
            // Resets the colour to white so the OK label and later drawing are not tinted.
            gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
        }

        // The OK label is always drawn, matching its hit region, which is always active.
        game.drawText( gl, okLabel, okLabel.length,
            700, 200, 3.0f );

        gl.glPopMatrix();
    }
}
