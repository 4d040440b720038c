/*
 * Base class that every test extends. The local station server starts once per class, and its URL
 * is published as a system property before any test runs. Before each test the station file is
 * restored and the app's static singletons and caches are reset; after each test the map opened by
 * abreMapa is destroyed. The helpers reach private statics by reflection, drive the main looper,
 * and follow the app from the launcher to the map.
 */
package com.branero.santanderBikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.branero.about.AcercaDeActivity;
import com.branero.santanderBikes.cosasMapa.MarkerManager;
import com.branero.santanderBikes.data.CarrilesData;
import com.branero.santanderBikes.data.DataBaseManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ServidorJcdCaux;

/**
 * Base de los tests: arranca el sustituto de JCDecaux en loopback, abre la app como la abre
 * Android y borra el estado estatico que la app guarda entre arranques del proceso.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

	protected static ServidorJcdCaux servidor;
	protected static Path carpetaEstaciones;

	protected ActivityController<MapActivity> mapa;

	@BeforeClass
	public static void arrancaServidor() throws Exception {
		// A temporary copy, so tests can rewrite the station file without touching the one under
		// stubs.
		carpetaEstaciones = Files.createTempDirectory("estaciones");
		Files.copy(Paths.get("stubs/estaciones/Santander.json"), carpetaEstaciones.resolve("Santander.json"));
		servidor = new ServidorJcdCaux(0, carpetaEstaciones);
		System.setProperty("jcdcaux.servidor", servidor.url());
	}

	@AfterClass
	public static void paraServidor() {
		servidor.parar();
	}

	@Before
	public void limpiaEstado() throws Exception {
		// Restored before each test, undoing any change an earlier test made to the copy.
		Files.copy(Paths.get("stubs/estaciones/Santander.json"), carpetaEstaciones.resolve("Santander.json"), StandardCopyOption.REPLACE_EXISTING);
		// Nulling the singletons makes the next instance() call build a fresh one with this test's
		// application context.
		estatico(CarrilesData.class, "instance", null);
		estatico(DataBaseManager.class, "instance", null);
		estatico(MarkerManager.class, "stationsListCache", new Vector<>());
		((android.util.SparseArray<?>) leeEstatico(MarkerManager.class, "stationsMap")).clear();
		// Makes AcercaDeActivity.preparado() false again.
		estatico(AcercaDeActivity.class, "configurado", false);
		// Without a marker manager the map treats the stations as not loaded and goes to the
		// splash.
		MapActivity.markerManager = null;
	}

	/** Cierra el mapa; al destruirse cancela el temporizador de los dialogos de inicio. */
	@After
	public void cierraMapa() throws Exception {
		// Null in tests that never open the map; pending work runs first so nothing is left queued
		// against a destroyed activity.
		if (mapa != null) {
			idle();
			mapa.pause().stop().destroy();
		}
	}

	protected static void estatico(Class<?> clase, String campo, Object valor) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		// A null target only works for static fields.
		f.set(null, valor);
	}

	protected static Object leeEstatico(Class<?> clase, String campo) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		return f.get(null);
	}

	protected static void idle() {
		// Runs every task already due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static com.branero.santanderBikes.cosasMapa.ZoomLimitMapView mapView(MapActivity a) {
		return (com.branero.santanderBikes.cosasMapa.ZoomLimitMapView) a.findViewById(R.id.mapview);
	}

	/** La capa del mapa de ese tipo, o null si el mapa no la tiene. */
	protected static <T extends Overlay> T capa(MapActivity a, Class<T> tipo) {
		for (Overlay o : mapView(a).getOverlays()) {
			if (tipo.isInstance(o)) return tipo.cast(o);
		}
		return null;
	}

	/** La siguiente actividad que la app ha pedido abrir. */
	protected static Intent siguienteActividad() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Dibuja la vista como la dibuja la pantalla; el mapa rehace ahi su proyeccion. */
	protected static void pintaPantalla(android.view.View v) {
		// A Canvas with no bitmap is enough, since only the drawing pass matters.
		v.draw(new android.graphics.Canvas());
	}

	/** Procesa el hilo principal hasta que se cumple la condicion, 10 s como mucho. */
	protected static void espera(BooleanSupplier condicion) throws InterruptedException {
		// 1000 rounds of 10 ms give the limit of roughly 10 s; the sleeps let other threads, such
		// as a download, post their results.
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condicion.getAsBoolean()) return;
			Thread.sleep(10);
		}
		// Checks once more, so a late success still passes and a failure carries the message.
		assertTrue("no llego a cumplirse", condicion.getAsBoolean());
	}

	/** La actividad de la app que Android abre desde el lanzador, aun sin crear. */
	protected static ActivityController<SplashActivity> lanzaApp() {
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<android.content.pm.ResolveInfo> r = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lanzador, 0);
		// Fails if the manifest's launcher activity is not the splash; the first match is used.
		assertEquals(SplashActivity.class.getName(), r.get(0).activityInfo.name);
		// setClassName makes the launcher intent explicit, as Android does when it starts the app.
		return Robolectric.buildActivity(SplashActivity.class, lanzador.setClassName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name));
	}

	/** Abre la app desde el lanzador y sigue al splash hasta el mapa, ya con las estaciones. */
	protected MapActivity abreMapa() throws Exception {
		SplashActivity splash = lanzaApp().setup().get();
		// The splash finishes once it has started the next screen.
		espera(() -> splash.isFinishing());
		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), siguiente.getComponent().getClassName());
		// Built from the intent the splash started, and kept in the field so cierraMapa and recrea
		// can reach it.
		mapa = Robolectric.buildActivity(MapActivity.class, siguiente).setup();
		esperaDescarga();
		return mapa.get();
	}

	/** Espera a que acabe la descarga de estaciones en curso. */
	protected static void esperaDescarga() throws Exception {
		Field cargando = MarkerManager.class.getDeclaredField("loading");
		cargando.setAccessible(true);
		espera(() -> {
			try {
				// Polls the private loading flag of the current marker manager until the download
				// is over.
				return !cargando.getBoolean(MapActivity.markerManager);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}
}
