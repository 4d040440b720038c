/*
 * Draws progress as a bicycle: a frame bitmap scaled into a band of the view, and two circular
 * arcs over the wheels whose sweep grows with progress.
 */
package com.branero.santanderBikes.vistas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.branero.santanderBikes.R;

public class ProgressBarTuneada extends ProgressBar {
	
	String DEBUG_TAG="ProgressBar_EsferaMetro";
	Bitmap bCuadro;
	Bitmap bGuardabarros;
	Rect full;
	
	RectF ruedaT;
	RectF ruedaD;
	Paint p;
	private final int anguloI=0;
	
	public ProgressBarTuneada(Context context, AttributeSet attrs) {
		super(context, attrs);
		bCuadro=BitmapFactory.decodeResource(getResources(), R.drawable.cuadro);
		
		
		full=new Rect();
		ruedaD=new RectF();
		ruedaT=new RectF();
		p=new Paint();
		p.setColor(Color.WHITE);
		p.setStrokeWidth(8);
		p.setStyle(Paint.Style.STROKE);
		
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int ancho=getWidth();
		int alto=getHeight();
		
		// Fraction of the maximum; progress 50 of 100 gives 0.5, so each arc sweeps 180°.
		float progreso=(float)getProgress()/getMax();
		float offset=alto*0.671f*0.5f;
		float anguloF=360f*progreso;
		
		//con estos datos puedo dibujar las ruedas
		int radio=(int)(ancho*0.16);
		int alturaEje=(int) (alto*0.671*0.578 );
		
		// For a 200×100 view: radius 32, offset 33.55, frame drawn from y 33 to 91, axle line at
		// 38 + 33.55 = 71.55.
		full.set(0, (int)offset, ancho, (int) (offset+alto*0.578));
		canvas.drawBitmap(bCuadro, null, full, null);
		
		float posR=0.800f;
		// Each wheel box is a square of side 2×radio on the axle line, centred at 80% of the width
		// (160 px in the example) for one wheel and 18.6% (37.2 px) for the other.
		ruedaT.set(ancho*posR-radio,alturaEje+offset-radio,ancho*posR+radio,alturaEje+offset+radio);
		posR=0.186f;
		ruedaD.set(ancho*posR-radio,alturaEje+offset-radio,ancho*posR+radio,alturaEje+offset+radio);
		// Arcs start at anguloI, 0°, the 3 o'clock position, and sweep clockwise.
		canvas.drawArc(ruedaD,anguloI, anguloF, false, p);
		canvas.drawArc(ruedaT,anguloI, anguloF, false, p);
	}
}
