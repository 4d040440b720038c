/*
 * Exercises the map screen end to end: zoom limits and state kept across rotation, the bike-lane
 * overlay and how it clips, centring on the location fix, the timer and its stored start, the
 * start-up dialogs and their once-only checkboxes, the out-of-season warning, the banner and the
 * about menu. Most tests open the map through abreMapa, so stations are already loaded. Tests that
 * change data do it with sql or preferences before opening, because the screen reads them while it
 * starts.
 */
package com.branero.santanderBikes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branero.about.AcercaDeActivity;
import com.branero.santanderBikes.cosasMapa.CarrilesOverlay;
import com.branero.santanderBikes.cosasMapa.ZoomLimitMapView;
import com.branero.santanderBikes.data.CarrilesData;
import com.branero.santanderBikes.data.DataBaseManager;
import com.branero.santanderBikes.vistas.DialogoAlertaActualizacion;
import com.branero.santanderBikes.vistas.DialogoAlertaAnuncio;
import com.branero.santanderBikes.vistas.DragTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapActivityTest extends PruebaApp {

	private static void sql(String sentencia) {
		// Goes through the same singleton the app uses, so rows changed before abreMapa are what
		// the screen reads.
		DataBaseManager.instance().getWritableDatabase().execSQL(sentencia);
	}

	private static void noMostrarAyuda() {
		// With this preference off, the start-up timer skips the help and shows the update alert
		// first.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("MostrarAyudaInicial", false).commit();
	}

	/** Espera al temporizador de 3 s de un arranque nuevo y devuelve el dialogo que abre. */
	private static Dialog dialogoDeInicio() throws Exception {
		// Polls until a dialog exists and is showing, because it only appears once the start-up
		// timer fires.
		espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void abreEnElZoomInicialDentroDeSusLimites() throws Exception {
		ZoomLimitMapView mapa = mapView(abreMapa());
		// The map opens at 14, which is also the minimum; setZoom outside 14 to 17 is clamped, so
		// 3 gives 14 and 19 gives 17.
		assertEquals(14, mapa.getZoomLevel());
		assertEquals(14, mapa.getMinZoomLevel());
		assertEquals(17, mapa.getMaxZoomLevel());
		// The scroll limits are in micro-degrees, so dividing by 1E6 gives degrees, checked to
		// within 1E-4.
		assertEquals(43.4950, mapa.getScrollableAreaLimit().getLatNorthE6() / 1E6, 1E-4);
		assertEquals(-3.8800, mapa.getScrollableAreaLimit().getLonWestE6() / 1E6, 1E-4);
		mapa.getController().setZoom(3);
		assertEquals(14, mapa.getZoomLevel());
		mapa.getController().setZoom(19);
		assertEquals(17, mapa.getZoomLevel());
	}

	@Test
	public void sinDatosCargadosPasaAlSplash() {
		// Built directly, with no splash before it and no loaded stations, since the base class
		// nulls markerManager and empties the cache.
		MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alGirarMantieneZoomYCentro() throws Exception {
		ZoomLimitMapView mapa = mapView(abreMapa());
		mapa.getController().setZoom(16);
		mapa.getController().setCenter(new GeoPoint(43.4700, -3.7900));
		// recreate rebuilds the activity as a rotation does; zoom and centre must survive, the
		// centre to within 1E-3 degrees.
		mapa = mapView(recrea());
		assertEquals(16, mapa.getZoomLevel());
		assertEquals(43.4700, mapa.getMapCenter().getLatitudeE6() / 1E6, 1E-3);
		assertEquals(-3.7900, mapa.getMapCenter().getLongitudeE6() / 1E6, 1E-3);
	}

	/** Lienzo que guarda los trazos que le pintan. */
	static class Lienzo extends Canvas {
		/**
		 * Paths are kept by reference and in drawing order; every other drawing call goes to the
		 * plain Canvas.
		 */
		final List<Path> trazos = new ArrayList<>();

		@Override
		public void drawPath(Path path, Paint paint) {
			trazos.add(path);
		}
	}

	private static CarrilesOverlay carriles(MapActivity a) {
		// Null when the map has no lane overlay, as when the Tramos table is empty.
		return capa(a, CarrilesOverlay.class);
	}

	@Test
	public void elBotonDeCarrilesLosMuestraYOculta() throws Exception {
		MapActivity a = abreMapa();
		ImageButton boton = a.findViewById(R.id.bMostrarCarriles);
		// The overlay starts hidden; each click toggles it and swaps the button's drawable.
		assertFalse(carriles(a).isEnabled());
		boton.performClick();
		assertTrue(carriles(a).isEnabled());
		assertEquals(R.drawable.carril_bici_activo, shadowOf(boton.getDrawable()).getCreatedFromResId());
		boton.performClick();
		assertFalse(carriles(a).isEnabled());
		assertEquals(R.drawable.carril_bici_inactivo, shadowOf(boton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sinTramosNoHayBotonDeCarriles() throws Exception {
		// The table is emptied before the map opens, so the screen never adds the overlay and
		// hides its button.
		sql("DELETE FROM Tramos");
		MapActivity a = abreMapa();
		assertNull(carriles(a));
		assertEquals(View.GONE, a.findViewById(R.id.bMostrarCarriles).getVisibility());
	}

	@Test
	public void losCarrilesSePintanHastaMediaVistaFueraDeCadaBorde() throws Exception {
		ZoomLimitMapView mapa = mapView(abreMapa());
		// Draws once so the projection matches the view before any point is converted to pixels.
		pintaPantalla(mapa);
		GeoPoint punto = CarrilesData.getInstance().tramos[0].getPuntos().get(0);
		Rect r = new Rect();
		// The point goes a quarter view past the right and bottom edges.
		for (int paso = 0; paso < 2; paso++) {
			mapa.getDrawingRect(r);
			Point p = mapa.getProjection().toPixels(punto, null);
			// Pass 0 scrolls the point a quarter view past the right edge, and pass 1 a quarter
			// view past the bottom. For example, with right 480 and width 480, a point at x 300
			// scrolls by 300 - 480 - 120 = -300, which leaves it 120 past the new right edge of
			// 180.
			mapa.scrollBy(paso == 0 ? p.x - r.right - r.width() / 4 : 0, paso == 1 ? p.y - r.bottom - r.height() / 4 : 0);
		}
		mapa.getDrawingRect(r);
		Lienzo lienzo = new Lienzo();
		// this.mapa is the activity controller from the base class, while the local mapa is the
		// map view.
		carriles(this.mapa.get()).draw(lienzo, mapa, false);
		RectF limites = new RectF();
		lienzo.trazos.get(0).computeBounds(limites, true);
		// The point must be drawn unclipped a quarter view out, and nothing may go beyond half a
		// view past the edge; the -1 allows for rounding.
		assertTrue(limites.right >= r.right + r.width() / 4 - 1 && limites.right <= r.right + r.width() / 2);
		assertTrue(limites.bottom >= r.bottom + r.height() / 4 - 1 && limites.bottom <= r.bottom + r.height() / 2);
	}

	@Test
	public void unPuntoFueraDelAreaCortaElCarrilEnDos() throws Exception {
		ZoomLimitMapView mapa = mapView(abreMapa());
		pintaPantalla(mapa);
		List<GeoPoint> puntos = CarrilesData.getInstance().tramos[0].getPuntos();
		// The test relies on the overlay drawing from this same list, so moving point 2 outside
		// the area changes the next draw.
		puntos.set(2, new GeoPoint(43.30, -3.80));
		Lienzo lienzo = new Lienzo();
		carriles(this.mapa.get()).draw(lienzo, mapa, false);
		// Only the pieces 0-1 and 3-4 are drawn, with no line from 1 to 3 across the gap.
		double esperado = 0;
		for (int i : new int[] {0, 3}) {
			Point desde = mapa.getProjection().toPixels(puntos.get(i), null);
			Point hasta = mapa.getProjection().toPixels(puntos.get(i + 1), null);
			esperado += Math.hypot(hasta.x - desde.x, hasta.y - desde.y);
		}
		// The path length must equal the two kept segments to within one pixel; a line bridging
		// the gap would make it longer.
		assertEquals(esperado, new android.graphics.PathMeasure(lienzo.trazos.get(0), false).getLength(), 1);
	}

	@Test
	public void centrarLlevaALaPosicionSiHayFijoYEstaEnElMapa() throws Exception {
		// Granted before the map opens, so the only thing missing at the first click is a fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MapActivity a = abreMapa();
		ZoomLimitMapView mapa = mapView(a);
		View centrar = a.findViewById(R.id.centrarMiPosicion);
		centrar.performClick();
		assertEquals(a.getString(R.string.gpsNoFijado), ShadowToast.getTextOfLatestToast());

		LocationManager lm = (LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fijo = new Location(LocationManager.GPS_PROVIDER);
		fijo.setLatitude(40.4168);
		fijo.setLongitude(-3.7038);
		// A fix outside the scroll limits is refused with a toast and leaves the zoom at 14.
		shadowOf(lm).simulateLocation(fijo);
		idle();
		centrar.performClick();
		assertEquals(a.getString(R.string.fueraDelMapa), ShadowToast.getTextOfLatestToast());
		assertEquals(14, mapa.getZoomLevel());

		fijo.setLatitude(43.4700);
		fijo.setLongitude(-3.7900);
		shadowOf(lm).simulateLocation(fijo);
		idle();
		centrar.performClick();
		// Advances the main looper 2 s and lets the map apply pending scrolling, so the move has
		// finished before zoom 15 and the centre are checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		mapa.computeScroll();
		assertEquals(15, mapa.getZoomLevel());
		assertEquals(43.4700, mapa.getMapCenter().getLatitudeE6() / 1E6, 1E-3);
		assertEquals(-3.7900, mapa.getMapCenter().getLongitudeE6() / 1E6, 1E-3);
	}

	private static String cuenta(MapActivity a) {
		return ((TextView) a.findViewById(R.id.textoContador)).getText().toString();
	}

	@Test
	public void elCronoCuentaSeReiniciaYSeCierra() throws Exception {
		MapActivity a = abreMapa();
		DragTimer crono = a.findViewById(R.id.timer);
		assertEquals(View.GONE, crono.getVisibility());
		a.findViewById(R.id.activarCrono).performClick();
		assertEquals(View.VISIBLE, crono.getVisibility());
		// Polls in real time until the display reaches one second.
		espera(() -> cuenta(a).equals("00:00:01"));

		a.findViewById(R.id.textoContador).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBotones).getVisibility());
		a.findViewById(R.id.bReset).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.layoutBotones).getVisibility());
		idle();
		assertEquals("00:00:00", cuenta(a));

		a.findViewById(R.id.textoContador).performClick();
		a.findViewById(R.id.bClose).performClick();
		assertEquals(View.GONE, crono.getVisibility());
		// Closing stores -1 as the start time.
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(a).getLong("startTimer", 0));
	}

	private static void inicioCrono(long haceMs) {
		// Backdates the stored start by haceMs, as if the timer had been started that long ago in
		// an earlier run.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("startTimer", System.currentTimeMillis() - haceMs).commit();
	}

	@Test
	public void elCronoSigueEnUnMapaNuevoDentroDeDosHoras() throws Exception {
		inicioCrono(3600 * 1000L);
		MapActivity a = abreMapa();
		assertEquals(View.VISIBLE, a.findViewById(R.id.timer).getVisibility());
		// The timer was started an hour ago, so the display resumes at 01:00:0x rather than at
		// zero.
		espera(() -> cuenta(a).startsWith("01:00:0"));
	}

	@Test
	public void unCronoDeHaceMasDeDosHorasEmpiezaDeCero() throws Exception {
		// Three hours ago lies beyond the two-hour window, so the map leaves the timer hidden and
		// a new start counts from zero.
		inicioCrono(3 * 3600 * 1000L);
		MapActivity a = abreMapa();
		assertEquals(View.GONE, a.findViewById(R.id.timer).getVisibility());
		a.findViewById(R.id.activarCrono).performClick();
		espera(() -> cuenta(a).equals("00:00:01"));
	}

	@Test
	public void laAyudaSaleSolaHastaMarcarLaCasillaYTieneTresPaginas() throws Exception {
		abreMapa();
		// On a fresh start with default preferences the help dialog comes first.
		Dialog d = dialogoDeInicio();
		assertTrue(d instanceof AyudaActivity);
		android.view.ViewGroup paginas = d.findViewById(R.id.contenedorVista);
		assertEquals(View.INVISIBLE, d.findViewById(R.id.bAtras).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.bTerminar).getVisibility());
		d.findViewById(R.id.bAdelante).performClick();
		assertTrue(paginas.getChildAt(0) instanceof android.widget.TableLayout);
		d.findViewById(R.id.bAtras).performClick();
		assertNull(d.findViewById(R.id.checkBoxNoRepetir));
		d.findViewById(R.id.bAdelante).performClick();
		d.findViewById(R.id.bAdelante).performClick();
		// Two clicks from the first page reach the third and last page: forward disappears and the
		// checkbox shows.
		assertEquals(View.GONE, d.findViewById(R.id.bAdelante).getVisibility());
		android.widget.CheckBox casilla = d.findViewById(R.id.checkBoxNoRepetir);
		assertEquals(View.VISIBLE, casilla.getVisibility());
		casilla.setChecked(true);
		d.findViewById(R.id.bTerminar).performClick();
		assertFalse(d.isShowing());
		// The ticked box is stored, so the help is no longer due at start.
		assertFalse(AyudaActivity.mostrarAyudaInicio(RuntimeEnvironment.getApplication()));

		// The next fresh start shows the update alert instead.
		mapa.pause().stop().destroy();
		// Statics are reset but preferences are kept, which is what makes the new start skip the
		// help.
		limpiaEstado();
		abreMapa();
		assertTrue(dialogoDeInicio() instanceof DialogoAlertaActualizacion);
	}

	@Test
	public void elBotonDeAyudaLaAbreSinCasilla() throws Exception {
		MapActivity a = abreMapa();
		a.findViewById(R.id.bAyuda).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AyudaActivity && d.isShowing());
		d.findViewById(R.id.bAdelante).performClick();
		d.findViewById(R.id.bAdelante).performClick();
		// When opened from the button, the help never offers the checkbox, even on its last page.
		assertEquals(View.GONE, d.findViewById(R.id.checkBoxNoRepetir).getVisibility());
	}

	@Test
	public void conValenceElAnuncioSigueALaAyudaYSuCasillaLoQuita() throws Exception {
		// Setting contract to 15 makes the ad dialog follow the help once the help is dismissed.
		sql("UPDATE Config SET contract = 15");
		abreMapa();
		Dialog ayuda = dialogoDeInicio();
		ayuda.dismiss();
		idle();
		Dialog anuncio = ShadowDialog.getLatestDialog();
		assertTrue(anuncio instanceof DialogoAlertaAnuncio && anuncio.isShowing());
		((android.widget.CheckBox) anuncio.findViewById(R.id.checkBoxNoRepetir)).setChecked(true);
		// With the box ticked, the download button closes the ad, opens the store and records that
		// the ad is not to be shown again.
		anuncio.findViewById(R.id.dialogoDescargar).performClick();
		assertFalse(anuncio.isShowing());
		assertEquals("market://details?id=com.branero.metroapp", siguienteActividad().getDataString());
		assertFalse(DialogoAlertaAnuncio.mostrarAlerta(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void alGirarAntesDeLosDialogosDeInicioSalenEnLaNueva() throws Exception {
		abreMapa();
		// The activity is recreated before the start-up timer fires; the dialog must then belong
		// to the new activity, reached through the context wrapper the dialog holds.
		MapActivity nueva = recrea();
		assertSame(nueva, ((android.content.ContextWrapper) dialogoDeInicio().getContext()).getBaseContext());
	}

	@Test
	public void sinTiendaLasAlertasSeCierranSinFallar() {
		// No activity resolves the store intent here; both buttons must still close their dialogs
		// without throwing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		Dialog anuncio = new DialogoAlertaAnuncio(a);
		anuncio.show();
		anuncio.findViewById(R.id.dialogoDescargar).performClick();
		assertFalse(anuncio.isShowing());
		Dialog actualizacion = new DialogoAlertaActualizacion(a);
		actualizacion.show();
		actualizacion.findViewById(R.id.dialogoActualizar).performClick();
		assertFalse(actualizacion.isShowing());
	}

	@Test
	public void laAlertaDeActualizacionAbreLaTienda() throws Exception {
		noMostrarAyuda();
		MapActivity a = abreMapa();
		Dialog d = dialogoDeInicio();
		assertTrue(d instanceof DialogoAlertaActualizacion);
		d.findViewById(R.id.dialogoActualizar).performClick();
		assertFalse(d.isShowing());
		Intent tienda = siguienteActividad();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals(a.getString(R.string.marketURL), tienda.getDataString());
	}

	@Test
	public void laAlertaDeActualizacionSaleUnaDeCadaDiezAperturas() {
		List<Integer> aperturas = new ArrayList<>();
		for (int i = 1; i <= 21; i++) {
			if (DialogoAlertaActualizacion.mostrarAlerta(RuntimeEnvironment.getApplication())) aperturas.add(i);
		}
		// Each call counts one opening, and the alert is due on the first opening and then every
		// tenth: 1, 11, 21.
		assertEquals(List.of(1, 11, 21), aperturas);
		DialogoAlertaActualizacion d = new DialogoAlertaActualizacion(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		d.show();
		// Later only closes the dialog; no store intent is started.
		d.findViewById(R.id.dialogoMasTarde).performClick();
		assertFalse(d.isShowing());
		assertNull(siguienteActividad());
	}

	@Test
	public void fueraDeTemporadaAvisa() throws Exception {
		// The database has no season columns, so they are added here before the map reads Config.
		sql("ALTER TABLE Config ADD COLUMN periodoActividad INTEGER");
		sql("ALTER TABLE Config ADD COLUMN inicio TEXT");
		sql("ALTER TABLE Config ADD COLUMN fin TEXT");
		// The window is set in the half of the year that is not the current one, so today always
		// falls outside it.
		boolean primerSemestre = Calendar.getInstance().get(Calendar.MONTH) < 6;
		sql(primerSemestre ? "UPDATE Config SET periodoActividad = 1, inicio = '01/08', fin = '30/09'"
				: "UPDATE Config SET periodoActividad = 1, inicio = '01/02', fin = '31/03'");
		MapActivity a = abreMapa();
		AlertDialog aviso = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(aviso.isShowing());
		assertEquals(a.getString(R.string.tituloDialogoFueraPlazo), shadowOf(aviso).getTitle().toString());
	}

	@Test
	public void elBannerAbreLaWebDelDesarrollador() throws Exception {
		MapActivity a = abreMapa();
		a.findViewById(R.id.bannerGga).performClick();
		assertEquals(a.getString(R.string.ggaUrl), siguienteActividad().getDataString());
	}

	@Test
	public void elMenuAcercaDePreparaYAbreLaPantalla() throws Exception {
		MapActivity a = abreMapa();
		// The menu item both prepares the about screen's static configuration and starts the
		// screen.
		assertTrue(shadowOf(a).clickMenuItem(R.id.about));
		assertTrue(AcercaDeActivity.preparado());
		assertEquals(AcercaDeActivity.class.getName(), siguienteActividad().getComponent().getClassName());
	}

	private MapActivity recrea() {
		// Runs pending work after recreate so the new instance is fully set up, then returns it
		// from the controller.
		mapa.recreate();
		idle();
		return mapa.get();
	}
}
