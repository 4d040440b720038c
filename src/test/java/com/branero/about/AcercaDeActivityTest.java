/*
 * Drives the about screen under Robolectric and checks it through the intents it asks to start,
 * read back in order with siguienteActividad. Most tests open it through abre, which clicks the
 * test activity's button so the static configuration is set just as the app sets it; the last
 * translator test calls prepara directly instead. The base class clears that configuration before
 * each test, so preparado starts false every time.
 */
package com.branero.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branero.santanderBikes.PruebaApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AcercaDeActivityTest extends PruebaApp {

	/** Prepares the screen as TestAboutActivity's button does, and opens it. */
	private static AcercaDeActivity abre() {
		TestAboutActivity prueba = Robolectric.buildActivity(TestAboutActivity.class).setup().get();
		prueba.findViewById(R.id.button1).performClick();
		// The button only starts the screen; the test then builds the screen from that same
		// intent, as Android would.
		Intent i = siguienteActividad();
		assertEquals(AcercaDeActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(AcercaDeActivity.class, i).setup().get();
	}

	private static void pagina(AcercaDeActivity a, int n) {
		// Each click moves one page forward; pages count from 0, so n = 3 reaches the fourth and
		// last.
		for (int i = 0; i < n; i++) a.findViewById(R.id.botonAdelante).performClick();
	}

	private static ListView lista(AcercaDeActivity a, int id) {
		ListView lv = a.findViewById(id);
		// Makes the list create its rows without a layout pass, so getChildCount and getChildAt
		// can see them.
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void elBotonDePruebaPreparaYAbreLaPantalla() {
		// False here only because PruebaApp resets the static flag before each test.
		assertFalse(AcercaDeActivity.preparado());
		AcercaDeActivity a = abre();
		assertTrue(AcercaDeActivity.preparado());
		assertEquals("descripcion bala bla bla bla bla", ((TextView) a.findViewById(R.id.descripcionApp)).getText().toString());
	}

	@Test
	public void adelanteYAtrasRecorrenLasCuatroPaginas() {
		AcercaDeActivity a = abre();
		View atras = a.findViewById(R.id.botonAtras), adelante = a.findViewById(R.id.botonAdelante);
		// The first page has no back button to show.
		assertEquals(View.INVISIBLE, atras.getVisibility());
		assertNotNull(a.findViewById(R.id.botonValorar));
		pagina(a, 1);
		assertNotNull(a.findViewById(R.id.logo));
		pagina(a, 1);
		assertNotNull(a.findViewById(R.id.listaApps));
		assertEquals(View.VISIBLE, atras.getVisibility());
		assertEquals(View.VISIBLE, adelante.getVisibility());
		// Two clicks from the third page still end on the last one, so a forward click on the last
		// page does nothing, as the single back click below confirms.
		pagina(a, 2);
		assertNotNull(a.findViewById(R.id.listaTraductores));
		assertEquals(View.INVISIBLE, adelante.getVisibility());
		atras.performClick();
		assertNotNull(a.findViewById(R.id.listaApps));
		// Only the current page's views are in the hierarchy, so the translators list is gone once
		// the page changes.
		assertNull(a.findViewById(R.id.listaTraductores));
	}

	@Test
	public void laPrimeraPaginaValoraComparteYPideSugerencias() {
		AcercaDeActivity a = abre();
		assertEquals(R.drawable.img_metro, shadowOf(((ImageView) a.findViewById(R.id.iconoApp)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.botonValorar).performClick();
		assertEquals("market://details?id=com.branero.metroapp", siguienteActividad().getDataString());

		a.findViewById(R.id.botonCompartir).performClick();
		// Share and feedback start a chooser; the real intent is inside it under EXTRA_INTENT.
		Intent compartir = siguienteActividad().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.branero.metroapp", compartir.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.botonFeedback).performClick();
		Intent correo = siguienteActividad().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {a.getString(R.string.mailSugerencias)}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void sinAplicacionQueLoAbraSaleElAviso() {
		AcercaDeActivity a = abre();
		// With activity checking on, starting an intent that nothing resolves fails, and the
		// screen shows a toast instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.botonValorar).performClick();
		assertEquals(a.getString(R.string.errNoMarket), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.botonFeedback).performClick();
		assertEquals(a.getString(R.string.errNoActivity), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void elLogoYElTituloAbrenLaWebDelDesarrollador() {
		AcercaDeActivity a = abre();
		pagina(a, 1);
		a.findViewById(R.id.logo).performClick();
		assertEquals(a.getString(R.string.ggaUrl), siguienteActividad().getDataString());
		a.findViewById(R.id.titulo).performClick();
		assertEquals(a.getString(R.string.ggaUrl), siguienteActividad().getDataString());
	}

	@Test
	public void lasOtrasAppsSeListanYAbrenSuTienda() {
		AcercaDeActivity a = abre();
		pagina(a, 2);
		ListView lv = lista(a, R.id.listaApps);
		// Three other apps are listed; the third row's title and icon are checked, and a click on
		// the second row opens its store page.
		assertEquals(3, lv.getChildCount());
		View fila = lv.getChildAt(2);
		assertEquals("Bici Valencia", ((TextView) fila.findViewById(R.id.titulo)).getText().toString());
		assertEquals(R.drawable.img_bicivalencia, shadowOf(((ImageView) fila.findViewById(R.id.icono)).getDrawable()).getCreatedFromResId());
		shadowOf(lv).performItemClick(1);
		assertEquals("market://details?id=com.branero.metroapp", siguienteActividad().getDataString());
	}

	@Test
	public void unTraductorConCorreoYWebDejaElegir() {
		AcercaDeActivity a = abre();
		pagina(a, 3);
		ListView lv = lista(a, R.id.listaTraductores);
		View fila = lv.getChildAt(1);
		assertEquals("(" + a.getString(R.string.ingles) + ")", ((TextView) fila.findViewById(R.id.idioma)).getText().toString());
		assertEquals("Sample Studio", ((TextView) fila.findViewById(R.id.traductor)).getText().toString());
		assertEquals(R.drawable.img_ingles, shadowOf(((ImageView) fila.findViewById(R.id.imagen)).getDrawable()).getCreatedFromResId());

		// A translator with both email and web gets a two-item choice: item 0 writes a mail and
		// item 1 opens the web page.
		shadowOf(lv).performItemClick(1);
		AlertDialog eleccion = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, eleccion.getListView().getCount());
		shadowOf(eleccion).clickOnItem(0);
		Intent correo = siguienteActividad().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"translate@samplestudio.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail subject ends with the translator's language name.
		assertTrue(correo.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(a.getString(R.string.ingles)));

		shadowOf(lv).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("http://www.samplestudio.example", siguienteActividad().getDataString());
	}

	@Test
	public void unTraductorConSoloCorreoOSoloWebVaDirecto() {
		ArrayList<Traductor> traductores = new ArrayList<>(List.of(
				new Traductor("Solo Web", "http://web.example", null, Traductor.FRENCH),
				new Traductor("Solo Correo", null, "correo@traductor.example", Traductor.JAPANESE)));
		// Set up directly, so the screen is built with no intent at all.
		AcercaDeActivity.prepara(traductores, "d", null, "market://x", "http://x.example");
		AcercaDeActivity a = Robolectric.buildActivity(AcercaDeActivity.class).setup().get();
		pagina(a, 3);
		ListView lv = lista(a, R.id.listaTraductores);
		shadowOf(lv).performItemClick(0);
		assertEquals("http://web.example", siguienteActividad().getDataString());
		shadowOf(lv).performItemClick(1);
		Intent correo = siguienteActividad().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"correo@traductor.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Each of these translators has only one contact, so a click opens it at once and no
		// choice dialog ever appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unIdiomaFueraDe0A7SeRechaza() {
		// Only language codes 0 to 7 are accepted; the neighbours on both sides throw Error.
		assertThrows(Error.class, () -> new Traductor("x", null, null, 8));
		assertThrows(Error.class, () -> new Traductor("x", null, null, -1));
	}
}
