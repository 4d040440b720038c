/*
 * Tests the splash screen that loads the lane data before the map. Back is ignored while the data
 * load. A finished load fills the bar and opens the map at the configured centre. A failed load
 * shows an error and lets the user leave. Data that are already loaded skip straight to the map,
 * and the progress values CarrilesData reports only rise and stop at 100.
 */
package com.branero.santanderBikes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branero.santanderBikes.data.CarrilesData;
import com.branero.santanderBikes.vistas.ProgressBarTuneada;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends PruebaApp {

	@Test
	public void cargaLosCarrilesConLaBarraYAbreElMapaEnElCentroInicial() throws Exception {
		ActivityController<SplashActivity> c = lanzaApp().create();
		SplashActivity splash = c.get();
		ProgressBarTuneada esfera = splash.findViewById(R.id.splash_esfera);
		// Back is pressed after create but before start, while the load is running, so it must not
		// finish the activity.
		splash.onBackPressed();
		assertFalse("atras bloqueado durante la carga", splash.isFinishing());
		c.start().resume().visible();

		espera(() -> splash.isFinishing());
		assertEquals(100, esfera.getProgress());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.finCarga).getVisibility());
		assertEquals(splash.getString(R.string.Finish), ((TextView) splash.findViewById(R.id.progressInfo)).getText().toString());
		assertEquals(4, CarrilesData.getInstance().tramos.length);

		MapActivity mapa = abreMapa();
		GeoPoint centro = (GeoPoint) mapView(mapa).getMapCenter();
		// GeoPoint keeps microdegrees, so for example 43462300 / 1E6 gives 43.4623. A tolerance of
		// 0.001 degrees is roughly 100 m.
		assertEquals(43.4623, centro.getLatitudeE6() / 1E6, 0.001);
		assertEquals(-3.8100, centro.getLongitudeE6() / 1E6, 0.001);
	}

	@Test
	public void siLaCargaFallaLoDiceYDejaSalir() throws Exception {
		// Dropping the Config table makes loading fail, which drives the splash into its error
		// path.
		com.branero.santanderBikes.data.DataBaseManager.instance().getWritableDatabase().execSQL("DROP TABLE Config");
		SplashActivity splash = lanzaApp().setup().get();
		TextView texto = splash.findViewById(R.id.progressInfo);
		espera(() -> texto.getText().toString().equals(splash.getString(R.string.errorCarga)));
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		assertFalse(CarrilesData.loaded());
	}

	@Test
	public void conLosDatosYaCargadosVaDirectoAlMapa() {
		// Loading the data before launch makes the splash finish during setup and start
		// MapActivity directly.
		CarrilesData.getInstance();
		SplashActivity splash = lanzaApp().setup().get();
		assertTrue(splash.isFinishing());
		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), siguiente.getComponent().getClassName());
	}

	@Test
	public void elProgresoDeLosTramosSubeHasta100SinPasarse() {
		List<Integer> valores = new ArrayList<>();
		new CarrilesData(valores::add);
		assertEquals(Integer.valueOf(0), valores.get(0));
		for (int i = 1; i < valores.size(); i++) {
			assertTrue("progreso " + valores, valores.get(i) >= valores.get(i - 1) && valores.get(i) <= 100);
		}
		// Index size - 2 is checked because the last section already reports 100 before one more
		// report follows. Fewer than two reports would throw here.
		assertEquals("el ultimo tramo ya es el 100 %: " + valores, Integer.valueOf(100), valores.get(valores.size() - 2));
	}
}
