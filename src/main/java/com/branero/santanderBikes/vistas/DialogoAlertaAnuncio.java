/*
 * A dialog advertising another app, shown for one contract only, until the user opts out. It sizes
 * itself in the same way as the update alert, closes on accept, and on download opens a store
 * page. The checkbox writes the inverse of its state into the alertaAnuncio preference, which
 * mostrarAlerta reads with a default of true.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.branero.santanderBikes.R;
import com.branero.santanderBikes.data.CarrilesData;
import com.branero.santanderBikes.jcdCaux.JcdCauxConnector;

public class DialogoAlertaAnuncio extends Dialog {

	public static final String DEBUG_TAG="DialogoAlertaInicial";
	/**
	 * This preference key differs from the one the update dialog stores under a constant of the
	 * same name, so the two alerts keep separate state.
	 */
	protected static final String MOSTRAR_ALERTA_INICIAL = "alertaAnuncio";
	
	public DialogoAlertaAnuncio(Context context) {
		super(context);
		setContentView(R.layout.dialogo_alerta_anuncio);

	    WindowManager.LayoutParams params = this.getWindow().getAttributes();
	    float minimoDialogo=getContext().getResources().getDimensionPixelSize(R.dimen.minimoDialogo);
	    float maximoDialogo=getContext().getResources().getDimensionPixelSize(R.dimen.maximoDialogo);
	    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
	    // Same sizing rule as the update dialog: if either dimension is wider than the screen, the
	    // dialog fills the width; otherwise it uses the fixed maximum.
	    if(minimoDialogo>metrics.widthPixels || maximoDialogo>metrics.widthPixels){
	    	params.width = WindowManager.LayoutParams.MATCH_PARENT;
	    }else params.width = (int) maximoDialogo;
	    this.getWindow().setAttributes(params);
		
		setTitle(getContext().getResources().getString(R.string.tituloAnuncio));
		CheckBox noVolver=(CheckBox)findViewById(R.id.checkBoxNoRepetir);
		Button b=(Button)findViewById(R.id.dialogo_aceptar);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button bDescargar=(Button)findViewById(R.id.dialogoDescargar);
		bDescargar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// If no installed app handles market: URIs, the click only closes the dialog.
				intent.setData(Uri.parse("market://details?id=com.branero.metroapp"));
				try{
					getContext().startActivity(intent);
				}catch(ActivityNotFoundException e){
				}
			}
		});
		// Checking stores false and unchecking stores true, so unticking before closing undoes the
		// opt-out; commit writes synchronously each time the box changes.
		noVolver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					SharedPreferences.Editor ed=prefs.edit();
					ed.putBoolean(MOSTRAR_ALERTA_INICIAL, false);
					ed.commit();
				}else{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					SharedPreferences.Editor ed=prefs.edit();
					ed.putBoolean(MOSTRAR_ALERTA_INICIAL, true);
					ed.commit();
				}				
			}
		});
	}

	public static boolean mostrarAlerta(Context context){
		// Any contract other than Valence, including null, returns false without reading
		// preferences.
		if(CarrilesData.getInstance().contract!=JcdCauxConnector.Contract.Valence) return false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key means the user never opted out, so the dialog is shown.
		return prefs.getBoolean(MOSTRAR_ALERTA_INICIAL, true);
	}
}
