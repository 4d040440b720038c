/*
 * Holds a named polyline: a name plus an ordered list of osmdroid GeoPoints, built one point at a
 * time from float coordinates.
 */
package com.branero.santanderBikes.data;

import java.util.Vector;

import org.osmdroid.util.GeoPoint;

public class TramoCarril {

	private String nombre;
	private Vector<GeoPoint> puntos;
	
	public TramoCarril(String nombre) {
		this.nombre=nombre;
		puntos=new Vector<GeoPoint>();
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public Vector<GeoPoint> getPuntos() {
		return puntos;
	}

	/**
	 * Appends to the end, so points keep the order in which they were added.
	 */
	public void addPoint(float lat, float lon) {
		puntos.add(new GeoPoint(lat, lon));
	}
	
	@Override
	public String toString() {
		return "Nombre: "+nombre +" "+puntos;
	}
	
	
}
