/*
 * Shows a bike map limited to the loaded data's bounding box, with a switchable lane overlay,
 * station markers run by a static MarkerManager, and the device's location overlay. onCreate sends
 * the user to SplashActivity when CarrilesData is not loaded; otherwise it sets up the map,
 * restores or initialises zoom and centre, and wires the toolbar buttons. Each button flips a
 * state field (estadoCarriles, estadoMarcadores) or a MarkerManager mode, then redraws its own
 * image to match. A Timer and Handler delay the startup dialogs by 3 s, and onSaveInstanceState
 * records whether they were still pending so a recreated activity can show them. The pause, resume
 * and destroy callbacks stop and start location updates and release the timer, dragTimer and
 * markerManager.
 */
package com.branero.santanderBikes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branero.about.AcercaDeActivity;
import com.branero.about.Traductor;
import com.branero.santanderBikes.cosasMapa.CarrilesOverlay;
import com.branero.santanderBikes.cosasMapa.EstacionOverlay;
import com.branero.santanderBikes.cosasMapa.MarkerManager;
import com.branero.santanderBikes.cosasMapa.ZoomLimitMapView;
import com.branero.santanderBikes.data.CarrilesData;
import com.branero.santanderBikes.log.Log;
import com.branero.santanderBikes.vistas.DialogoAlertaActualizacion;
import com.branero.santanderBikes.vistas.DialogoAlertaAnuncio;
import com.branero.santanderBikes.vistas.DragTimer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.MyLocationOverlay;

public class MapActivity extends Activity {

	private static final String DEBUG_TAG = "MapActivity";
	
	public static final String PREFERENCIAS_INICIO="PreferenciasInicio";
	public static final String ANUNCIO_METRO="AnuncioMetro";
	
	/**
	 * Static, so one manager is shared by every instance of this activity and keeps its state,
	 * such as the walking or cycling mode, when the activity is recreated; onCreate builds it only
	 * while it is still null and then hands it the new instance's views.
	 */
	public static MarkerManager markerManager=null;
	
	ZoomLimitMapView mapView;
	CarrilesOverlay carrilesOverlay;
	DragTimer dragTimer;
	MyLocationOverlay myLocationOverlay;
	
