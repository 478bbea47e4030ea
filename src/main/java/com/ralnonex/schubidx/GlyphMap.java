/*
 * Maps the characters of a fixed bitmap font to texture coordinates on a glyph sheet. The
 * constructor fills a table of uppercase letters, digits and some punctuation, storing each
 * glyph's cell column, row and advance width. fillGlyphCoords turns that cell into four corners
 * scaled by 256 and returns the advance as the width.
 */
package com.ralnonex.schubidx;

import java.util.HashMap;

public class GlyphMap {
	private FontSettings settings;
	private HashMap<Character, Glyph> glyphs;
	
	/**
	 * Pixel metrics of the sheet; the code here reads only cellStepX, cellStepY and sheetOffset,
	 * and the rest is returned to callers through getSettings.
	 */
	public class FontSettings {
		int glyphBaseline;
		int glyphWidth;
		int glyphHeight;
		int cellStepX;
		int cellStepY;
		int glyphSpacing;
		int sheetOffset; // offset for start of sheet
		int marginX;
		int marginY;
	}  
	
	public class Glyph {
		char character;
		int column, row;
		int advance;
		
		Glyph(char character, int column, int row, int advance) {
			this.character = character;
			this.column = column;
			this.row = row;
			this.advance = advance;
		}
	}  
	
	/**
	 * Output holder that the caller supplies: each corners[k] is a {u, v} pair, and width holds
	 * the glyph's advance.
	 */
	public class TexCoords {
		public double width;
		public double corners[][] = new double[4][2];
		
		TexCoords() {
			width = 0.0;
		}
	}
	
	public FontSettings getSettings() {
		return settings;
	}
	
	public boolean fillGlyphCoords(char character, TexCoords coords) {
		Glyph glyph;
		// Lowercase letters and any other unmapped character return false and leave coords
		// unchanged.
		if(!glyphs.containsKey(character)) {
			return false;
		}
		glyph = glyphs.get(character);
		double advance = glyph.advance;
		int column = glyph.column;
		int row = glyph.row;
		// Corner 0 is at (column, row), 1 at (column+1, row), 2 at (column+1, row+1) and 3 at
		// (column, row+1). For 'A' (column 5, row 3), u runs from 120/256 = 0.46875 to 144/256 =
		// 0.5625, and v from (72+16)/256 = 0.34375 to (96+16)/256 = 0.4375.
		coords.corners[0][0] = (settings.cellStepX * column)
				/ 256.0;
		coords.corners[0][1] = (settings.cellStepY * row + settings.sheetOffset)
				/ 256.0;

		coords.corners[1][0] = (settings.cellStepX * (column + 1))
				/ 256.0;
		coords.corners[1][1] = (settings.cellStepY * row + settings.sheetOffset)
				/ 256.0;

		coords.corners[2][0] = (settings.cellStepX * (column + 1))
				/ 256.0;
		coords.corners[2][1] = (settings.cellStepY * (row + 1) + settings.sheetOffset)
				/ 256.0;

		coords.corners[3][0] = (settings.cellStepX * column)
				/ 256.0;
		coords.corners[3][1] = (settings.cellStepY * (row + 1) + settings.sheetOffset)
				/ 256.0;
		// Unlike the corners, the width is not divided by 256.
		coords.width = advance;
		return true;
	}
	
	/**
	 * Returns the vertical cell step (24), not glyphHeight (10).
	 */
	public double getCellHeight() {
		return settings.cellStepY;
	}
	
	
	GlyphMap() {
		settings = new FontSettings();
		settings.glyphBaseline = 18;
		settings.glyphWidth = 10;
		settings.glyphHeight = 10;
		settings.cellStepX = 24;
		settings.cellStepY = 24;
		settings.glyphSpacing = 1;
		// Added to every v before the division, so row 0 begins 16 pixels into the sheet.
		settings.sheetOffset = 16;
		settings.marginX = 2;
		settings.marginY = 12;
		
		glyphs = new HashMap<Character, Glyph>();
		
		// Rows are not in alphabetical order: Z is in row 0, P to Y in row 1, F to O in row 2, and
		// A to E in row 3.
		glyphs.put('A', new Glyph('A', 5, 3, 10));
		glyphs.put('B', new Glyph('B', 6, 3, 10));
		glyphs.put('C', new Glyph('C', 7, 3, 10));
		glyphs.put('D', new Glyph('D', 8, 3, 10));
		glyphs.put('E', new Glyph('E', 9, 3, 10));
		glyphs.put('F', new Glyph('F', 0, 2, 10));
		glyphs.put('G', new Glyph('G', 1, 2, 10));
		glyphs.put('H', new Glyph('H', 2, 2, 10));
		glyphs.put('I', new Glyph('I', 3, 2,  3));
		glyphs.put('J', new Glyph('J', 4, 2,  7));
		glyphs.put('K', new Glyph('K', 5, 2, 10));
		glyphs.put('L', new Glyph('L', 6, 2,  7));
		glyphs.put('M', new Glyph('M', 7, 2, 12));
		glyphs.put('N', new Glyph('N', 8, 2, 10));
		glyphs.put('O', new Glyph('O', 9, 2, 10));
		glyphs.put('P', new Glyph('P', 0, 1, 10));
		glyphs.put('Q', new Glyph('Q', 1, 1, 10));
		glyphs.put('R', new Glyph('R', 2, 1, 10));
		glyphs.put('S', new Glyph('S', 3, 1, 10));
		glyphs.put('T', new Glyph('T', 4, 1, 10));
		glyphs.put('U', new Glyph('U', 5, 1, 10));
		glyphs.put('V', new Glyph('V', 6, 1, 10));
		glyphs.put('W', new Glyph('W', 7, 1, 12));
		glyphs.put('X', new Glyph('X', 8, 1, 10));
		glyphs.put('Y', new Glyph('Y', 9, 1, 10));
		glyphs.put('Z', new Glyph('Z', 0, 0, 10));
		
		glyphs.put('0', new Glyph('0', 8, 5, 10));
		glyphs.put('1', new Glyph('1', 9, 5,  4));
		glyphs.put('2', new Glyph('2', 0, 4, 10));
		glyphs.put('3', new Glyph('3', 1, 4, 10));
		glyphs.put('4', new Glyph('4', 2, 4, 10));
		glyphs.put('5', new Glyph('5', 3, 4, 10));
		glyphs.put('6', new Glyph('6', 4, 4, 10));
		glyphs.put('7', new Glyph('7', 5, 4, 10));
		glyphs.put('8', new Glyph('8', 6, 4, 10));
		glyphs.put('9', new Glyph('9', 7, 4, 10));
		
		glyphs.put(' ', new Glyph(' ', 2, 7, 10));
		glyphs.put(',', new Glyph(',', 4, 5,  3));
		glyphs.put('.', new Glyph('.', 6, 5,  3));
		
		glyphs.put(':', new Glyph(':', 8, 4,  3));
		glyphs.put('!', new Glyph('!', 3, 6,  3));
		glyphs.put('?', new Glyph('?', 3, 3, 10));
		glyphs.put('<', new Glyph('<', 0, 3,  6));
		glyphs.put('>', new Glyph('>', 2, 3,  6));
		glyphs.put('_', new Glyph('_', 5, 0, 10));
		glyphs.put('%', new Glyph('%', 7, 6, 10));
		glyphs.put('(', new Glyph('(', 0, 5,  5));
		glyphs.put(')', new Glyph(')', 1, 5,  5));
		glyphs.put('/', new Glyph('/', 7, 5, 10));
		glyphs.put('-', new Glyph('-', 5, 5, 10));
	}
	
}
