package com.branero.santanderBikes.cosasMapa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.branero.santanderBikes.data.CarrilesData;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;

/**
 * Zoom is capped at 17 and cannot go below the configured initial zoom.
 */
public class ZoomLimitMapView extends MapView{

	private final static String DEBUG_TAG = "ZoomLimitMapview";
	
	public ZoomLimitMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setBoundingBox(BoundingBoxE6 bBox){
		this.setScrollableAreaLimit(bBox);
	}
	
	/**
	 * MapView hands a touch to its gesture detector (marker taps, panning) only when no view
	 * takes it, and the click listener makes this view take every touch. The click is still
	 * handled, but the touch goes on to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return false;
	}
	
	/**
	 * Devuelve el nivel de zoom máximo del mapa
	 */
	public int getMaxZoomLevel(){
		return 17;
	}
	
	/**
	 * Devuelve el nivel de zoom mínimo del mapa
	 */
	public int getMinZoomLevel(){
		return CarrilesData.getInstance().initialZoom;
	}
}
