/*
 * Reads the city setup from the local database into one shared instance. It holds the start point
 * and zoom, the map limits, the station contract, an optional yearly activity window, and the
 * bike-lane sections with their points. init reads the first Config row and counts Tramos. It then
 * makes one TramoCarril per row and fills each from table puntos1, puntos2 and so on in row order,
 * reporting progress. Whichever getInstance runs first builds it. loaded() tells whether that has
 * happened.
 */
package com.branero.santanderBikes.data;

import android.database.Cursor;

import com.branero.santanderBikes.SplashActivity;
import com.branero.santanderBikes.jcdCaux.JcdCauxConnector;
import com.branero.santanderBikes.log.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class CarrilesData {
	private final static String DEBUG_TAG = "CarrilesData";
	
	public TramoCarril[] tramos;
	
	public JcdCauxConnector.Contract contract;
	
	public BoundingBoxE6 boundingBox;
	
	public float limitNorth;
	public float limitSouth;
	public float limitEast;
	public float limitWest;
	
	
	public GeoPoint initialCenter;
	public int initialZoom;
	
	private Date finActividad;
	private Date inicioActividad;
	
	private boolean pertiodoActividadLimitada = false;
	
	public CarrilesData(ProgressInterface tareaCarga) {
		init(tareaCarga);
	}
	
	/**
	 * Uses a progress listener that ignores every report.
	 */
	public CarrilesData() {
		init(new ProgressInterface() {
			@Override
			public void actualizaProgreso(int valor) {
			}
		});
	}

	private void init(ProgressInterface tareaCarga){
		DataBaseManager dbm = DataBaseManager.instance();
		Cursor rs = dbm.select("select * from Config");
		rs.moveToFirst();
		float lon_i = rs.getFloat(rs.getColumnIndex("lon_i")); 
		float lat_i = rs.getFloat(rs.getColumnIndex("lat_i")); 
		initialCenter = new GeoPoint(lat_i, lon_i);
		initialZoom = rs.getInt(rs.getColumnIndex("zoom_i")); 
		float limitNorth = rs.getFloat(rs.getColumnIndex("north"));
		float limitSouth = rs.getFloat(rs.getColumnIndex("south"));
		float limitEast = rs.getFloat(rs.getColumnIndex("east"));
		float limitWest = rs.getFloat(rs.getColumnIndex("west"));
		contract = JcdCauxConnector.Contract.fromDbId(rs.getInt(rs.getColumnIndex("contract")));
		
		// The window applies only when Config has a periodoActividad column. Its dates are "dd/MM"
		// strings moved into the current year.
		if(rs.getColumnIndex("periodoActividad") != -1){
			pertiodoActividadLimitada = true;
			
			String fecha_inicio = rs.getString(rs.getColumnIndex("inicio"));
			String fecha_fin = rs.getString(rs.getColumnIndex("fin"));
			SimpleDateFormat sdfDateFormat = new SimpleDateFormat("dd/MM");
			try {
				Date ahora = new Date();
				inicioActividad = sdfDateFormat.parse(fecha_inicio);
				finActividad = sdfDateFormat.parse(fecha_fin);
				inicioActividad.setYear(ahora.getYear());
				finActividad.setYear(ahora.getYear());
			} catch (ParseException e) {
				// A bad date stops the whole load with an Error.
				throw new Error("Formato de los campos fecha inicio y fecha fin incorrectas");
			}
			
		}
		
		// A limit of 0 on any side means no scroll limit, so boundingBox is left null.
		if(limitEast != 0 && limitNorth != 0 && limitSouth != 0 && limitWest != 0){
			boundingBox = new BoundingBoxE6(limitNorth, limitEast, limitSouth, limitWest);
		}else{
			boundingBox = null;
		}
		
		rs.close();
		rs = dbm.select("select count() from Tramos");
		int nTramos = 0;
		// The count query gives a single row, so nTramos ends as the number of sections.
		while(rs.moveToNext()){
			nTramos  = rs.getInt(0);
			Log.d(DEBUG_TAG, "nTramos:"+nTramos);
		}
		
		rs.close();
		
		if(nTramos > 0){
			tramos = new TramoCarril[nTramos];
			tareaCarga.actualizaProgreso(0);
			
			
			rs = dbm.select("select * from Tramos");
			int cont = 0;
			while(rs.moveToNext()){
				rs.getInt(rs.getColumnIndex("id"));
				String nombre = rs.getString(rs.getColumnIndex("Nombre"));
				tramos[cont] = new TramoCarril(nombre);
				cont++;
			}
			
			rs.close();
			
			// Section k, counting from 1, takes its points from table "puntos"+k. Example: the
			// first TramoCarril reads puntos1.
			cont =1;
			
			for(TramoCarril act : tramos){
				String nombreTabla = "puntos"+cont;
				cont++;
				rs = dbm.select("select * from "+nombreTabla);
				while(rs.moveToNext()){
					float lat = rs.getFloat(rs.getColumnIndex("Lat"));
					float lon = rs.getFloat(rs.getColumnIndex("Lon"));
					act.addPoint(lat, lon);
				}
				rs.close();
				// Percent of sections done. Example: with 4 sections, after the second (2) / (4 /
				// 100.0) = 50.
				tareaCarga.actualizaProgreso((int)((cont - 1) / (nTramos/ 100.0)));
			}
		}
		
		
		tareaCarga.actualizaProgreso(100);
	}
	
	/**
	 * Returns true outside the window. Both end instants count as outside. Example: start 01/03,
	 * end 31/10, a date of 15/11 is not before the end, so true.
	 */
	public boolean estoyFueraDeFechas(Date ahora){
		if(!pertiodoActividadLimitada){
			return false;
		}
		
		return !(ahora.after(inicioActividad) && ahora.before(finActividad));
		
	}

	private static CarrilesData instance = null;
	
	
	/**
	 * The listener only matters on the first call. Later calls return the existing instance
	 * whatever they pass.
	 */
	public static CarrilesData getInstance(SplashActivity.TareaCarga tareaCarga){
		if(instance == null){
			instance = new CarrilesData(tareaCarga);
		}
		return instance;
	}
	
	public static CarrilesData getInstance(){
		if(instance == null){
			instance = new CarrilesData();
		}
		return instance;
	}

	public static boolean loaded() {
		return instance != null;
	}
	
}
