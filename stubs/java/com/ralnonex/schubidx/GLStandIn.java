package com.ralnonex.schubidx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * A plain stand-in for the GL10 of the GL thread, which Robolectric doesn't have. It hands out
 * texture names in glGenTextures, records the textures bound and counts the draw calls; every
 * other call is ignored.
 */
public class GLStandIn implements InvocationHandler {

	public final Set<Integer> boundTextures = new HashSet<>();
	public int draws;
	private int nextName = 1;

	public GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures") && args[1] instanceof int[]) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = nextName++;
			}
		} else if (name.equals("glBindTexture")) {
			boundTextures.add((Integer) args[1]);
		} else if (name.startsWith("glDraw")) {
			draws++;
		}
		Class<?> type = method.getReturnType();
		// All queries get 0, false or null here, whereas a real GL10 reports its state, for
		// example glIsTexture true for a bound texture.
		return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
	}
}
