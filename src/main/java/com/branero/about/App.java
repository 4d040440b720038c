/*
 * Holds one other app's name, drawable id and store link; the constructor sets all three and the
 * getters only read them.
 */
package com.branero.about;

/**
 * Otra app del desarrollador: nombre, icono (id de drawable) y enlace a su tienda.
 */
public class App {
	private String nombre;
	private int icono;
	private String url;

	public App(String nombre, int icono, String url) {
		this.nombre = nombre;
		this.icono = icono;
		this.url = url;
	}

	public String getNombre() {
		return nombre;
	}

	public int getIcono() {
		return icono;
	}

	public String getUrl() {
		return url;
	}
}
