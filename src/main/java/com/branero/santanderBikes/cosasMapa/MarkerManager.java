/*
 * Keeps the map's station markers in step with the bike-sharing data. setMapAndProgress attaches
 * an EstacionOverlay and fills it from the in-memory station list, or starts a DownloadManager
 * when that list is empty. It then starts a timer whose task posts to a Handler, so refresh() runs
 * every minute on the thread that built this object. DownloadManager reads the binary cache file
 * or the JcdCauxConnector feed in the background, fills the static list and map, and passes
 * stations to the UI thread through publishProgress. Marker taps open a Ballon anchored at the
 * station. onDestroy stops the timer and clears valido, so later task callbacks leave the released
 * views alone.
 */
package com.branero.santanderBikes.cosasMapa;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.branero.santanderBikes.ApplicationContextProvider;
import com.branero.santanderBikes.MapActivity;
import com.branero.santanderBikes.data.CarrilesData;
import com.branero.santanderBikes.data.Station;
import com.branero.santanderBikes.jcdCaux.JcdCauxConnector;
import com.branero.santanderBikes.jcdCaux.ParseException;
import com.branero.santanderBikes.jcdCaux.StationRecivedAdvisor;
import com.branero.santanderBikes.vistas.Ballon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

public class MarkerManager implements ItemizedIconOverlay.OnItemGestureListener<Station>, View.OnClickListener{
	
	/**
	 * Data age limit used by datosObsoletos: 1000 * 60 * 3 = 180000 ms, three minutes.
	 */
	private static final int TIEMPO_VALIDEZ = 1000 * 60 * 3;
	
	private enum ModoActualizar{
		ACTUALIZANDO,
		LISTO
	}
	
	EstacionOverlay.Modo modoActual = EstacionOverlay.Modo.ANDANDO;
	
	private EstacionOverlay estacionesOverlay;
	
	private MapView mapView;
	private Timer theTimer;
	private tareaPeriodica tarea;
	/**
	 * 60000 ms, used both as the first delay and as the period of the refresh timer.
	 */
	private static final long periodoUpdateMs = 1 /*min*/ * 60 * 1000;
	/**
	 * Static, so it outlives a MarkerManager. A new map reuses it without downloading. It is kept
	 * sorted by Station.compareTo, that is by latitude.
	 */
	private static Vector<Station> stationsListCache = new Vector<Station>();

    /**
     * Keyed by station id and holding the same objects as stationsListCache. compare() looks up
     * each fresh station here, so counters updated in place change markers already on the overlay.
     */
    private static SparseArray<Station> stationsMap = new SparseArray<Station>();

	/**
	 * Set false by a marker tap so that the next onClick leaves the balloon just opened in place.
	 * onClick sets it back to true.
	 */
	private static boolean canCloseBallon = true;
	
	protected Ballon dialogBallon;
	private ImageButton bAct;
	private LinearLayout pBar;
	
	/**
	 * Time in ms of the last feed fetch, or the timestamp read from the cache file.
	 */
	public long lastLoadTime;
	/**
	 * True from onPreExecute to onPostExecute. refresh() starts no second download while it is
	 * set.
	 */
	boolean loading = false;
	/**
	 * Cleared by onDestroy. Task callbacks on the UI thread check it before touching mapView, the
	 * overlay or the buttons, which onDestroy sets to null.
	 */
	boolean valido = true;
	
