package com.garleria.engine.gdx.factory;

import android.content.Context;

import com.badlogic.gdx.ApplicationListener;

import java.lang.reflect.Method;

/** Gets a libGDX listener from the app's own <package>.LwpHelper (type 10).
 * 
 * */
public class ListenerFactory {
	/**
	 * Calls methodName(Context) on a new instance of <package>.LwpHelper, as WallpaperHelper does for
	 * the GL surfaces. Any reflection failure is logged and yields null, which the service handles.
	 */
	public static ApplicationListener createListener(Context context, String methodName) {
		try {
			Class<?> helperClass = context.getClassLoader().loadClass(context.getPackageName() + ".LwpHelper");
			Object helperInstance = helperClass.newInstance();
			Method method = helperClass.getMethod(methodName, Context.class);
			return (ApplicationListener) method.invoke(helperInstance, context);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
