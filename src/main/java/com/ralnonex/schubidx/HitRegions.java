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
	
	void addRegion(float left, float top, float right, float bottom) {
		regions[count].left = left;
		regions[count].top = top;
		regions[count].right = right;
		regions[count].bottom = bottom;
		count++;
	}
	
}
