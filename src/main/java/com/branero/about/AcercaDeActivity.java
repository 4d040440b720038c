/*
 * Shows an about screen as a sequence of pages that forward and back buttons step through: the
 * app's own description with rate, share and feedback actions, a page whose logo and title open a
 * web page, a list of other apps, and a list of translators. Static fields filled by prepara hold
 * the description, icon, store links and translators, so prepara must run before this activity
 * starts, and preparado reports whether it has. onCreate builds the other-apps list, takes the
 * translator list, then calls muestraVista, which rebuilds the content for vistaActual each time
 * incrementaVista or decrementaVista moves it. Every outside action is an intent whose failure
 * shows a toast.
 */
package com.branero.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AcercaDeActivity extends Activity {
	public static final String DEBUG_TAG = "AcercaDeActivity";
	/**
	 * Filled only by prepara and shared by every instance in the process; onCreate reads it into
	 * traductores.
	 */
	private static ArrayList<Traductor> configTraductores;
	private static String configDescripcion;
	private static Drawable configIconoApp;
	private static String configMarketIntentURI;
	private static String configMarketURL;
	/**
	 * Set true by prepara and never reset, so once configured the stored values stay for the life
	 * of the process.
	 */
	private static boolean configurado = false;
	
	/**
	 * Index of the page shown, kept between 0 and nVistas-1 by incrementaVista and
	 * decrementaVista.
	 */
	private int vistaActual = 0;
	/**
	 * Number of pages: 4 normally, cut to 2 in onCreate when the SO string is blackberry, which
	 * leaves only the app page and the logo page reachable.
	 */
	private int nVistas = 4;
	private List<App> apps = null;
	private List<Traductor> traductores = null;
	/**
	 * Position of the translator whose two-option dialog is open, read later by that dialog's
	 * click listener.
	 */
	private int nTraductor = 0;
	
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Must run before muestraVista, which uses nVistas to decide when the forward button is
        // hidden.
        if(getResources().getString(R.string.SO).equals("blackberry")){
        	nVistas = 2;
        }
        setTitle(getResources().getString(R.string.acercaDe));
        //rellenamos el listado de otras apps
        rellenaApps();
        // Takes the list object stored by prepara; the translator page, its adapter and the mail
        // and web helpers all index into this field.
        traductores = configTraductores;
        
        //listener del boton adelante
        muestraVista();
        ImageButton bAdelante= (ImageButton) findViewById(R.id.botonAdelante);
        bAdelante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Increment then redraw; at the last page incrementaVista leaves the index
				// unchanged, and muestraVista rebuilds the same page.
				incrementaVista();
				muestraVista();
			}
		});        
        // MULTIPLY tints the button background with the color resource, darkening it channel by
        // channel.
        bAdelante.getBackground().setColorFilter(getResources().getColor(R.color.mascaraAdelanteAtras), PorterDuff.Mode.MULTIPLY);
        
        
      //listener del boton atras
        ImageButton bAtras= (ImageButton) findViewById(R.id.botonAtras);
        bAtras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decrementaVista();
				muestraVista();
			}
		});        
        bAtras.getBackground().setColorFilter(getResources().getColor(R.color.mascaraAdelanteAtras), PorterDuff.Mode.MULTIPLY);
    }
    
    
    
	/**
	 * Rebuilds the current page from scratch: sets arrow visibility, empties both containers,
	 * inflates the layout for vistaActual into the scrolling or the non-scrolling container, shows
	 * that one, hides the other, and wires fresh listeners onto the new views.
	 */
	private void muestraVista() {
		ImageButton bAlante= (ImageButton) findViewById(R.id.botonAdelante);
		ImageButton bAtras= (ImageButton) findViewById(R.id.botonAtras);
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		
		LinearLayout vistaPrincipal = (LinearLayout) findViewById(R.id.vistaPrincipal);
		LinearLayout vistaPrincipalSinScroll = (LinearLayout) findViewById(R.id.vistaPrincipalSinScroll);
		
		// With nVistas 4, page 0 hides back, page 3 hides forward, and pages 1 and 2 show both;
		// with nVistas 2, page 1 is the last and hides forward.
		if(vistaActual == 0){
			bAtras.setVisibility(View.INVISIBLE);
			bAlante.setVisibility(View.VISIBLE);
		} else if(vistaActual == nVistas-1){
			bAtras.setVisibility(View.VISIBLE);
			bAlante.setVisibility(View.INVISIBLE);
		} else {
			bAtras.setVisibility(View.VISIBLE);
			bAlante.setVisibility(View.VISIBLE);
		}
		
		// Both containers are cleared because consecutive pages may use different ones; without
		// this the previous page's views would stay next to the new ones.
		vistaPrincipal.removeAllViews();
		vistaPrincipalSinScroll.removeAllViews();
		
		switch(vistaActual){
			case 0:
				// Page 0 fills the scrolling container with the icon and description passed to
				// prepara.
				vistaPrincipal.addView(View.inflate(this, R.layout.about_app, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				scroll.setVisibility(View.VISIBLE);
				vistaPrincipalSinScroll.setVisibility(View.GONE);
				//caso de vista de la app que se está instalando
				//cargamos el icono, el titulo y la descripcion
				
				
				ImageView iv = (ImageView) vistaPrincipal.findViewById(R.id.iconoApp);
				iv.setImageDrawable(configIconoApp);
				TextView textoDescripcion= (TextView) vistaPrincipal.findViewById(R.id.descripcionApp);
				textoDescripcion.setText(configDescripcion);
				ImageButton ib = (ImageButton) vistaPrincipal.findViewById(R.id.botonValorar);
				// On blackberry the rate, share and feedback controls are hidden and get no
				// listener.
				if(getResources().getString(R.string.SO).equals("blackberry")){
					ib.setVisibility(View.GONE);
				} 
				else {
					//listener del boton Valorar
					ib.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the intent URI given to prepara; if no activity handles it,
							// startActivity throws and a toast is shown instead.
							Uri uri = Uri.parse(configMarketIntentURI);
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
							try {
							startActivity(goToMarket);
							} catch (Exception e) {
								Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoMarket), Toast.LENGTH_LONG).show();
							}
							
						}
					});
					ib.setImageResource(R.drawable.img_valorar);
				}
				
				
				ib = (ImageButton) vistaPrincipal.findViewById(R.id.botonCompartir);
				if(getResources().getString(R.string.SO).equals("blackberry")){
				ib.setVisibility(View.GONE);
				} 
				else {
					//listener del boton Compartir
					ib.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.asuntoCompartir));
							// Shares the web link from prepara as plain text, while the rate
							// button uses the separate intent URI.
							i.putExtra(Intent.EXTRA_TEXT, configMarketURL);
							try {
							    startActivity(Intent.createChooser(i, getResources().getString(R.string.compartir)));
							} catch (Exception ex) {
							    Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoActivity), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				//listener del boton Feedback
				Button bFeedback = (Button) vistaPrincipal.findViewById(R.id.botonFeedback);
				if(getResources().getString(R.string.SO).equals("blackberry")){
					bFeedback.setVisibility(View.GONE);
				} else {
					bFeedback.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mail = new Intent(Intent.ACTION_SEND); 
							// EXTRA_EMAIL takes an array of recipients, here one address from
							// resources; the subject joins the app name and the suggestion subject
							// with a comma.
							mail.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.mailSugerencias) }); 
							mail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+", "+getResources().getString(R.string.asuntoSugerencia)); 
	 
							// The message/rfc822 type asks the chooser for apps that accept mail
							// messages.
							mail.setType("message/rfc822"); 
							try {
								startActivity(Intent.createChooser(mail, getResources().getString(R.string.enviarSugerencia))); 
							} catch (Exception ex) {
							    Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoActivity), Toast.LENGTH_SHORT).show();
							}
							
						}
					});
				}
				
			break;
			case 1: //caso de la promocion de la empresa desarrolladora
				vistaPrincipal.addView(View.inflate(this, R.layout.about_gga, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				scroll.setVisibility(View.VISIBLE);
				vistaPrincipalSinScroll.setVisibility(View.GONE);
				// Looked up on the whole activity rather than on vistaPrincipal; the logo and the
				// title both open the ggaUrl string resource.
				ImageView ivlogo = (ImageView) findViewById(R.id.logo);
				ivlogo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ggaUrl))); 
						try {
							startActivity(myIntent);
						} catch (Exception e) {
						    Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoActivity), Toast.LENGTH_SHORT).show();
						}							
					}
				});
				
				ImageView ivTitulo = (ImageView) findViewById(R.id.titulo);
				ivTitulo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ggaUrl))); 
						try {
							startActivity(myIntent);
						} catch (Exception e) {
						    Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoActivity), Toast.LENGTH_SHORT).show();
						}							
					}
				});
			break;
			case 2: //caso de las otras apps de la empresa desarrolladora
				// A ListView scrolls by itself, so this page goes in the non-scrolling container
				// and the ScrollView is hidden.
				vistaPrincipalSinScroll.addView(View.inflate(this, R.layout.about_otras_app, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				scroll.setVisibility(View.GONE);
				vistaPrincipalSinScroll.setVisibility(View.VISIBLE);
				ListView lv = (ListView) vistaPrincipalSinScroll.findViewById(R.id.listaApps);
				// Resource id 0 is passed because ArrayAdapter_App inflates its own row layout in
				// getView.
				lv.setAdapter(new ArrayAdapter_App(this, 0, apps));
				
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				    	//realizamos la accion al pulsar el boton
				    	Uri uri = Uri.parse(apps.get(position).getUrl());
						// position indexes apps, the same list given to the adapter, so the tapped
						// row maps to its entry's URL.
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
						startActivity(goToMarket);
						} catch (Exception e) {
							Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoMarket), Toast.LENGTH_LONG).show();
						}
						
				    }
				});
				// Wires the view with id titulo to open ggaUrl, as the logo page does.
				ImageView iv2 = (ImageView) findViewById(R.id.titulo);
				iv2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ggaUrl))); 
						try {
							startActivity(myIntent);
						} catch (Exception e) {
						    Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoActivity), Toast.LENGTH_SHORT).show();
						}							
					}
				});
			break;
			case 3: //caso de los traductores de la app			
				vistaPrincipalSinScroll.addView(View.inflate(this, R.layout.about_traductores, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				scroll.setVisibility(View.GONE);
				vistaPrincipalSinScroll.setVisibility(View.VISIBLE);
				ListView lv2 = (ListView) vistaPrincipalSinScroll.findViewById(R.id.listaTraductores);
				// The adapter gets the same traductores list the click handler indexes, so row
				// positions match.
				lv2.setAdapter(new ArrayAdapter_Traductor(this, 0, traductores));
				
				
				lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				    	//realizamos la accion al pulsar el boton
				    	if(traductores.get(position).getMail() != null && traductores.get(position).getUrl() != null){ //si tiene un mail y una web asociada
				    		
				    		// Item order matters: index 0 is mail and 1 is web, matching the
				    		// checks in the dialog listener.
				    		final CharSequence[] items = {getResources().getString(R.string.enviarMail), getResources().getString(R.string.visitarWeb)};

				    		AlertDialog.Builder builder = new AlertDialog.Builder(AcercaDeActivity.this);
				    		builder.setTitle(R.string.opciones);
				    		builder.setItems(items, new DialogInterface.OnClickListener() {
				    		    public void onClick(DialogInterface dialog, int item) {
				    		    	dialog.dismiss();
				    		        if(item == 0){	//enviar un mail al traductor
				    		        	enviaMailATraductor(nTraductor);

				    		        } else if (item == 1) { //visitar la web del traductor
				    		        	visitaWebTraductor(nTraductor);
				    		        }
				    		               
				    		    }

				    			
				    		});
				    		// Stored before show; the listener reads nTraductor only when an item
				    		// is clicked, so it sees this position.
				    		nTraductor = position;
				    		Dialog d = builder.create();

				    		d.show();
				    	} else {
				    		if(traductores.get(position).getMail() != null){ //enviar un mail al traductor
				        		enviaMailATraductor(position);
				        	} else if (traductores.get(position).getUrl() != null){ //visitar la web del traductor
				        		visitaWebTraductor(position);
				        	}
				    	}
				    		
				    }

				});
			break;
		}
		
	}



	/**
	 * Stops at nVistas-1; with nVistas 4, a call at 3 leaves it at 3.
	 */
	private void incrementaVista(){
		if(vistaActual < nVistas-1){
			vistaActual ++;
		}
	}
	
	/**
	 * Stops at 0, so repeated back clicks on the first page change nothing.
	 */
	private void decrementaVista(){ //decrementa el numero de vista actual
		if(vistaActual > 0){
			vistaActual --;
		}
	}



	/**
	 * Subject joins the app name, the text ", language: " and the string resource whose id
	 * getIdioma returns; only called when the entry's mail is non-null.
	 */
	private void enviaMailATraductor(int posicion) {
		//enviar un mail al traductor
		Intent mail = new Intent(Intent.ACTION_SEND); 
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] { traductores.get(posicion).getMail() }); 
		mail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+", language: "+getResources().getString(traductores.get(posicion).getIdioma())); 
		mail.setType("message/rfc822"); 
		try {
			startActivity(Intent.createChooser(mail, getResources().getString(R.string.enviarSugerenciaTraduccion)));
		} catch (Exception ex) {
		    Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoActivity), Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * posicion indexes traductores; only called when that entry's URL is non-null.
	 */
	private void visitaWebTraductor(int posicion) {
		//visitar la web del traductor
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(traductores.get(posicion).getUrl()));
		try {
			startActivity(i);
		} catch (Exception ex) {
		    Toast.makeText(AcercaDeActivity.this, getResources().getString(R.string.errNoActivity), Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * Fixed list of three entries; each entry's place in this list is its row position on page 2.
	 */
	private void rellenaApps(){
		apps = new ArrayList<App>();
		//añadimos todas las apps
		apps.add(new App("Siesta",R.drawable.img_siesta, "market://details?id=com.branero.siesta"));
		apps.add(new App("Metro Valencia Offline",R.drawable.img_metro, "market://details?id=com.branero.metroapp"));
		apps.add(new App("Bici Valencia",R.drawable.img_bicivalencia, "market://details?id=com.branero.carrilesbicivalencia"));
		
	}
	
	/**
	 * True once prepara has run in this process; callers use it to configure only once.
	 */
	public static boolean preparado(){
		return configurado;
	}
	
	/**
	 * Stores the arguments in static fields read by onCreate and muestraVista; the list object
	 * itself is stored, not a copy.
	 */
	public static void prepara(ArrayList<Traductor> traductores, String descripcion, Drawable iconoApp, String marketIntentURI, String marketURL){
		configTraductores = traductores;
		configDescripcion = descripcion;
		configIconoApp = iconoApp;
		configMarketIntentURI = marketIntentURI;
		configMarketURL =marketURL;
		configurado = true;
	}
    
}
