/*
 * A dialog that asks the user to update the app, plus a static check that decides when to show it.
 * The dialog sizes itself to the screen, closes on the later button, and on the update button
 * opens the store URL taken from resources. mostrarAlerta returns true on the first call made on
 * or after a fixed date, and after that once every ten calls, using a countdown kept in shared
 * preferences.
 */
package com.branero.santanderBikes.vistas;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.branero.santanderBikes.R;

import java.util.Date;

public class DialogoAlertaActualizacion extends Dialog {

	public static final String DEBUG_TAG="DialogoAlertaActualizacion";
	protected static final String MOSTRAR_ALERTA_INICIAL = "alertaActualizacion";
	private static final int NUMERO_APERTURAS_ALERTA = 10;
	
	
	public DialogoAlertaActualizacion(Context context) {
		super(context);
		setContentView(R.layout.dialogo_alerta_actualizar);

	    WindowManager.LayoutParams params = this.getWindow().getAttributes();
	    float minimoDialogo=getContext().getResources().getDimensionPixelSize(R.dimen.minimoDialogo);
	    float maximoDialogo=getContext().getResources().getDimensionPixelSize(R.dimen.maximoDialogo);
	    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
	    // Fills the screen width when either dimension is wider than the screen, otherwise uses
	    // the maximum; e.g. a 600 px maximum on a 480 px screen gives MATCH_PARENT.
	    if(minimoDialogo>metrics.widthPixels || maximoDialogo>metrics.widthPixels){
	    	params.width = WindowManager.LayoutParams.MATCH_PARENT;
	    }else params.width = (int) maximoDialogo;
	    this.getWindow().setAttributes(params);
		
		setTitle(getContext().getResources().getString(R.string.tituloActualizacion));
		Button b=(Button)findViewById(R.id.dialogoMasTarde);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button b1=(Button)findViewById(R.id.dialogoActualizar);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String marketUrl=getContext().getString(R.string.marketURL);
				intent.setData(Uri.parse(marketUrl));
				// If no installed app handles market: URIs, the click only closes the dialog.
				try{
					getContext().startActivity(intent);
				}catch(ActivityNotFoundException e){
				}
			}
		});
	}

	public static boolean mostrarAlerta(Context context){
		Date d=new Date();
		// Deprecated constructor: the year is counted from 1900 and the month starts at zero.
		Date fechaActualizacion=new Date(113, 5, 15);
		if(d.compareTo(fechaActualizacion)>=0){
		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
			int contador=prefs.getInt(MOSTRAR_ALERTA_INICIAL, 0);
			boolean msgLanzado=false;
			// Countdown trace: a stored 0, or no value, shows the alert and stores 9; the next
			// nine calls store 8 down to 0 without showing; the tenth call shows it again.
			if(contador==0){
				msgLanzado=true;
				contador=NUMERO_APERTURAS_ALERTA;
			}
			contador--;				
			
		
			SharedPreferences.Editor ed=prefs.edit();
			ed.putInt(MOSTRAR_ALERTA_INICIAL, contador);
			ed.commit();	
			return  msgLanzado;		
		}
		return false;
	}
}