	/**
	 * Starts false to match the lane overlay, which onCreate adds in the disabled state.
	 */
	private boolean estadoCarriles=false;
	private enum EstadoMarcadores {TODOS, SOLO_FAVORITOS, NINGUNO};
	private EstadoMarcadores estadoMarcadores=EstadoMarcadores.TODOS;
	private DialogoAlertaAnuncio dialogoAnuncio;
	private AyudaActivity dialogoAyuda;
	private ImageButton bAndando;
	private ImageButton bEnBici;
	private DialogInterface.OnDismissListener dismissAyuda;
	/**
	 * Non-null only from the scheduling of the startup dialogs until the handler fires or
	 * onDestroy cancels it, so its nullness tells whether the dialogs are still pending.
	 */
	private Timer timerDialogos;
	
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  // Zoom and centre are stored as integers; the centre is in E6 microdegrees, so a latitude of
	  // 43.46 degrees is saved as 43460000.
	  savedInstanceState.putInt("mapZoom", mapView.getZoomLevel());
	  savedInstanceState.putInt("lat", mapView.getMapCenter().getLatitudeE6());
	  savedInstanceState.putInt("lon", mapView.getMapCenter().getLongitudeE6());
	  // Records whether the 3 s delay had not yet fired, so onCreate can show the dialogs at once
	  // after recreation.
	  savedInstanceState.putBoolean("dialogosPendientes", timerDialogos != null);
	  super.onSaveInstanceState(savedInstanceState);
	}


	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "On create mapa");

		setContentView(R.layout.map_layout);
		
		// Without loaded data the activity hands over to the splash screen and returns early,
		// leaving mapView, myLocationOverlay and dragTimer null; onPause, onResume and onDestroy
		// check for null because of this.
		if(!CarrilesData.loaded()){
			Log.d(DEBUG_TAG, "datos no cargados");
			Intent intent = new Intent(this,SplashActivity.class);
			startActivity(intent);
			finish();
			return ;
		}

		mapView = (ZoomLimitMapView) findViewById(R.id.mapview);
		CarrilesData currentData=CarrilesData.getInstance();
		BoundingBoxE6 bBox=currentData.boundingBox;
		// When a bounding box is known, it limits the area the map can show.
		if(bBox != null)
			mapView.setBoundingBox(bBox);
		mapView.setBuiltInZoomControls(false);
		mapView.setUseDataConnection(true);
		mapView.setMultiTouchControls(true);
		
		if(savedInstanceState != null){
			super.onRestoreInstanceState(savedInstanceState);
			// These keys are the ones onSaveInstanceState writes; a missing key would read as 0.
			int zoom=savedInstanceState.getInt("mapZoom");
			int lon=savedInstanceState.getInt("lon");
			int lat=savedInstanceState.getInt("lat");
			mapView.getController().setZoom(zoom);
			mapView.getController().setCenter(new GeoPoint(lat,lon));
			// Startup dialogs that were still waiting when the activity was recreated show now.
			if(savedInstanceState.getBoolean("dialogosPendientes"))
				comprobacionDialogos();
		}else{
			mapView.getController().setZoom(CarrilesData.getInstance().initialZoom);
	        mapView.getController().setCenter(CarrilesData.getInstance().initialCenter);
	        
	     // creating a handler object
	        final Handler hand = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	            	// onDestroy clears the timer, so a destroyed activity shows no dialog.
	            	if(timerDialogos != null){
	            		timerDialogos.cancel();
	            		// Cleared before showing the dialogs so that a later onSaveInstanceState
	            		// records nothing pending and a recreation does not show them a second
	            		// time.
	            		timerDialogos = null;
	            		comprobacionDialogos();
	            	}
	            super.handleMessage(msg);
	            }
	         };

	    // Creating an anonymous (inline) class that extends TimerTask
	         TimerTask r = new TimerTask() {
	             @Override
	             public void run() {
	            	 hand.sendEmptyMessage(0);
	             }
	         };

	     // scheduling the task for invocation
	         timerDialogos = new Timer();
	         // The TimerTask runs on the timer's own thread, so it only posts a message; the
	         // Handler, created here on the UI thread, shows the dialogs 3000 ms later. This
	         // branch runs only on a fresh start, so a rotation never shows the startup dialogs
	         // again once they have been shown.
	         timerDialogos.schedule(r, 3000);

		}
		
		dragTimer=(DragTimer) findViewById(R.id.timer);
	    
	    // The lane overlay exists only when lane sections were loaded; it starts disabled and only
	    // the lanes button turns it on.
	    if(CarrilesData.getInstance().tramos != null){
	    	carrilesOverlay=new CarrilesOverlay(this);
	        mapView.getOverlays().add(carrilesOverlay);   
	        carrilesOverlay.setEnabled(false);
	    }
	    	    
	    ImageButton centrar = (ImageButton) findViewById(R.id.centrarMiPosicion);
	    centrar.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// With no location fix a toast is shown. With a bounding box, the map zooms to 15
				// and moves to the fix only when the fix lies inside the box, and shows a toast
				// otherwise. With no box, it moves to the fix at the current zoom.
				GeoPoint location=myLocationOverlay.getMyLocation() ;
				if( location != null){
					if(CarrilesData.getInstance().boundingBox != null){
						if(CarrilesData.getInstance().boundingBox.contains(location)){
							mapView.getController().setZoom(15);
							mapView.getController().animateTo(location);
						}else{
							Toast.makeText(MapActivity.this, R.string.fueraDelMapa, Toast.LENGTH_SHORT).show();
						}
					}else{
						mapView.getController().animateTo(location);
					}
				}else{
					Toast.makeText(MapActivity.this, R.string.gpsNoFijado, Toast.LENGTH_SHORT).show();
				}
					
			}
		});
	    
	    
	    ImageButton carriles = (ImageButton) findViewById(R.id.bMostrarCarriles);
	    // The button is hidden when there is no lane data, so its listener never uses a null
	    // carrilesOverlay.
	    if(CarrilesData.getInstance().tramos != null){
	    	carriles.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					estadoCarriles=!estadoCarriles;
					carrilesOverlay.setEnabled(estadoCarriles);
					// Invalidating forces a redraw so the overlay appears or disappears at once.
					mapView.invalidate();
					if(estadoCarriles)
						((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.carril_bici_activo));
					else
						((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.carril_bici_inactivo));
						
				}
			});
	    }else{
	    	carriles.setVisibility(View.GONE);
	    }
	    
	    
	    
	    ImageButton estaciones = (ImageButton) findViewById(R.id.bEstadoMarcadores);
	    setImagenBotonMarcadores(estaciones);
	    estaciones.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				switch(estadoMarcadores){
				case NINGUNO:
					estadoMarcadores=EstadoMarcadores.TODOS;
					markerManager.stationsEnabled(true);
					markerManager.onlyFavorites(false);
					break;
				case SOLO_FAVORITOS:
					estadoMarcadores=EstadoMarcadores.NINGUNO;
					markerManager.stationsEnabled(false);
					markerManager.onlyFavorites(false);
					break;
				case TODOS:
					estadoMarcadores=EstadoMarcadores.SOLO_FAVORITOS;
					markerManager.stationsEnabled(true);
					markerManager.onlyFavorites(true);
					break;					
				}
				setImagenBotonMarcadores((ImageButton) v);
					
			}
		});
	    
	    //para mostrar el dialogo al acabar la temporada
	    if(CarrilesData.getInstance().estoyFueraDeFechas(new Date())){
	    	// Built outside the savedInstanceState branch, so this out-of-season alert appears on
	    	// every onCreate while today's date falls outside the data's dates, including after a
	    	// rotation.
	    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    	alertDialog.setTitle(getResources().getString(R.string.tituloDialogoFueraPlazo));
	    	alertDialog.setMessage(getResources().getString(R.string.textDialogoFueraPlazo));
	    	alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
	    	      public void onClick(DialogInterface dialog, int which){
	    	    	  alertDialog.dismiss();
	    	      }
	    	   });
	    	alertDialog.show();
	    }
	    
	    bAndando=(ImageButton) findViewById(R.id.modoAndando);
	    bAndando.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The mode is set on the manager and then read back from it, so both buttons are
				// styled from the manager's own state.
				markerManager.setModoActual(EstacionOverlay.Modo.ANDANDO);
				setBotonActivoAndandoBici(bAndando, bEnBici, markerManager.getModoActual());
			}
		});
	    
	    bEnBici=(ImageButton) findViewById(R.id.modoBici);
	    bEnBici.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				markerManager.setModoActual(EstacionOverlay.Modo.ENBICI);
				setBotonActivoAndandoBici(bAndando, bEnBici, markerManager.getModoActual());
			}
		});
		    
	    ImageButton crono=(ImageButton) findViewById(R.id.activarCrono);
	    crono.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The stopwatch logic lives in the DragTimer view; this button only passes the
				// press on.
				dragTimer.timePressed();
			}
		});
	    
	    
	    // The same button is later given to markerManager along with the progress layout.
	    ImageButton actualizar=(ImageButton) findViewById(R.id.bActualizar);
	    actualizar.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				markerManager.refresh();
			}
		});
	    
	    ImageView iv =(ImageView) findViewById(R.id.bannerGga);
	    iv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Opens the link from the string resources in whatever app handles ACTION_VIEW.
				// Any exception from startActivity, such as none being able to open the link, is
				// dropped, so the tap then does nothing.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MapActivity.this.getResources().getString(R.string.ggaUrl)));
				try{
					startActivity(myIntent);
				}catch(Exception e){
					
				}
			}
		});
	    
	    ImageButton ib=(ImageButton) findViewById(R.id.bAyuda);
	    ib.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// Opened on demand with false, while the startup path in comprobacionDialogos
				// passes true.
				dialogoAyuda=new AyudaActivity(MapActivity.this, false);
				dialogoAyuda.show();
			}
		});
	    
	    // The marker manager gets the refresh button together with the progress layout.
	    LinearLayout pBar=(LinearLayout) findViewById(R.id.progresoActualizar);
	    // Runs only the first time; later instances reuse the static manager and keep its mode and
	    // marker state.
	    if(markerManager == null)
	    	 markerManager=new MarkerManager();
	    // The manager outlives the activity, so each onCreate passes it this instance's map,
	    // refresh button and progress layout.
	    markerManager.setMapAndProgress(mapView, actualizar, pBar);
	    // The buttons start from the manager's current mode, which may have been set by an earlier
	    // instance.
	    setBotonActivoAndandoBici(bAndando, bEnBici, markerManager.getModoActual());
	    
	    // GPS
	    myLocationOverlay = new MyLocationOverlay(this, mapView);
	    // Location updates start here and then follow the lifecycle: onPause turns them off and
	    // onResume turns them back on.
	    myLocationOverlay.enableMyLocation();
	    myLocationOverlay.disableCompass();
	    mapView.getOverlays().add(myLocationOverlay);
	    
	    enmascararInterfaz(); //mascaras para oscurecer la interfaz
		
	}

	/**
	 * The first drawable is only an initial value; each of the three enum cases replaces it.
	 */
	private void setImagenBotonMarcadores(ImageButton ib) {
		Drawable d=getResources().getDrawable(R.drawable.marcadores_activos);
		switch(estadoMarcadores){
		case NINGUNO:
			d=getResources().getDrawable(R.drawable.no_marcadores);
			break;
		case SOLO_FAVORITOS:
			d=getResources().getDrawable(R.drawable.solo_favoritos);
			break;
		case TODOS:
			d=getResources().getDrawable(R.drawable.marcadores_activos);
			break;					
		}
		ib.setImageDrawable(d);
	}
	
	/**
	 * In ROTATION_0 the two mode buttons use left and right images; in every other rotation they
	 * use top and bottom ones. The selected mode gets the marked variant tinted with
	 * mascaraPrincipal through MULTIPLY, and the other button gets the plain drawable with no
	 * filter.
	 */
	@SuppressWarnings("deprecation")
	private void setBotonActivoAndandoBici(ImageButton andando,ImageButton bici, EstacionOverlay.Modo modo) {	
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		//Direccion a la que apunta el dispositivo
		int rotation = display.getOrientation();
		Drawable dModoAndando=getResources().getDrawable(R.drawable.sel_botoncentral_sup);
		Drawable dModoEnBici=getResources().getDrawable(R.drawable.sel_botoncentral_inf);
		Drawable dModoAndandoMarc=getResources().getDrawable(R.drawable.sel_botoncentral_sup_marc);
		Drawable dModoEnBiciMarc=getResources().getDrawable(R.drawable.sel_botoncentral_inf_marc);
		
		if(rotation==Surface.ROTATION_0){ //Verticales
			dModoAndando=getResources().getDrawable(R.drawable.sel_botoncentral_izq);
			dModoEnBici=getResources().getDrawable(R.drawable.sel_botoncentral_der);
			dModoAndandoMarc=getResources().getDrawable(R.drawable.sel_botoncentral_izq_marc);
			dModoEnBiciMarc=getResources().getDrawable(R.drawable.sel_botoncentral_der_marc);
		}
		
		switch(modo){
		case ENBICI:
			andando.setBackgroundDrawable(dModoAndando);							
			bici.setBackgroundDrawable(dModoEnBiciMarc);
			bici.getBackground().setColorFilter(getResources().getColor(R.color.mascaraPrincipal), PorterDuff.Mode.MULTIPLY);
			
			break;
		case ANDANDO:
			andando.setBackgroundDrawable(dModoAndandoMarc);
			andando.getBackground().setColorFilter(getResources().getColor(R.color.mascaraPrincipal), PorterDuff.Mode.MULTIPLY);
			bici.setBackgroundDrawable(dModoEnBici);			
			break;
		}
	}

	@Override
	protected void onPause() {
		Log.d(DEBUG_TAG, "onPause Mapa");
		// Null when onCreate returned early to the splash screen.
		if(myLocationOverlay != null)
			myLocationOverlay.disableMyLocation();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d(DEBUG_TAG, "onResume Mapa");
		if(myLocationOverlay != null)
			myLocationOverlay.enableMyLocation();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling also ends the timer thread, and the cleared field makes any handler message
		// already queued do nothing.
		if(timerDialogos != null){
			timerDialogos.cancel();
			timerDialogos = null;
		}
		if(dragTimer != null)
			dragTimer.onDestroy();
		if(markerManager != null)
			markerManager.onDestroy();
		super.onDestroy();
	}
		
	/**
	 * Anula el metodo por defecto para que si hay un globo abierto, el boton
	 * lo cierre
	 */
	@TargetApi(5)
	@Override
	public void onBackPressed() {
		// With a station balloon open, Back closes it and stays on the map; otherwise the default
		// behaviour finishes the activity.
		if(markerManager.canCloseBallon())
			markerManager.closeBallon();
		else
			super.onBackPressed();
	}
	
	/**
	 *Se crea el menu para que este pueda ser mostrado
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 *Operaciones a realizar cuando se presiona uno de los items del menu
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	
	     switch(item.getItemId()) {
	        
	        case R.id.about:
	        	// The about screen's static data is prepared only once and reused on later
	        	// openings.
	        	if(!AcercaDeActivity.preparado()){
	        		ArrayList<Traductor> traductores=new ArrayList<Traductor>();
					traductores.add(new Traductor("Sample Studio", "http://www.sample-studio.example","translate@sample-studio.example",Traductor.SPANISH));
					traductores.add(new Traductor("Sample Studio", "http://www.sample-studio.example","translate@sample-studio.example",Traductor.ENGLISH));
					AcercaDeActivity.prepara(traductores, getResources().getString(R.string.descripcion), getResources().getDrawable(R.drawable.ic_launcher),getResources().getString(R.string.marketURL), getResources().getString(R.string.shareURL));     		
	        	}
	        	 Intent i=new Intent(this, AcercaDeActivity.class);
					  startActivity(i);
					  break;
					  
	        
	      default:
	         
	         // Items not handled here go to the superclass; handled items break out of the switch
	         // and reach return true.
	         return super.onOptionsItemSelected(item);
	      }
	      
	      // Consumir el evento porque es el último evento en callback.
	      return true;
	   }

	 /**
	  * Lanza los dialogos de ayuda y de anuncio si corresponde mostrarlos.
	  */
	private void comprobacionDialogos(){
		
		 // Kept in a field and attached to the startup help dialog: when help closes, the
		 // announcement appears if it is due.
		 dismissAyuda = new DialogInterface.OnDismissListener() {
		      public void onDismiss(DialogInterface dialog) {
		    	  //mostramos el dialogo del anuncio
		    	  if(DialogoAlertaAnuncio.mostrarAlerta(MapActivity.this)){
		    		  dialogoAnuncio=new DialogoAlertaAnuncio(MapActivity.this);
		    		  dialogoAnuncio.show();
		    	  }
		    		  
		      }
		    };
		    
		    DialogInterface.OnDismissListener accionAnuncio = new DialogInterface.OnDismissListener() {
			      public void onDismiss(DialogInterface dialog) {
			    	  //mostramos el dialogo de ayuda
			    	  if(AyudaActivity.mostrarAyudaInicio(MapActivity.this)){
			    		  dialogoAyuda=new AyudaActivity(MapActivity.this, true);
			    		  dialogoAyuda.show();
				    	  dialogoAyuda.setOnDismissListener(dismissAyuda);
			    	  }
			      }
			    };
			    
			    
		    // Help takes precedence. When both are due, the announcement appears only after help
		    // is dismissed, through dismissAyuda; when help is not due, the announcement is shown
		    // straight away, and when neither is due, the update alert may be.
		    if(AyudaActivity.mostrarAyudaInicio(MapActivity.this)){
		    	dialogoAyuda=new AyudaActivity(MapActivity.this, true);
	    		dialogoAyuda.show();
		    	dialogoAyuda.setOnDismissListener(dismissAyuda);
		    }else if(DialogoAlertaAnuncio.mostrarAlerta(this)){
	    		 dialogoAnuncio=new DialogoAlertaAnuncio(this);
	    		 dialogoAnuncio.show();
	    	  }else if(DialogoAlertaActualizacion.mostrarAlerta(this)){
	    		 new DialogoAlertaActualizacion(this).show();
	    	  }
	}
	
	
	/**
	 * Tints the top, bottom and vertical bars with mascaraPrincipal through MULTIPLY; a bar
	 * missing from the inflated layout is skipped.
	 */
	private void enmascararInterfaz() {
		LinearLayout ll=(LinearLayout) findViewById(R.id.actionBarSuperior);
		if(ll != null) ll.getBackground().setColorFilter(getResources().getColor(R.color.mascaraPrincipal), PorterDuff.Mode.MULTIPLY);
		ll=(LinearLayout) findViewById(R.id.actionBarInf);
		if(ll != null) ll.getBackground().setColorFilter(getResources().getColor(R.color.mascaraPrincipal), PorterDuff.Mode.MULTIPLY);
		
		ll=(LinearLayout) findViewById(R.id.barraVertical);
		if(ll != null) ll.getBackground().setColorFilter(getResources().getColor(R.color.mascaraPrincipal), PorterDuff.Mode.MULTIPLY);
		

	}


}
