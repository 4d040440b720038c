/*
 * Popup panel that shows one Station's name, its bike and free-spot counts, and a favourite
 * toggle. setCurrentStation fills the views, and when the shared marker manager reports stale data
 * it shows placeholder text instead of the counts. Both touch hooks stop the parent from
 * intercepting gestures and consume them, so touches on the panel do not reach the parent.
 */
package com.branero.santanderBikes.vistas;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branero.santanderBikes.MapActivity;
import com.branero.santanderBikes.R;
import com.branero.santanderBikes.data.Station;

public class Ballon extends LinearLayout implements View.OnTouchListener {

	TextView avaliable;
	TextView free;
	Station current;
	ImageButton bFavoritos;
	TextView titulo;
	
	public Ballon(final Context context) {
		super(context);
		setClickable(true);
		setOnTouchListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		View v= View.inflate(context, R.layout.ballon, null);		
		// Tints the inflated background with the main mask colour; MULTIPLY keeps the drawable's
		// own shading under the tint.
		v.getBackground().setColorFilter(getResources().getColor(R.color.mascaraPrincipal),PorterDuff.Mode.MULTIPLY);
		addView(v,params);		
		
		// These lookups find the views because the inflated layout has just been added as a child
		// of this panel.
		titulo=(TextView) findViewById(R.id.TituloGlobo);
		avaliable=(TextView) findViewById(R.id.NumberAvaliable);	
		free=(TextView) findViewById(R.id.NumberFree);
		bFavoritos=(ImageButton)findViewById(R.id.imageButtonFavoritos);
		bFavoritos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean estado=false;
				// Reads the flag back after setting it, so the icon shows what the station
				// actually stored; with no station set yet, the icon shows not-favourite.
				if(current!=null){
					estado=current.isFavorita();
					current.setFavorita(!estado);
					estado=current.isFavorita();
				}
				FijarFavorito(estado);
			}
		});		
		
	}
	
	private void FijarFavorito(boolean estado){
		
		if(estado){
			bFavoritos.setImageDrawable(getContext().getResources().getDrawable(R.drawable.fav));
		}else{
			bFavoritos.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_fav));
		}
	}
	
	public void setAvaliable(String text) {
		avaliable.setText(text+" "+getResources().getString(R.string.bicis));
	}

	public void setFree(String text) {
		free.setText(text+" "+getResources().getString(R.string.Huecos));
	}

	/**
	 * The station must not be null, because its name is read straight away.
	 */
	public void setCurrentStation(Station s) {
		current=s;
		titulo.setText(current.getStationName());
		FijarFavorito(current.isFavorita());
		if (MapActivity.markerManager.datosObsoletos()){
			setAvaliable("\ufffd?\ufffd?");
			setFree("\ufffd?\ufffd?");
		}
		else{
			setAvaliable(current.getAvailableBikes()+"");
			setFree(current.getFreeSpots()+"");
		}		
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev){
		getParent().requestDisallowInterceptTouchEvent(true);
	    return true;
	}



	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		getParent().requestDisallowInterceptTouchEvent(true);
	    return true;
	}

	
}
