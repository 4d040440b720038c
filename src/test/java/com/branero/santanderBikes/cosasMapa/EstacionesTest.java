/*
 * Tests the station layer of the map: each marker's colour and number, the balloon and favourite
 * star opened by a tap, and the first download with its cache file. It also covers later starts
 * read from that cache, refresh by button and by timer, the two modes and the favourites filter.
 * Drawing is checked by replaying the overlay onto a recording Canvas and comparing sorted
 * "colour:number" strings with what each Station reports, so drawing order does not matter.
 */
package com.branero.santanderBikes.cosasMapa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branero.santanderBikes.MapActivity;
import com.branero.santanderBikes.PruebaApp;
import com.branero.santanderBikes.R;
import com.branero.santanderBikes.data.Station;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class EstacionesTest extends PruebaApp {

	/** Lienzo que guarda, en orden, los marcadores y las cifras que le pintan. */
	static class Lienzo extends Canvas {
		/**
		 * Only the drawBitmap and drawText overloads overridden below are recorded; anything drawn
		 * through other Canvas methods is dropped.
		 */
		final List<Bitmap> marcadores = new ArrayList<>();
		final List<String> cifras = new ArrayList<>();

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			marcadores.add(bitmap);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			cifras.add(text);
		}

		/** Cada marcador como "color:cifra", ordenados. */
		List<String> dibujo() {
			List<String> r = new ArrayList<>();
			// Pairs the i-th bitmap with the i-th text, so it assumes one text per marker in the
			// same order. Fewer texts than bitmaps throws IndexOutOfBoundsException.
			for (int i = 0; i < marcadores.size(); i++) r.add(color(marcadores.get(i)) + ":" + cifras.get(i));
			Collections.sort(r);
			return r;
		}
	}

	/** The zoom 14 band uses the mini markers. */
	private static String color(Bitmap b) {
		// Matches by identity against the mini icons, so a bitmap from another zoom band gives
		// "?". Each icon's name sits at the same index in nombres, so both arrays must change
		// together.
		Bitmap[] mini = {EstacionOverlay.icon_mini_muybueno, EstacionOverlay.icon_mini_bueno, EstacionOverlay.icon_mini_malo,
				EstacionOverlay.icon_mini_muymalo, EstacionOverlay.icon_mini_incorrecto, EstacionOverlay.icon_miniFav_muybueno,
				EstacionOverlay.icon_miniFav_bueno, EstacionOverlay.icon_miniFav_malo, EstacionOverlay.icon_miniFav_muymalo,
				EstacionOverlay.icon_miniFav_incorrecto};
		String[] nombres = {"verde", "amarillo", "rojo", "negro", "gris", "verdeFav", "amarilloFav", "rojoFav", "negroFav", "grisFav"};
		for (int i = 0; i < mini.length; i++) if (mini[i] == b) return nombres[i];
		return "?";
	}

	private static String color(Station.Puntuacion p) {
		// Indexes by ordinal, so this array follows the declaration order of Puntuacion;
		// reordering that enum silently changes the expected colours.
		return new String[] {"gris", "verde", "amarillo", "rojo", "negro"}[p.ordinal()];
	}

	/** Lo que deben mostrar los marcadores: color de la puntuacion y cifra del modo. */
	private static List<String> esperado(MapActivity a, boolean andando) {
		List<String> r = new ArrayList<>();
		EstacionOverlay o = estaciones(a);
		for (int i = 0; i < o.size(); i++) {
			Station s = o.getItem(i);
			// Walking mode shows the bikes available and cycling mode the free spots, each
			// coloured by the score for that mode.
			r.add(color(andando ? s.getPuntuacionAndando() : s.getPuntuacionEnBici()) + ":" + (andando ? s.getAvailableBikesString() : s.getFreeSpotsString()));
		}
		Collections.sort(r);
		return r;
	}

	private static EstacionOverlay estaciones(MapActivity a) {
		return capa(a, EstacionOverlay.class);
	}

	private static Lienzo pinta(MapActivity a) {
		pintaPantalla(mapView(a));
		Lienzo lienzo = new Lienzo();
		estaciones(a).draw(lienzo, mapView(a), false);
		return lienzo;
	}

	private static Station estacion(MapActivity a, int id) {
		EstacionOverlay o = estaciones(a);
		for (int i = 0; i < o.size(); i++) {
			if (o.getItem(i).getId() == id) return o.getItem(i);
		}
		// Null when no station has that id; callers use the result directly.
		return null;
	}

	private static void toca(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point 50 ms apart make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void tocarUnMarcadorAbreSuGloboYSuEstrellaLaHaceFavorita() throws Exception {
		MapActivity a = abreMapa();
		ZoomLimitMapView mapa = mapView(a);
		Station s = estacion(a, 15);
		mapa.getController().setCenter(s.getPoint());
		pintaPantalla(mapa);
		// The map is centred on station 15, so a tap 5 pixels above the centre falls on its
		// marker.
		toca(mapa, mapa.getWidth() / 2, mapa.getHeight() / 2 - 5);
		assertTrue(MapActivity.markerManager.canCloseBallon());
		assertEquals(s.getStationName(), ((TextView) a.findViewById(R.id.TituloGlobo)).getText().toString());
		assertEquals("1 " + a.getString(R.string.bicis), ((TextView) a.findViewById(R.id.NumberAvaliable)).getText().toString());
		assertEquals("17 " + a.getString(R.string.Huecos), ((TextView) a.findViewById(R.id.NumberFree)).getText().toString());

		ImageButton estrella = a.findViewById(R.id.imageButtonFavoritos);
		estrella.performClick();
		assertTrue(s.isFavorita());
		assertEquals(R.drawable.fav, shadowOf(estrella.getDrawable()).getCreatedFromResId());
		JSONArray servidas = new JSONArray(Files.readString(carpetaEstaciones.resolve("Santander.json")));
		// Entry 14 of the served file is station 15. A Station built fresh from it is already
		// favourite, so the star's state is kept apart from the served JSON.
		assertTrue(new Station(servidas.getJSONObject(14)).isFavorita());

		// A tap at (10, 10), away from the marker, closes the balloon. Back then closes a reopened
		// balloon instead of finishing the activity.
		toca(mapa, 10, 10);
		assertFalse(MapActivity.markerManager.canCloseBallon());
		toca(mapa, mapa.getWidth() / 2, mapa.getHeight() / 2 - 5);
		assertTrue(MapActivity.markerManager.canCloseBallon());
		a.onBackPressed();
		assertFalse(MapActivity.markerManager.canCloseBallon());
		assertFalse(a.isFinishing());
	}

	@Test
	public void laPrimeraVezDescargaLasEstacionesLasColoreaYLasGuarda() throws Exception {
		MapActivity a = abreMapa();
		assertEquals(15, estaciones(a).size());
		// More than 300 bytes means more than 20 bytes per station on average for the 15 stations.
		assertTrue(new File(a.getCacheDir(), "estaciones.bin").length() > 15 * 20);
		List<String> dibujo = pinta(a).dibujo();
		assertEquals(esperado(a, true), dibujo);
		// "gris:?" is the served station whose counts are unknown.
		assertTrue(dibujo.containsAll(List.of("negro:0", "gris:?", "verde:16", "rojo:1", "amarillo:3")));

		// Moving the last load 4 minutes back makes the data count as stale, and every marker is
		// then drawn grey with "??" whatever its counts.
		MapActivity.markerManager.lastLoadTime = System.currentTimeMillis() - 4 * 60 * 1000;
		Lienzo viejo = pinta(a);
		assertEquals(Collections.nCopies(15, "gris:??"), viejo.dibujo());
	}

	private static void cambiaBicis(int indice, int bicis) throws Exception {
		// Reads the file under stubs/estaciones, resolved against the working directory, and
		// writes it with one changed count into the served folder, so earlier changes are not
		// carried over. Entry 0 is station 1.
		JSONArray servidas = new JSONArray(Files.readString(java.nio.file.Paths.get("stubs/estaciones/Santander.json")));
		servidas.getJSONObject(indice).put("available_bikes", bicis);
		Files.writeString(carpetaEstaciones.resolve("Santander.json"), servidas.toString());
	}

	@Test
	public void otroArranqueLeeElFicheroYActualizaConElBotonYElTemporizador() throws Exception {
		abreMapa();
		cierraMapa();
		mapa = null;
		limpiaEstado();
		// The first start left the cache file. With the served file deleted, the second start can
		// get its 15 stations only from that cache.
		Files.delete(carpetaEstaciones.resolve("Santander.json"));
		MapActivity a = abreMapa();
		assertEquals(15, estaciones(a).size());
		assertEquals(Station.Puntuacion.muyBueno, estacion(a, 4).getPuntuacionAndando());

		cambiaBicis(0, 2);
		a.findViewById(R.id.bActualizar).performClick();
		// While the download runs the button is hidden and a spinner is shown; both swap back once
		// it ends.
		assertEquals(View.GONE, a.findViewById(R.id.bActualizar).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.progresoActualizar).getVisibility());
		esperaDescarga();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bActualizar).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.progresoActualizar).getVisibility());
		assertEquals(2, estacion(a, 1).getAvailableBikes());

		cambiaBicis(0, 7);
		// The private TimerTask field tarea is run directly instead of waiting for the timer, so
		// renaming that field breaks this test.
		java.lang.reflect.Field tarea = MarkerManager.class.getDeclaredField("tarea");
		tarea.setAccessible(true);
		((java.util.TimerTask) tarea.get(MapActivity.markerManager)).run();
		idle();
		esperaDescarga();
		assertEquals(7, estacion(a, 1).getAvailableBikes());
	}

	@Test
	public void losModosAndandoYEnBiciCambianLaCifra() throws Exception {
		MapActivity a = abreMapa();
		a.findViewById(R.id.modoBici).performClick();
		assertEquals(EstacionOverlay.Modo.ENBICI, MapActivity.markerManager.getModoActual());
		assertEquals(esperado(a, false), pinta(a).dibujo());
		a.findViewById(R.id.modoAndando).performClick();
		assertEquals(esperado(a, true), pinta(a).dibujo());
	}

	@Test
	public void elFiltroPasaDeTodasAFavoritasANingunaYATodas() throws Exception {
		MapActivity a = abreMapa();
		estacion(a, 15).setFavorita(true);
		ImageButton filtro = a.findViewById(R.id.bEstadoMarcadores);
		assertEquals(R.drawable.marcadores_activos, shadowOf(filtro.getDrawable()).getCreatedFromResId());
		filtro.performClick();
		assertEquals(R.drawable.solo_favoritos, shadowOf(filtro.getDrawable()).getCreatedFromResId());
		// With only station 15 favourite, the favourites filter draws just its marker: red for its
		// single bike, with the Fav icon.
		assertEquals(List.of("rojoFav:1"), pinta(a).dibujo());
		filtro.performClick();
		assertEquals(R.drawable.no_marcadores, shadowOf(filtro.getDrawable()).getCreatedFromResId());
		// The second click disables the layer, and the third enables it again with all 15 markers.
		assertFalse(estaciones(a).isEnabled());
		filtro.performClick();
		assertTrue(estaciones(a).isEnabled());
		assertEquals(15, pinta(a).dibujo().size());
	}
}
