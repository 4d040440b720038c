/*
 * Draws bike station markers on an osmdroid map, choosing each station's icon from its score and
 * favourite flag and labelling it with a count. Each draw call loads the static bitmaps once
 * through init, picks one of three icon sizes from the zoom level by copying that size's set into
 * the shared icon_actual fields, reads from MapActivity.markerManager whether the data is stale,
 * and then hands over to the superclass, which calls onDrawItem for each station. onDrawItem and
 * hitTest read the sizes that draw last set, so a draw must come before them. The mode and the
 * favourites-only filter decide what is shown and what can be tapped.
 */
package com.branero.santanderBikes.cosasMapa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.branero.santanderBikes.ApplicationContextProvider;
import com.branero.santanderBikes.MapActivity;
import com.branero.santanderBikes.R;
import com.branero.santanderBikes.data.Station;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.safecanvas.ISafeCanvas;
import org.osmdroid.views.safecanvas.SafePaint;

public class EstacionOverlay extends ItemizedIconOverlay<Station>{
	
	/**
	 * ANDANDO shows available bikes and colours by the walking score; ENBICI shows free spots and
	 * colours by the cycling score.
	 */
	public enum Modo {
		ANDANDO,
		ENBICI
	};

	private final String DEBUG_TAG = "MyEstacionOverlay";
	
	/**
	 * Static, so the bitmaps are decoded once per process and shared by every instance; only init
	 * sets it.
	 */
	private static boolean dataLoaded = false;
	
	/**
	 * Fifteen plain icons: three sizes times five states, where incorrecto is the grey icon used
	 * for unknown or stale data.
	 */
	static Bitmap icon_normal_bueno;
	static Bitmap icon_normal_malo;
	static Bitmap icon_normal_muymalo;
	static Bitmap icon_normal_muybueno;
	static Bitmap icon_normal_incorrecto;
	static Bitmap icon_mini_bueno;
	static Bitmap icon_mini_malo;
	static Bitmap icon_mini_muymalo;
	static Bitmap icon_mini_muybueno;
	static Bitmap icon_mini_incorrecto;
	static Bitmap icon_micro_bueno;
	static Bitmap icon_micro_malo;
	static Bitmap icon_micro_muymalo;
	static Bitmap icon_micro_muybueno;
	static Bitmap icon_micro_incorrecto;
    
	/**
	 * Favourite versions of the same fifteen icons, in the same size and state layout.
	 */
	static Bitmap icon_normalFav_bueno;
	static Bitmap icon_normalFav_malo;
	static Bitmap icon_normalFav_muymalo;
	static Bitmap icon_normalFav_muybueno;
	static Bitmap icon_normalFav_incorrecto;
	static Bitmap icon_miniFav_bueno;
	static Bitmap icon_miniFav_malo;
	static Bitmap icon_miniFav_muymalo;
	static Bitmap icon_miniFav_muybueno;
	static Bitmap icon_miniFav_incorrecto;
	static Bitmap icon_microFav_bueno;
	static Bitmap icon_microFav_malo;
	static Bitmap icon_microFav_muymalo;
	static Bitmap icon_microFav_muybueno;
	static Bitmap icon_microFav_incorrecto;
    
    /**
     * Half width and full height for each size, measured from that size's bueno icon and used for
     * all five states of that size.
     */
    private static int iconW2_mini;
    private static int iconH_mini;
    private static int iconW2_normal;
    private static int iconH_normal;
    private static int iconW2_micro;
    private static int iconH_micro;
    
    /**
     * Size chosen by the most recent draw; before any draw these are zero.
     */
    private static int actualIconW2;
    private static int actualIconH;
    private static float textSizeMini;
    private static float textSizeNormal;
    
    /**
     * One paint is shared by all instances, and draw resets its text size on every frame.
     */
    private static SafePaint textPaint;
    /**
     * Bounds of "99" at each text size; only their height is used, to centre the label vertically.
     */
    private static Rect textRectNormal;
    private static Rect textRectMini;
    private static Rect textRectActual;
    
