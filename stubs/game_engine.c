/*
 * A plain stand-in for the game's native engine (libGameEngine), which can't be had. It runs one
 * simple level for GameEngine.java's natives: a ship that turns, thrusts and falls inside four
 * walls, a dispenser, a truck, a countdown and three cargo to deliver. It draws nothing.
 */
#include <jni.h>
#include <math.h>

#define WALL 20.0f
#define SHIP_SIZE 32.0f
#define GRAVITY 40.0f
#define THRUST 120.0f
#define LOOP_SOUND (1LL << 23)
#define CARGO_SOUND (1LL << 0)

static int level, state, active, width, height, countdown, message;
static double timeLeft, elapsed;
static float shipX, shipY, speedX, speedY;
static int angle, thrust, drop, lastDrop, cargoLeft[3];
static long long sounds;
static int textures[112];

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

static void setInt(JNIEnv *env, jobject obj, const char *name, int value)
{
    (*env)->SetIntField(env, obj, field(env, obj, name, "I"), value);
}

static void setBool(JNIEnv *env, jobject obj, const char *name, int value)
{
    (*env)->SetBooleanField(env, obj, field(env, obj, name, "Z"), value ? JNI_TRUE : JNI_FALSE);
}

static void setFloat(JNIEnv *env, jobject obj, const char *name, float value)
{
    (*env)->SetFloatField(env, obj, field(env, obj, name, "F"), value);
}

static void setFloats(JNIEnv *env, jobject obj, const char *name, const float *values, int count)
{
    jfloatArray array = (jfloatArray) (*env)->GetObjectField(env, obj, field(env, obj, name, "[F"));
    (*env)->SetFloatArrayRegion(env, array, 0, count, values);
}

