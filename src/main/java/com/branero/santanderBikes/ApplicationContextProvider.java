/*
 * Captures the application context once the process starts and hands it out statically.
 */
package com.branero.santanderBikes;

import android.app.Application;
import android.content.Context;

/**
 * Application of the manifest. Keeps its context so classes without one (Station, MarkerManager,
 * EstacionOverlay) can reach preferences, resources and the cache dir.
 */
public class ApplicationContextProvider extends Application {

	/**
	 * Null until onCreate runs, so getContext must not be used before the application is created.
	 */
	private static Context contexto;

	@Override
	public void onCreate() {
		super.onCreate();
		contexto = getApplicationContext();
	}

	public static Context getContext() {
		return contexto;
	}
}
