/*
 * Prints a readable dump of one running screen. arranca picks the screen and lets the main looper
 * settle. describe then walks the view tree depth-first, indenting two spaces per level, and
 * prints texts, the map's zoom and centre with every station of its station overlays, and the id
 * of any other view that has one.
 */
package com.branero.santanderBikes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branero.santanderBikes.cosasMapa.EstacionOverlay;
import com.branero.santanderBikes.cosasMapa.ZoomLimitMapView;
import com.branero.santanderBikes.data.Station;

import org.junit.Test;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;

/**
 * Arranque de la app bajo Robolectric, que hace aqui de dispositivo: abre la actividad del
 * lanzador del manifiesto (o la de -Dactividad=CLASE), con el sustituto de JCDecaux sirviendo
 * stubs/estaciones, y escribe lo que muestra. No es un test: mvn test -Dtest=Arranque
 */
public class Arranque extends PruebaApp {

	@Test
	public void arranca() throws Exception {
		String clase = System.getProperty("actividad");
		// Without the property the app starts as from the launcher and follows the splash to the
		// map; a named class must extend Activity, or asSubclass throws.
		Activity actividad = clase == null ? abreMapa()
				: Robolectric.buildActivity(Class.forName(clase).asSubclass(Activity.class)).setup().get();
		idle();
		System.out.println("== " + actividad.getClass().getName() + ": " + actividad.getTitle());
		describe(actividad.getWindow().getDecorView(), "");
	}

	private static void describe(View v, String sangria) {
		// A hidden view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Only ids in the app's own resource package, whose top byte is 0x7f, are looked up by
		// name; framework and generated ids print nothing.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView) {
			System.out.println(sangria + v.getClass().getSimpleName() + " " + id + ": " + ((TextView) v).getText());
		} else if (v instanceof ZoomLimitMapView) {
			ZoomLimitMapView mapa = (ZoomLimitMapView) v;
			System.out.println(sangria + "mapa, zoom " + mapa.getZoomLevel() + ", centro " + mapa.getMapCenter());
			for (Overlay o : mapa.getOverlays()) {
				if (!(o instanceof EstacionOverlay)) continue;
				EstacionOverlay estaciones = (EstacionOverlay) o;
				for (int i = 0; i < estaciones.size(); i++) {
					Station s = estaciones.getItem(i);
					System.out.println(sangria + "  estacion " + s.getId() + " " + s.getStationName() + ": "
							+ s.getAvailableBikesString() + " bicis, " + s.getFreeSpotsString() + " huecos");
				}
			}
		} else if (!id.isEmpty()) {
			System.out.println(sangria + v.getClass().getSimpleName() + " " + id);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), sangria + "  ");
		}
	}
}
