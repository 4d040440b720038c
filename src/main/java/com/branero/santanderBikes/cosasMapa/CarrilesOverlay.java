package com.branero.santanderBikes.cosasMapa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.branero.santanderBikes.data.CarrilesData;
import com.branero.santanderBikes.data.TramoCarril;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class CarrilesOverlay extends Overlay {
   
    private static final String DEBUG_TAG = "MetroLineOverlay";
    Paint mPaint = new Paint();
 
    public CarrilesOverlay(Context ctx) {
        super(ctx);
        mPaint.setColor(Color.argb(255,70, 143, 14));
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas, MapView mapview, boolean shadow) {
        if (!shadow) {
        	TramoCarril[] tramos = CarrilesData.getInstance().tramos;
        	
        	
        	Rect rect = new Rect();
        	mapview.getDrawingRect(rect);
        	int offsetSideX = rect.width()/2;
        	int offsetSideY = rect.height()/2;
        	// The accepted area reaches half a view past every edge. For example, a 480x800 rect at
        	// 0,0 accepts x from -240 to 720 and y from -400 to 1200.
        	int top = rect.top-offsetSideY;
        	int bottom = rect.bottom+offsetSideY;
        	int left = rect.left-offsetSideX;
        	int right = rect.right+offsetSideX;
        	
        	
        	for (TramoCarril tramo:tramos){
        		
        		// Each section gets its own path, so separate sections are never joined.
        		Path path = new Path();
        		Point prev=null;
        		for (GeoPoint geopoint: tramo.getPuntos()){
        			Point point = new Point();
	        		mapview.getProjection().toPixels(geopoint, point);
	        		
	        		// A dropped point breaks the path, so the next kept point starts a new piece
	        		// instead of being joined to the last kept one across the gap.
	        		if (point.x < left || point.x > right){
	        			prev = null;
	        			continue;
	        		}
	        		if (point.y < top || point.y > bottom){
	        			prev = null;
	        			continue;
	        		}
	        		
	        		if (prev != null)
	        			path.lineTo(point.x,  point.y);
	        		else
	        			path.moveTo(point.x, point.y);
	        		
	        		prev = point;
        		}
        		
            	canvas.drawPath( path, mPaint);
        	}
        
        }
    }

}