/* the four corners of a rectangle in winding order */
static void rect(float *v, float left, float bottom, float right, float top)
{
    v[0] = left;  v[1] = bottom;
    v[2] = right; v[3] = bottom;
    v[4] = right; v[5] = top;
    v[6] = left;  v[7] = top;
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_initN(JNIEnv *env, jclass cls, jint levelNum, jboolean initialDraw)
{
    level = levelNum;
    state = 0;
    active = 1;
    countdown = level >= 1 && level <= 30;
    width = countdown ? 1600 : 800;
    height = countdown ? 960 : 480;
    timeLeft = 180.0;
    elapsed = 0.0;
    message = 1;
    shipX = 220.0f;
    shipY = WALL + SHIP_SIZE / 2;
    speedX = speedY = 0.0f;
    angle = thrust = drop = lastDrop = 0;
    cargoLeft[0] = cargoLeft[1] = cargoLeft[2] = 1;
    sounds = 0;
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_setUserControlsStateN(JNIEnv *env, jclass cls, jobject controls)
{
    angle = (*env)->GetIntField(env, controls, field(env, controls, "mThrustAngle", "I"));
    thrust = (*env)->GetBooleanField(env, controls, field(env, controls, "mThrustPressed", "Z"));
    drop = (*env)->GetBooleanField(env, controls, field(env, controls, "mDropPressed", "Z"));
}

static void step(double dt)
{
    double radians = angle * M_PI / 180.0;
    float low = WALL + SHIP_SIZE / 2;

    /* angle 0 points up, a larger angle turns the ship to the left */
    if (thrust)
    {
        speedX += (float) (-sin(radians) * THRUST * dt);
        speedY += (float) (cos(radians) * THRUST * dt);
    }
    speedY -= (float) (GRAVITY * dt);
    shipX += (float) (speedX * dt);
    shipY += (float) (speedY * dt);
    if (shipX < low || shipX > width - low)
    {
        shipX = shipX < low ? low : width - low;
        speedX = 0.0f;
    }
    if (shipY < low || shipY > height - low)
    {
        shipY = shipY < low ? low : height - low;
        speedY = 0.0f;
    }

    elapsed += dt;
    if (countdown)
    {
        timeLeft -= dt;
        if (timeLeft <= 0.0)
        {
            timeLeft = 0.0;
            state = 2;
        }
    }
    else if (level == -1)
    {
        /* the tutorial shows hints 1 to 11, two seconds each */
        message = 1 + (int) (elapsed / 2.0);
        if (message > 11)
        {
            message = 11;
            state = 2;
        }
    }
    else if (elapsed >= 3.0)
    {
        state = 2;
    }
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_updateMultipleN(JNIEnv *env, jclass cls, jdouble timeStep, jdouble total)
{
    int i;

    sounds = 0;
    if (!active || state != 0)
        return;
    if (thrust)
        sounds |= LOOP_SOUND;
    /* each new press of drop delivers one cargo */
    if (drop && !lastDrop)
    {
        for (i = 0; i < 3 && cargoLeft[i] == 0; i++)
            ;
        if (i < 3)
        {
            cargoLeft[i]--;
            sounds |= CARGO_SOUND;
            if (i == 2)
                state = 1;
        }
    }
    lastDrop = drop;
    while (state == 0 && total > 1e-9)
    {
        double dt = total < timeStep ? total : timeStep;
        step(dt);
        total -= dt;
    }
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_finishN(JNIEnv *env, jclass cls)
{
    active = 0;
}

JNIEXPORT jint JNICALL Java_com_ralnonex_schubidx_GameEngine_getStateN(JNIEnv *env, jclass cls)
{
    return state;
}

JNIEXPORT jlong JNICALL Java_com_ralnonex_schubidx_GameEngine_getSoundsPlayingN(JNIEnv *env, jclass cls)
{
    return sounds;
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_getLevelDimensionsN(JNIEnv *env, jclass cls, jobject lev)
{
    setInt(env, lev, "mWidth", width);
    setInt(env, lev, "mHeight", height);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_getShipPositionN(JNIEnv *env, jclass cls, jobject ship)
{
    setFloat(env, ship, "mPositionX", shipX);
    setFloat(env, ship, "mPositionY", shipY);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_getAdditionalDisplayItemsN(JNIEnv *env, jclass cls, jobject items)
{
    int seconds = (int) ceil(timeLeft);

    setInt(env, items, "mMinutes", seconds / 60);
    setInt(env, items, "mSeconds", seconds % 60);
    setBool(env, items, "mCountdownPresent", countdown);
    setBool(env, items, "mThrustApplies", thrust && state == 0);
    setBool(env, items, "mDisplayMessage", level == -1);
    setInt(env, items, "mMessage", level == -1 ? message : 0);
    setInt(env, items, "mCargoLeftLila", cargoLeft[0]);
    setInt(env, items, "mCargoLeftBlue", cargoLeft[1]);
    setInt(env, items, "mCargoLeftGreen", cargoLeft[2]);
}

JNIEXPORT jint JNICALL Java_com_ralnonex_schubidx_GameEngine_getNumGroupElementsN(JNIEnv *env, jclass cls, jint group)
{
    if (!active)
        return 0;
    return group == 1 ? 4 : group == 3 ? 1 : group == 4 ? 2 : 0;
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_getGroupElementN(JNIEnv *env, jclass cls, jint group, jint idx, jobject poly)
{
    float v[8], bitmap[8];
    int hint = 0, i;

    if (group == 1)
    {
        if (idx == 0) rect(v, 0, 0, width, WALL);
        else if (idx == 1) rect(v, 0, height - WALL, width, height);
        else if (idx == 2) rect(v, 0, 0, WALL, height);
        else rect(v, width - WALL, 0, width, height);
        for (i = 0; i < 8; i++)
            bitmap[i] = v[i];
    }
    else if (group == 3)
    {
        /* the ship's bitmap quad turned by the angle around its centre */
        double radians = angle * M_PI / 180.0;
        float c = (float) cos(radians) * SHIP_SIZE / 2, s = (float) sin(radians) * SHIP_SIZE / 2;
        float corners[8] = { -c + s, -s - c, c + s, s - c, c - s, s + c, -c - s, -s + c };
        for (i = 0; i < 8; i += 2)
        {
            bitmap[i] = shipX + corners[i];
            bitmap[i + 1] = shipY + corners[i + 1];
        }
        rect(v, shipX - SHIP_SIZE / 2, shipY - SHIP_SIZE / 2, shipX + SHIP_SIZE / 2, shipY + SHIP_SIZE / 2);
        hint = 1;
    }
    else
    {
        /* the dispenser near the ship's start, the truck further right */
        float left = idx == 0 ? 100.0f : 500.0f;
        rect(v, left, WALL, left + 64.0f, WALL + 64.0f);
        for (i = 0; i < 8; i++)
            bitmap[i] = v[i];
        hint = idx == 0 ? 30 : 50;
    }
    setInt(env, poly, "mGroupId", group);
    setInt(env, poly, "mState", 1);
    setBool(env, poly, "mPrimaryPolygon", 1);
    setInt(env, poly, "mNumVertices", 4);
    setInt(env, poly, "mBitmapHintId", hint);
    setFloats(env, poly, "mVertices", v, 8);
    setFloats(env, poly, "mBitmapVertices", bitmap, 8);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_setTexturesN(JNIEnv *env, jclass cls, jint count, jintArray ids)
{
    int n = count < 112 ? count : 112;
    (*env)->GetIntArrayRegion(env, ids, 0, n, textures);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubidx_GameEngine_getVersionInfoN(JNIEnv *env, jclass cls, jobject info)
{
    setInt(env, info, "mMajor", 1);
    setInt(env, info, "mMinor", 0);
    setBool(env, info, "mFullVersion", 0);
}
