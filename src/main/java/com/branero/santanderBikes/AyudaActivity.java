/*
 * A help dialog that pages through three layouts inside one container, with back and forward image
 * buttons and a finish button. onCreate finds the buttons, wires their clicks, sets the window
 * width, and then shows page 0. Each click moves vistaActual within 0 to nVistas-1 and redraws
 * through muestraVista. On the last page a checkbox can write a shared-preferences flag, which
 * mostrarAyudaInicio reads to decide whether help should show at start.
 */
package com.branero.santanderBikes;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class AyudaActivity extends Dialog {
	private int vistaActual = 0;
	/**
	 * Must equal the number of cases in muestraVista's switch, because the pages run from 0 to
	 * nVistas-1.
	 */
	private int nVistas = 3;
	/**
	 * When false, the checkbox on the last page is hidden and the stored preference is left alone.
	 */
	private boolean mostrarNoVolverAMostrar;
	private ImageButton bAtras,bAlante;
	private Button bTerminar;
	private static final String MOSTRAR_AYUDA_INICIAL="MostrarAyudaInicial";
	
	
	public AyudaActivity(Context context, boolean mostrarBotonNoVolverAMostrar) {
		super(context);
		this.mostrarNoVolverAMostrar = mostrarBotonNoVolverAMostrar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);
		bAtras = (ImageButton) findViewById(R.id.bAtras);
		bAlante = (ImageButton) findViewById(R.id.bAdelante);
		bTerminar = (Button) findViewById(R.id.bTerminar);
		bAtras.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page moves only while above 0, but the dialog is redrawn on every click.
				if(vistaActual >0)
					vistaActual--;
				muestraVista();
			}
		});
		
		bAlante.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vistaActual < nVistas -1)
					vistaActual++;
				muestraVista();
			}
		});
		
		bTerminar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Worked example: on a 720 px wide screen, a maximum dimension of 800 px gives
		// MATCH_PARENT, and a maximum of 600 px with a smaller minimum gives a width of 600 px.
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		//si el dialogo no cabe en el ancho de pantalla se maximiza
		//si no se usa el ancho maximo del dialogo
		float minimoDialogo = getContext().getResources().getDimensionPixelSize(R.dimen.minimoDialogo),
		maximoDialogo = getContext().getResources().getDimensionPixelSize(R.dimen.maximoDialogo);
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics(); 
	
		if(minimoDialogo>metrics.widthPixels || maximoDialogo> metrics.widthPixels){
	    	params.width = WindowManager.LayoutParams.MATCH_PARENT;
		}else{
	    	params.width = (int) maximoDialogo;
		}
		// The cast holds because a window's attributes are WindowManager.LayoutParams.
		getWindow().setAttributes((WindowManager.LayoutParams) params);
		setTitle(getContext().getResources().getString(R.string.ayuda));
		// Has to run after the three buttons are found, because muestraVista sets their
		// visibility.
		muestraVista();
	}
	
	/**
	 * With nVistas at 3, page 0 hides the back button, page 1 shows back and forward, and page 2
	 * swaps forward for the finish button. The container's content is then replaced with that
	 * page's layout.
	 */
	private void muestraVista() {
		if(vistaActual == 0){
			bAtras.setVisibility(View.INVISIBLE);
			bAlante.setVisibility(View.VISIBLE);
			bTerminar.setVisibility(View.GONE);
		}else if(vistaActual == nVistas -1){
			bAtras.setVisibility(View.VISIBLE);
			bAlante.setVisibility(View.GONE);
			bTerminar.setVisibility(View.VISIBLE);
		}else{
			bAtras.setVisibility(View.VISIBLE);
			bAlante.setVisibility(View.VISIBLE);
			bTerminar.setVisibility(View.GONE);
		}
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.contenedorVista);
		// Clears the previous page so the container holds only one page at a time.
		ll.removeAllViews();
		View v=null;
		switch(vistaActual){
		case 0: 
			v = View.inflate(getContext(), R.layout.ayuda_selector, null);
			ll.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case 1:  
			v = View.inflate(getContext(), R.layout.ayuda_colores, null);
			ll.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case 2: 
			v = View.inflate(getContext(), R.layout.ayuda_final, null);
			ll.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			// Looked up after the page is added, so the checkbox has to come from the ayuda_final
			// layout.
			CheckBox cb = (CheckBox) findViewById(R.id.checkBoxNoRepetir);
			if(!this.mostrarNoVolverAMostrar){
				cb.setVisibility(View.GONE);
				break;
			}
			// Once the flag is already false, the checkbox stays hidden, so this page never sets
			// it back to true.
			if(!mostrarAyudaInicio(getContext())){
				cb.setVisibility(View.GONE);
				break;
			}
			
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking stores false and unticking stores true. commit writes the change
					// before returning.
					if(isChecked){
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());	
						SharedPreferences.Editor ed = prefs.edit();
						ed.putBoolean(MOSTRAR_AYUDA_INICIAL, false);
						ed.commit();
					}else{	
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
						SharedPreferences.Editor ed = prefs.edit();
						ed.putBoolean(MOSTRAR_AYUDA_INICIAL, true);
						ed.commit();
					}
				}
			});
			break;
		}
	}

	/**
	 * Returns true when the key has never been written, so help shows until the user ticks the
	 * checkbox.
	 */
	public static  boolean mostrarAyudaInicio(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(MOSTRAR_AYUDA_INICIAL, true);
	}
}
