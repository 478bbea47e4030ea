package com.ralnonex.schubidx;

/**
 * Holds at most 50 regions, so no more than 50 may be added.
 */
public class HitRegions {
	
	private class Region {
		public float left;
		public float right;
		public float top;
		public float bottom;
		Region() {
			
		}
	};
	
	Region regions[];
	int count;
	
	HitRegions() {
		regions = new Region[50];
		
		for (int i = 0; i < 50; i++) {
			regions[i] = new Region();
		}
		count = 0;
	}
	
	/**
	 * Returns the 1-based index of the first region containing the point, with edges inclusive, or
	 * 0 if none does. Earlier regions win where regions overlap.
	 */
	int hitTest(float x, float y) {
		boolean found = false;
		int result = 0;
		for (int i = 0; !found && i < count; i++) {
			if (x >= regions[i].left && x <= regions[i].right && y >= regions[i].top && y <= regions[i].bottom) {
				found = true;
				result = i + 1;
			}
		}
		return result;
	}
	
	/**
	 * Maps a touch in screen pixels, y from the top, into the 800x480 layout as the scenes do:
	 * flip y, subtract the area origin and scale. Returns the region hit there, or 0 for no touch
	 * or a touch outside the layout.
	 */
	int hitTest(GameRenderer.InputState input, float screenHeight, int originX, int originY, float scale) {
		float x = (input.touchX - originX) * scale;
		float y = (screenHeight - input.touchY - originY) * scale;
		if (!input.touched || x < 0 || y < 0 || x >= 800 || y >= 480) {
			return 0;
		}
		return hitTest(x, y);
	}
	
	void addRegion(float left, float top, float right, float bottom) {
		regions[count].left = left;
		regions[count].top = top;
		regions[count].right = right;
		regions[count].bottom = bottom;
		count++;
	}
	
}
