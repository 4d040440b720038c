/*
 * Forwards debug messages unchanged, with their tag, to Android's logger.
 */
package com.branero.santanderBikes.log;

/**
 * Punto unico de log de la app; pasa los mensajes a android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