    boolean datosObsoletos = false;
    private boolean soloFavoritos = false;
	private boolean dibujaTexto = false;
	Modo modoActual = Modo.ANDANDO;
    
    
    /**
     * Needs ApplicationContextProvider to already hold a context, because every bitmap is decoded
     * from its resources.
     */
    private static void init(){
    	
    	icon_normal_incorrecto = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_gris);
    	icon_normalFav_incorrecto = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_gris_fav);
    	icon_normal_muybueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_verde);
    	icon_normalFav_muybueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_verde_fav);
    	icon_normal_bueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_amarillo); 
    	icon_normalFav_bueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_amarillo_fav);
    	icon_normal_malo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_rojo); 
    	icon_normalFav_malo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_rojo_fav);
    	icon_normal_muymalo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_negro); 
    	icon_normalFav_muymalo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_negro_fav);
    	
    	iconW2_normal = icon_normal_bueno.getWidth()/2;
    	iconH_normal = icon_normal_bueno.getHeight();
    
    	icon_mini_incorrecto = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_gris);
    	icon_miniFav_incorrecto = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_gris_fav);
    	icon_mini_muybueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_verde);
    	icon_miniFav_muybueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_verde_fav);
    	icon_mini_bueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_amarillo); 
    	icon_miniFav_bueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_amarillo_fav);
    	icon_mini_malo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_rojo); 
    	icon_miniFav_malo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_rojo_fav);
    	icon_mini_muymalo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_negro); 
    	icon_miniFav_muymalo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.mini_marker_negro_fav);
    	
    	iconW2_mini = icon_mini_bueno.getWidth()/2;
    	iconH_mini = icon_mini_bueno.getHeight();
    	
    	icon_micro_incorrecto = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_gris);
    	icon_microFav_incorrecto = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_gris_fav);
    	icon_micro_muybueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_verde);
    	icon_microFav_muybueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_verde_fav);
    	icon_micro_bueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_amarillo); 
    	icon_microFav_bueno = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_amarillo_fav);
    	icon_micro_malo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_rojo); 
    	icon_microFav_malo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_rojo_fav);
    	icon_micro_muymalo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_negro); 
    	icon_microFav_muymalo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.micro_marker_negro_fav);
    	
    	iconW2_micro = icon_micro_bueno.getWidth()/2;
    	iconH_micro = icon_micro_bueno.getHeight();
    	
    	// Text size is 60% of the full icon width; for example, a 40 px wide icon gives iconW2 =
    	// 20, so the size is 20*2*0.6 = 24.0. The micro size gets no text size because its labels
    	// are never drawn.
    	textSizeMini = (float) (iconW2_mini*2*0.6);
    	textSizeNormal = (float) (iconW2_normal*2*0.6);
    	
    	textPaint = new SafePaint();
    	textPaint.setTextAlign(Paint.Align.CENTER);
    	textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    	textPaint.setColor(Color.WHITE);
    	textPaint.setTextSize(textSizeNormal);
    	
    	
    	textRectNormal = new Rect();
		textRectMini = new Rect();
		// Normal is measured first and mini second, which leaves the paint at the mini size; this
		// is harmless because draw sets the size before drawing.
		textPaint.getTextBounds("99", 0, 2, textRectNormal);
		textPaint.setTextSize(textSizeMini);
		textPaint.getTextBounds("99", 0, 2, textRectMini);
    	
    	// Set last, so if decoding throws, the flag stays false and the next draw runs init again.
    	dataLoaded = true;
    }
	
	public EstacionOverlay(Context pContext,
			List<Station> pList,
			ItemizedIconOverlay.OnItemGestureListener<Station> pOnItemGestureListener) {
		super(pContext, pList, pOnItemGestureListener);
	}
	
	@Override
	protected void onDrawItem(Canvas canvas, Station item, Point point) {
		
		
		// With soloFavoritos on, a non-favourite station is skipped completely, and hitTest skips
		// it too.
		if (!soloFavoritos || item.isFavorita()){
			
			// These defaults stay in place when the data is stale, so the station shows "??" on a
			// grey icon.
			String texto = "??";
			Bitmap icon= icon_actual_incorrecto;
			
			// Fresh data: the label and the score both follow the current mode.
			if (!datosObsoletos){
				if (modoActual == Modo.ANDANDO){
					texto=item.getAvailableBikesString();
					if (item.isFavorita())
						icon=getBitmapPuntuadoFavorito(item.getPuntuacionAndando());
					else
						icon=getBitmapPuntuado(item.getPuntuacionAndando());
				}else{//modo enbici
					texto=item.getFreeSpotsString();
					if (item.isFavorita())
						icon=getBitmapPuntuadoFavorito(item.getPuntuacionEnBici());
					else
						icon=getBitmapPuntuado(item.getPuntuacionEnBici());
				}
			}else{
				// Stale data ignores the score and uses the grey icon, keeping the favourite
				// variant.
				if (item.isFavorita()){
					icon=icon_actualFav_incorrecto;
				}else{
					icon=icon_actual_incorrecto;
				}
			}
			
			// The icon's bottom centre sits on the station point. The canvas is osmdroid's safe
			// canvas, which hands on to the map only its own calls (doubles and SafePaint).
			((ISafeCanvas) canvas).drawBitmap(icon, point.x - actualIconW2, point.y - actualIconH, null);
			// Only the normal and mini sizes draw text. The baseline sits at point.y - H + W2 +
			// textHeight/2, which centres the text half an icon width below the icon's top. For
			// example, H = 50, W2 = 20 and a text height of 16 put the baseline 22 px above the
			// point.
			if (dibujaTexto){
				((ISafeCanvas) canvas).drawText(texto, point.x, point.y-actualIconH+actualIconW2+textRectActual.height()/2, textPaint);
			}

			
		}
		
	}
	
	/**
	 * Maps a score to the plain icon of the size picked by the last draw.
	 */
	private Bitmap getBitmapPuntuado(Station.Puntuacion puntuacion){
		Bitmap ret = null;
		switch (puntuacion){
			case muyMalo: ret = icon_actual_muyMalo; break;
			case malo:    ret = icon_actual_malo;    break;
			case bueno:   ret = icon_actual_bueno;   break;
			case muyBueno:ret = icon_actual_muyBueno;break;
			case noDisponible: ret = icon_actual_incorrecto;break;
		}
		return ret;
	}
	/**
	 * Same mapping as getBitmapPuntuado, but using the favourite icons.
	 */
	private Bitmap getBitmapPuntuadoFavorito(Station.Puntuacion puntuacion){
		Bitmap ret = null;
		switch (puntuacion){
		case muyMalo: ret = icon_actualFav_muyMalo; break;
		case malo:    ret = icon_actualFav_malo;    break;
		case bueno:   ret = icon_actualFav_bueno;   break;
		case muyBueno:ret = icon_actualFav_muyBueno;break;
		case noDisponible: ret = icon_actualFav_incorrecto;break;
		}
		return ret;
	}
	
	/**
	 * Current-size icon set, copied in by draw and read by onDrawItem and the two score mappers.
	 */
	static Bitmap icon_actual_muyMalo;
	static Bitmap icon_actualFav_muyMalo;
	static Bitmap icon_actual_malo;
	static Bitmap icon_actualFav_malo;
	static Bitmap icon_actual_bueno;
	static Bitmap icon_actualFav_bueno;
	static Bitmap icon_actual_muyBueno;
	static Bitmap icon_actualFav_muyBueno;
	static Bitmap icon_actual_incorrecto;
	static Bitmap icon_actualFav_incorrecto;
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		// Loading waits until the first draw, so the resources are read only when the map actually
		// draws.
		if (!dataLoaded)
			init();
		
		// Zoom above 14 uses the normal size, above 12 up to 14 uses mini, above 9 up to 12 uses
		// micro, and 9 or below draws nothing.
		if (mapView.getZoomLevel()>14){//NORMAL
			dibujaTexto = true;
			actualIconW2 = iconW2_normal;
			actualIconH = iconH_normal;
			textPaint.setTextSize(textSizeNormal);
			textRectActual = textRectNormal;
			icon_actual_incorrecto = icon_normal_incorrecto;
			icon_actualFav_incorrecto = icon_normalFav_incorrecto;
			icon_actual_muyBueno = icon_normal_muybueno;
			icon_actualFav_muyBueno = icon_normalFav_muybueno;
			icon_actual_bueno = icon_normal_bueno;
			icon_actualFav_bueno = icon_normalFav_bueno;
			icon_actual_malo = icon_normal_malo;
			icon_actualFav_malo = icon_normalFav_malo;
			icon_actual_muyMalo = icon_normal_muymalo;
			icon_actualFav_muyMalo = icon_normalFav_muymalo;
		
		}else if (mapView.getZoomLevel()>12){//MINI
				dibujaTexto = true;
				actualIconW2 = iconW2_mini;
				actualIconH = iconH_mini;
				textPaint.setTextSize(textSizeMini);
				textRectActual = textRectMini;
				icon_actual_incorrecto = icon_mini_incorrecto;
				icon_actualFav_incorrecto = icon_miniFav_incorrecto;
				icon_actual_muyBueno = icon_mini_muybueno;
				icon_actualFav_muyBueno = icon_miniFav_muybueno;
				icon_actual_bueno = icon_mini_bueno;
				icon_actualFav_bueno = icon_miniFav_bueno;
				icon_actual_malo = icon_mini_malo;
				icon_actualFav_malo = icon_miniFav_malo;
				icon_actual_muyMalo = icon_mini_muymalo;
				icon_actualFav_muyMalo = icon_miniFav_muymalo;
			
		}else if (mapView.getZoomLevel()>9){//MICRO
			dibujaTexto = false;
			actualIconW2 = iconW2_micro;
			actualIconH = iconH_micro;
			// The micro size leaves textRectActual as it was; it is not read here because
			// dibujaTexto is false.
			textPaint.setTextSize(0);
			icon_actual_incorrecto = icon_micro_incorrecto;
			icon_actualFav_incorrecto = icon_microFav_incorrecto;
			icon_actual_muyBueno = icon_micro_muybueno;
			icon_actualFav_muyBueno = icon_microFav_muybueno;
			icon_actual_bueno = icon_micro_bueno;
			icon_actualFav_bueno = icon_microFav_bueno;
			icon_actual_malo = icon_micro_malo;
			icon_actualFav_malo = icon_microFav_malo;
			icon_actual_muyMalo = icon_micro_muymalo;
			icon_actualFav_muyMalo = icon_microFav_muymalo;
			
		}else
			return;
		// Checked on every frame, so icons turn grey as soon as the marker manager reports the
		// data as stale.
		if (MapActivity.markerManager.datosObsoletos()){
			datosObsoletos = true;
		}else{
			datosObsoletos = false;
		}
		
		super.draw(canvas, mapView, shadow);
		
		
	}
	
	@Override
	protected boolean hitTest(Station item, Drawable marker, int hitX, int hitY) {
		if (isEnabled() && (!soloFavoritos || item.isFavorita())){
			// Hit coordinates are taken as offsets from the station point. The box is twice the
			// icon's width on each side and reaches two icon heights above the point; for example,
			// W2 = 20 and H = 50 accept x from -40 to 40 and y from -100 to 0. The marker drawable
			// is ignored.
			Rect bounds=new Rect(-actualIconW2*2, -actualIconH*2, actualIconW2*2, 0);
			return bounds.contains(hitX, hitY);
		}
		// A disabled overlay or a hidden non-favourite never counts as hit.
		return false;
	}

	/**
	 * The new filter applies from the next draw; no redraw is requested here.
	 */
	public void setSoloFavoritos(boolean soloFavoritos){
		this.soloFavoritos=soloFavoritos;
	}
	/**
	 * The new mode takes effect only on the next draw, where it changes both the label and the
	 * score used for the icon.
	 */
	public void setModoActual(Modo modoActual){
		this.modoActual=modoActual;
	}

	
	
}
