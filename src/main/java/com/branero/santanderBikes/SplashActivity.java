/*
 * Shows a loading screen while CarrilesData is loaded on a background AsyncTask, then hands over
 * to MapActivity. onCreate either starts TareaCarga or, if CarrilesData reports it is already
 * loaded, opens the map at once. The task calls CarrilesData.getInstance off the UI thread and
 * passes progress to the ProgressBarTuneada through the shared actualProgress field. On success it
 * plays a slide animation whose end opens the map. The correcto flag is shared with onBackPressed,
 * which lets Back through only after a failed load.
 */
package com.branero.santanderBikes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branero.santanderBikes.data.CarrilesData;
import com.branero.santanderBikes.data.ProgressInterface;
import com.branero.santanderBikes.vistas.ProgressBarTuneada;

public class SplashActivity extends Activity {

    private static final String DEBUG_TAG = "SplashActivity";

    TextView textView;
    ProgressBarTuneada esfera;
    /**
     * Null when the data was already loaded; it is only created and started in onCreate.
     */
    TareaCarga tarea;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        //No creamos el context menu
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        textView = (TextView) findViewById(R.id.progressInfo);
        textView.setText(getResources().getString(R.string.Loading));

        esfera = (ProgressBarTuneada) findViewById(R.id.splash_esfera);

        // When the data is already present, no task is created, and finish() removes the splash so
        // Back from the map does not return here.
        if (!CarrilesData.loaded()) {

            Log.d(DEBUG_TAG, "datos no cargados");

            tarea = new TareaCarga();
            tarea.execute();

        }else{

            //No se necesita cargar los datos, porque ya se han cargado

            Intent intent = new Intent(SplashActivity.this, MapActivity.class);
            startActivity(intent);
            finish();
        }

    }


    @Override
    public void onBackPressed() {
        //Bloqueamos el 'atrás', mientras la carga se realiza
        if (tarea != null && !tarea.correcto) {
            super.onBackPressed();
        }
    }

    /**
     * Inner class so it can reach the activity's views and startActivity; it is also the
     * ProgressInterface handed to the loader.
     */
    public class TareaCarga extends AsyncTask<Void, Void, Void> implements ProgressInterface {

        private static final String DEBUG_TAG = "TareaCarga";

        /**
         * Written by actualizaProgreso and read in onProgressUpdate; publishProgress carries no
         * value, so the bar shows whatever this holds when the update runs.
         */
        private int actualProgress = 0;

        /**
         * Starts true and is only set false when loading throws; read by onPostExecute and
         * onBackPressed.
         */
        boolean correcto = true;

        @Override
        protected Void doInBackground(Void... params) {

            copiarMapa();

            try{
                // Passes this task as the ProgressInterface, so progress reported during loading
                // goes through actualizaProgreso.
                CarrilesData.getInstance(this);
            }catch(Exception e){
                Log.e(DEBUG_TAG, "Error al cargar los datos", e);
                correcto = false;
                // On failure, this repaints the bar at the last reported value, and onPostExecute
                // says so and returns early, so the splash stays shown until Back leaves it.
                publishProgress();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            //Si la carga ha fallado no se pasa al mapa
            if (!correcto) {
                textView.setText(getResources().getString(R.string.errorCarga));
                return;
            }

            esfera.setProgress(100);

            //Indicar que ha acabado la carga
            textView.setText(getResources().getString(R.string.Finish));

            // Both animations use the same integer offset, half the layout width plus half the
            // sphere width: with a 1080 px layout and a 300 px sphere that is 540 + 150 = 690, so
            // the bubble starts 690 px to the right and slides into place while the sphere moves
            // 690 px left.
            final RelativeLayout relativeAnim = (RelativeLayout) findViewById(R.id.RelativeLayout1);
            final ImageView imagenFin = (ImageView) findViewById(R.id.finCarga);

            //translate X de la burbuja con el mensaje de fin de carga
            final TranslateAnimation animacionIcono = new TranslateAnimation(
                    relativeAnim.getWidth() / 2 + esfera.getWidth() / 2,
                    0,
                    0,
                    0
            );
            animacionIcono.setDuration(500);
            // Keeps each view at its end position instead of snapping back after the 500 ms.
            animacionIcono.setFillAfter(true);

            //Translate de la esfera
            final TranslateAnimation animacionEsfera = new TranslateAnimation(
                    0,
                    -(relativeAnim.getWidth() / 2 + esfera.getWidth() / 2),
                    0,
                    0
            );
            animacionEsfera.setDuration(500);
            animacionEsfera.setFillAfter(true);


            Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {

                    Intent intent = new Intent(SplashActivity.this, MapActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            };

            // Only the bubble animation has the listener; both last 500 ms and start together, so
            // its end opens MapActivity and finishes the splash.
            animacionIcono.setAnimationListener(listener);

            //Animamos primero la esfera
            esfera.startAnimation(animacionEsfera);

            //Mostrar el final de carga
            imagenFin.setVisibility(View.VISIBLE);

            //La burbuja entra mientras la esfera sale
            imagenFin.startAnimation(animacionIcono);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();
            // Runs on the UI thread, so the bar is only touched here.
            esfera.setProgress(actualProgress);
        }

        /**
         * Stores the value and uses publishProgress to move the repaint onto the UI thread.
         */
        @Override
        public void actualizaProgreso(int valor) {
            actualProgress = valor;
            publishProgress();
        }


        private void copiarMapa() {
        }
    }

}
