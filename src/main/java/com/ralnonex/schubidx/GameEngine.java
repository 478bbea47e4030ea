/*
 * Wraps a native game engine loaded from the GameEngine library: every instance method forwards to
 * a static native method, so the game state lives in native code and is shared by every GameEngine
 * instance. Callers start a level with init, advance it with update, and pass data through the
 * nested holder classes, which native code either fills (the read and get methods) or reads
 * (writeUserControlsState). The holders are inner classes, so each one must be created through a
 * GameEngine instance. Version info is fetched from native code once and then cached in static
 * fields.
 */
package com.ralnonex.schubidx;

public class GameEngine {	
	
		/**
		 * Shared by all instances; set on the first getVersionInfo call and returned unchanged
		 * after that.
		 */
		static VersionInfo versionInfoCache;
	
    /**
     * Runs once, when the class is first initialized and before any native method can be called;
     * if the library cannot be loaded, class initialization fails and so does every later use of
     * the class.
     */
    static
    {
        System.loadLibrary("GameEngine");
    }
    
    static final int slotOrder[] = { 0, 1, 12, 2, 9, 7, 5, 6, 3, 4, 10, 13, 8, 11, 14 };
    
    static boolean versionLoaded = false;      
    
    public void init(int levelNum, boolean initialDraw)
    {
        initN(levelNum, initialDraw);
    }

    public void setTextures(int textureSlot, int textureIds[])
    {
    	setTexturesN(textureSlot, textureIds);
    }
    public void update(double timeStep, double checkSteeringThreshold)
    {
        updateMultipleN(timeStep, checkSteeringThreshold);
    }
    
    int countGroupElements(int groupId)
    {
    	return getNumGroupElementsN(groupId);
    }
    
    /**
     * Returns nothing: the element is written into the caller's poly instead of into a new object.
     */
    void getGroupElement(int groupId, int idx, PolygonInfo poly)
    {
    	getGroupElementN(groupId, idx, poly);
    }
    
    public void readAdditionalDisplayItems(AdditionalDisplayItems items)
    {
    	getAdditionalDisplayItemsN(items);
    }
    
    public void readLevelDimensions(LevelDimensions lev)
    {
    	getLevelDimensionsN(lev);
    }
    
    public void readShipPosition(ShipPosition ship)
    {
    	getShipPositionN(ship);
    }
    
    public void writeUserControlsState(UserControlsState state)
    {
    	setUserControlsStateN(state);
    }      
    
    public void finish()
    {
    	finishN();
    }
    
    public int getState()
    {
    	return getStateN();
    }
    
    public long getSoundsPlaying()
    {
    	return getSoundsPlayingN();
    }
    
    public VersionInfo getVersionInfo()
    {
    	// The flag guards the cache, not a null check; both fields are static, so the first
    	// caller's native query serves every instance.
    	if (!versionLoaded)
    	{
    		versionInfoCache = new VersionInfo(); 
    		getVersionInfoN(versionInfoCache);
    		versionLoaded = true;
    	}
    	return versionInfoCache;
    }
    
    public class UserControlsState
    {
        public boolean mThrustPressed;
        public int     mThrustAngle;
        public boolean mDropPressed;
    };
    
    public class ShipPosition
    {
        public float mPositionX;
        public float mPositionY;
    };     
    
    public class LevelDimensions
    {
        public int mWidth;
        public int mHeight;
    };    
    
    public class AdditionalDisplayItems
    {
        public int     mRank;
        public int     mMinutes;
        public int     mSeconds;
        public int     mCargoLeftLila;
        public int     mCargoLeftBlue;
        public int     mCargoLeftGreen;
        public boolean mScrollDisplacement;
        public float   mScrollDisplacementX;
        public float   mScrollDisplacementY;
        public boolean mAutoScroll;
        public float   mAutoScrollDispX;
        public float   mAutoScrollDispY;
        public boolean mCountdownPresent;
        public int     mHours;
        public boolean mThrustApplies;
        public boolean mOpponentShipThrustApplies[] = new boolean[10];
        public boolean mTargetInfo;
        public boolean mDispenserInfo;
        public int     mNumRoundsTotal;
        public int     mNumTargetsInitially;
        public int     mNumTargetsRemaining;
        public int     mCurrentRound;
        public boolean mDisplayRacingInfo;
        public int     mMessage;
        public boolean mDisplayMessage;        
        
        /**
         * resetItems has an empty body, so after construction every field holds its Java default:
         * 0, false, or a ten-element array of false.
         */
        AdditionalDisplayItems()
        {
        	resetItems();
        }
        
        void resetItems()
        {
        	
        }
    };       
    
    public class VersionInfo
    {
        public int mMajor;
        public int mMinor;
        public boolean mFullVersion;
    };    
    
    public class PolygonInfo
    {
        public int mGroupId;
        public int mState;
        public boolean mPrimaryPolygon;
        public int mNumVertices;
        public float mVertices[];
        public float mBitmapVertices[];
        public int mBitmapHintId;
        public int mObjectId;
        public float mTextureCoords[];
        public boolean mApplyTextureCoords;
        /**
         * Allocates fixed arrays of 32 vertex floats, 8 bitmap-vertex floats and 8
         * texture-coordinate floats; resetState does not touch these arrays or
         * mApplyTextureCoords.
         */
        PolygonInfo()
        {
        	mVertices = new float[32];
        	mBitmapVertices = new float[8];
        	mTextureCoords = new float[8];
        	resetState();
        }
        
        /**
         * Sets the scalar fields back to zero, except mPrimaryPolygon, which becomes true; the
         * arrays keep whatever they held.
         */
        void resetState()
        {
            mGroupId = 0;
            mState = 0;
            mPrimaryPolygon = true;
            mNumVertices = 0;
            mBitmapHintId = 0;
            mObjectId = 0;
        	
        }
    };
    
    /**
     * These are static and take no engine handle, so native code cannot tell one GameEngine
     * instance from another.
     */
    public static native void setUserControlsStateN(UserControlsState state);    
    public static native void getLevelDimensionsN(LevelDimensions lev);
    public static native void getAdditionalDisplayItemsN(AdditionalDisplayItems items);
    public static native void getShipPositionN(ShipPosition ship);
    public static native void getGroupElementN(int groupId, int idx, PolygonInfo poly);
    public static native int getNumGroupElementsN(int groupId);
    public static native void setTexturesN(int textureSlot, int textureIds[]);
    public static native void initN(int levelNum, boolean initialDraw);
    public static native void updateMultipleN(double timeStep, double checkSteeringThreshold);
    public static native void finishN();
    public static native int getStateN();
    public static native long getSoundsPlayingN();
    public static native void getVersionInfoN(VersionInfo versionInfo);
}
