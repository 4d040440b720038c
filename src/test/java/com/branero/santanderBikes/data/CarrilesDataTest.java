/*
 * Tests how CarrilesData reads the Config row: the season dates, the contract, the initial centre
 * and the bounding box. Each test reads from a database that datos builds.
 */
package com.branero.santanderBikes.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branero.santanderBikes.PruebaApp;
import com.branero.santanderBikes.R;
import com.branero.santanderBikes.jcdCaux.JcdCauxConnector;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CarrilesDataTest extends PruebaApp {

	/** Builds the app's database with this Config row and no sections. */
	private static CarrilesData datos(String columnasExtra, String config) {
		Context c = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(c.getDatabasePath(c.getString(R.string.dbName)), null);
		// Values in config must follow these eight columns and then columnasExtra, in that order.
		db.execSQL("CREATE TABLE Config (lon_i REAL, lat_i REAL, zoom_i INTEGER, north REAL, south REAL, east REAL, west REAL, contract INTEGER" + columnasExtra + ")");
		db.execSQL("INSERT INTO Config VALUES (" + config + ")");
		// Tramos is created empty, which leaves tramos null as asserted below.
		db.execSQL("CREATE TABLE Tramos (id INTEGER, Nombre TEXT)");
		db.setVersion(1);
		db.close();
		return new CarrilesData();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void laTemporadaDejaFueraLasFechasQueNoEstanEntreInicioYFin() {
		CarrilesData d = datos(", periodoActividad INTEGER, inicio TEXT, fin TEXT",
				"-0.37, 39.47, 13, 39.6, 39.3, -0.2, -0.5, 15, 1, '01/06', '30/09'");
		// Date takes years since 1900 and 0-based months, so (anyo, 6, 15) is 15 July, inside
		// 01/06–30/09, while 15 October and 31 May fall outside.
		int anyo = new Date().getYear();
		assertFalse(d.estoyFueraDeFechas(new Date(anyo, 6, 15)));
		assertTrue(d.estoyFueraDeFechas(new Date(anyo, 9, 15)));
		assertTrue(d.estoyFueraDeFechas(new Date(anyo, 4, 31)));
		assertEquals(JcdCauxConnector.Contract.Valence, d.contract);
		assertEquals(39.47, d.initialCenter.getLatitudeE6() / 1E6, 1E-4);
		assertNull(d.tramos);
	}

	@Test
	public void sinColumnaDeTemporadaNuncaEstaFueraYUnLimiteCeroQuitaLaCaja() {
		CarrilesData d = datos("", "-3.81, 43.46, 14, 43.5, 43.43, 0, -3.88, 8");
		assertFalse(d.estoyFueraDeFechas(new Date()));
		// east is 0 in this row, and a zero limit leaves boundingBox null.
		assertNull(d.boundingBox);
	}
}