	/**
	 * Built with the no-argument Handler, so messages are handled on the thread that created this
	 * MarkerManager, where refresh() may touch views.
	 */
	private class myHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			refresh();
		}
	}
	
	private myHandler theHandler = new myHandler();
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the real work to the
	 * handler.
	 */
	private class tareaPeriodica extends TimerTask{
		public void run() {
			theHandler.sendEmptyMessage(0);
		}		
	}
	
	/**
	 * Pedimos el mapa y configuramos el overlay que contendra los marker
	 * @param mapView
	 */
	public void setMapAndProgress(MapView mapView, ImageButton ib, LinearLayout ll) {
		this.mapView = mapView;
		bAct = ib;
		pBar = ll;
		
		// Creamos la lista de estaciones para el mapa
		estacionesOverlay = new EstacionOverlay(mapView.getContext(), new ArrayList<Station>(), this);
		// Copies the stored mode into the new overlay, so a mode chosen on an earlier map carries
		// over.
		estacionesOverlay.modoActual = modoActual;
		this.mapView.getOverlays().add(estacionesOverlay);
		this.mapView.setOnClickListener(this);
		
		// Cached stations are shown at once and the button is set ready. The timer brings fresh
		// counts later.
		if(stationsListCache.size() > 0){
			Collections.sort(stationsListCache);
			estacionesOverlay.addItems(stationsListCache);
			setBotonActualizar(ModoActualizar.LISTO);
		}else{
			DownloadManager downloadManager = new DownloadManager();
			// Runs with no argument, so doInBackground takes the cache-or-first-load path rather
			// than compare-only.
			downloadManager.execute();
		}
		
		//Lanzamos el timer
		theTimer = new Timer();
		tarea = new tareaPeriodica();
		// The first timed refresh comes one period after the map is set, then one every period.
		theTimer.schedule(tarea, periodoUpdateMs, periodoUpdateMs);
		
		valido = true;
	}

    @Override
    public boolean onItemLongPress(int index, Station item) {
        return false;
    }

    @Override
    public boolean onItemSingleTapUp(int index, Station item) {
        canCloseBallon = false;
        // Anchors the balloon's bottom centre on the station point, so it sits above the marker.
        android.view.ViewGroup.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, 0);
        mapView.getController().animateTo(item.getPoint());
        // A single Ballon is reused. It is removed before being added again, because a view can
        // have only one parent.
        if(dialogBallon == null){
            dialogBallon = new Ballon(mapView.getContext());
        }else{
            mapView.removeView(dialogBallon);
        }

        dialogBallon.setCurrentStation(item);
        dialogBallon.setLayoutParams(params);

        mapView.addView(dialogBallon);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (dialogBallon != null && canCloseBallon) {
            mapView.removeView(dialogBallon);
        }
        canCloseBallon = true;
    }

	/**
     * Mostramos u ocultamos las estaciones
     * @param estadoEstaciones
     */
    public void stationsEnabled(boolean estadoEstaciones) {
        this.estacionesOverlay.setEnabled(estadoEstaciones);
    }
    
    /**
     * Mostramos solo las estaciones q nos interesan
     * @param estadoFavoritos
     */
    public void onlyFavorites(boolean estadoFavoritos) {
        this.estacionesOverlay.setSoloFavoritos(estadoFavoritos);
        mapView.invalidate();
    }

    public void setModoActual(EstacionOverlay.Modo modoActual) {
    	estacionesOverlay.modoActual = modoActual;
    	this.modoActual = modoActual;
        mapView.invalidate();
	}

    public EstacionOverlay.Modo getModoActual() {
    	return estacionesOverlay.modoActual;
	}
    
	/**
	 * Does nothing while a download is running. The list and stationsMap are kept: compare()
	 * matches the fresh data against the map and updates the shared stations in place, or
	 * replaces both.
	 */
	public void refresh() {
        if(!loading){
			setBotonActualizar(ModoActualizar.ACTUALIZANDO);
			DownloadManager downloadManager = new DownloadManager();
			downloadManager.execute(true);
		}

	}

	/**
	 * Reads lastLoadTime from the instance in MapActivity.markerManager, not from this. Example: a
	 * load 240000 ms ago gives 240000 > 180000, so true.
	 */
	public boolean datosObsoletos() {
		return (System.currentTimeMillis() - MapActivity.markerManager.lastLoadTime) > TIEMPO_VALIDEZ;
	}

    /**
     * Swaps the refresh button and the progress layout: only one of the two is visible.
     */
    private void setBotonActualizar(ModoActualizar modo) {
    	switch(modo){
    		case ACTUALIZANDO:
    			bAct.setVisibility(View.GONE);
    			pBar.setVisibility(View.VISIBLE);
    			break;
    		case LISTO:
    			bAct.setVisibility(View.VISIBLE);
    			pBar.setVisibility(View.GONE);
    			break;
    	}
	}
    
    public void onDestroy() {
    	// Cleared first, so a download finishing later skips its UI work. Cancelling the timer
    	// stops further refresh calls.
    	valido = false;
    	if(dialogBallon != null){
    		mapView.removeView(dialogBallon);
    	}
    	if(theTimer != null){
    		tarea.cancel();
    		theTimer.cancel();
    		tarea = null;
    		theTimer = null;
    	}
    	
    	mapView = null;
    	estacionesOverlay = null;
	}

    /**
     * A Boolean argument of true means compare-only. Any other call loads the cache or the feed.
     * publishProgress with one station adds that marker; with no station it rebuilds the overlay
     * from the whole list.
     */
    public class DownloadManager extends AsyncTask<Boolean, Station, String> implements StationRecivedAdvisor {
        private static final String DEBUG_TAG = "DownlodManager";

        File fileCacheStations;

        public DownloadManager(){
            // Binary station cache in the app's cache directory. It is written by saveCache and
            // read by loadFromCache.
            fileCacheStations = new File(ApplicationContextProvider.getContext().getCacheDir()+"/estaciones.bin");
        }

        @Override
        protected String doInBackground(Boolean... onlyRefresh) {
            // refresh() passes true here. setMapAndProgress passes nothing.
            if (onlyRefresh != null && onlyRefresh.length == 1 && onlyRefresh[0]) {
                compare();
            } else {
                if (fileCacheStations.exists()) {

                    try {
                        loadFromCache();
                    } catch (Exception e) {
                        // After a failed read the half-filled collections are emptied and the file
                        // deleted. compare() then sees an empty map, so any non-empty feed goes to
                        // replace().
                        stationsListCache.clear();
                        stationsMap.clear();
                        try {
                            if (fileCacheStations.exists()) {
                                fileCacheStations.delete();
                            }
                        } catch (Exception e2) {

                        }
                    }
                    // Also runs after a good cache load, so cached counts are followed by current
                    // ones from the feed.
                    compare();
                } else {
                    firstLoad();
                }
            }
            return null;
        }

        @Override
        public void newStationParsed(Station act) {
            // Runs on the background thread. It fills both shared collections before handing the
            // station to the UI thread.
            stationsListCache.add(act);
            stationsMap.put(act.getId(), act);
            publishProgress(act);
        }

        @Override
        protected void onProgressUpdate(Station... values) {
            super.onProgressUpdate(values);
            if (valido) {
                if (values != null && values.length > 0) {
                    Station current = values[0];
                    estacionesOverlay.addItem(current);
                    // Redraws the map once every 20 stations, for example at 20, 40 and 60, rather
                    // than once per marker.
                    if (stationsListCache.size() % 20 == 0) {
                        mapView.invalidate();
                    }
                } else {
                    // An empty publishProgress() from firstLoad or replace means the whole list
                    // changed or was re-sorted, so the overlay is rebuilt.
                    estacionesOverlay.removeAllItems();
                    estacionesOverlay.addItems(stationsListCache);
                    mapView.invalidate();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared even after onDestroy, so the flag always drops when the task ends.
            loading = false;
            if (valido) {
                setBotonActualizar(ModoActualizar.LISTO);
                mapView.invalidate();
                super.onPostExecute(result);
            }
        }

        private void loadFromCache() {
            try {
                FileInputStream in = new FileInputStream(fileCacheStations);
                DataInputStream din = new DataInputStream(in);
                // Record layout: a long timestamp, a short station count, then one
                // Station.serialize record each, the same order saveCache writes.
                lastLoadTime = din.readLong();
                short nStations = din.readShort();

                for (int i = 0; i < nStations; i++) {
                    Station act = new Station(din);
                    newStationParsed(act);
                }
                din.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // A cut or bad file goes on to the caller, which clears the stations and deletes it.
                throw new RuntimeException(e);
            }
        }

        private void firstLoad() {
            try {
                // Passes this as the advisor, so each station goes through newStationParsed and
                // appears on the map as it is parsed. A ParseException keeps the stations parsed
                // so far.
                JcdCauxConnector.completeInfo(CarrilesData.getInstance().contract, this);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lastLoadTime = System.currentTimeMillis();
            // Sorted only after all stations are in. The empty publishProgress then redraws the
            // overlay in that order, and the list is saved.
            Collections.sort(stationsListCache);
            publishProgress();
            saveCache(stationsListCache);
        }

        private void compare() {
            // Fresh stations are collected apart, so the shared list and map stay untouched until
            // the check below decides.
            final Vector<Station> newStations = new Vector<Station>();
            try {
                JcdCauxConnector.completeInfo(CarrilesData.getInstance().contract, new StationRecivedAdvisor() {
                    @Override
                    public void newStationParsed(Station act) {
                        newStations.add(act);
                    }
                });
            } catch (ParseException e) {
                e.printStackTrace();
                // A feed error changes nothing, not even lastLoadTime, so datosObsoletos keeps
                // reporting the old age.
                return;
            }
            lastLoadTime = System.currentTimeMillis();
            // Si las estaciones son las mismas solo se actualizan los contadores
            if (newStations.size() == stationsMap.size()) {
                for (Station nueva : newStations) {
                    Station antigua = stationsMap.get(nueva.getId());
                    if (antigua != null && antigua.isTheSame(nueva)) {
                        antigua.setAvailableBikes(nueva.getAvailableBikes());
                        antigua.setFreeSpots(nueva.getFreeSpots());
                    } else {
                        replace(newStations);
                        return;
                    }
                }
            } else {
                replace(newStations);
            }
        }

        /**
         * Swaps in the sorted new list, asks the UI thread to rebuild the overlay, re-keys
         * stationsMap and rewrites the cache file.
         */
        private void replace(Vector<Station> newStations) {
            Collections.sort(newStations);
            stationsListCache = newStations;
            publishProgress();
            stationsMap.clear();
            for (Station st : stationsListCache) {
                stationsMap.put(st.getId(), st);
            }
            saveCache(newStations);
        }

        private void saveCache(Vector<Station> newStations) {
            try {
                fileCacheStations.createNewFile();
                // FileOutputStream truncates an existing file, so each save fully replaces the
                // previous cache.
                FileOutputStream out = new FileOutputStream(fileCacheStations);
                DataOutputStream dos = new DataOutputStream(out);
                dos.writeLong(lastLoadTime);
                // Written as a short, to match readShort in loadFromCache.
                dos.writeShort(newStations.size());
                for (Station act : newStations) {
                    act.serialize(dos);
                }
                dos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

	/**
	 * Returns true while the balloon is attached to a parent, that is while it is shown on the
	 * map.
	 */
	public boolean canCloseBallon() {
		return (dialogBallon != null && dialogBallon.getParent() != null);
	}

	public void closeBallon() {
		if(dialogBallon != null){
    		mapView.removeView(dialogBallon);
    	}
	}

}
