/*
 * Tests Station built from a station JSON object: the score for walking and for cycling, closed
 * stations, the binary round trip with the favourite flag, and the south-to-north sort.
 */
package com.branero.santanderBikes.data;

import static org.junit.Assert.*;

import com.branero.santanderBikes.PruebaApp;
import com.branero.santanderBikes.data.Station.Puntuacion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class StationTest extends PruebaApp {

	private static Station estacion(int numero, double lat, String estado, int bicis, int huecos) throws Exception {
		// Each station has 20 bike_stands and the same address and longitude; only id, latitude,
		// status and counts vary.
		return new Station(new JSONObject("{\"number\":" + numero + ",\"address\":\"Plaza de Cañadío\",\"position\":{\"lat\":" + lat
				+ ",\"lng\":-3.8},\"bike_stands\":20,\"status\":\"" + estado + "\",\"available_bikes\":" + bicis
				+ ",\"available_bike_stands\":" + huecos + "}"));
	}

	@Test
	public void laPuntuacionVaPorElPorcentajeDePuestos() throws Exception {
		// Walking scores the bikes out of 20: 0 is muyMalo, 3 (15 %) malo, 4 and 5 (20–25 %)
		// bueno, and 6 (30 %) muyBueno. Cycling scores the free spots the same way.
		assertEquals(Puntuacion.muyMalo, estacion(1, 43.4, "OPEN", 0, 20).getPuntuacionAndando());
		assertEquals(Puntuacion.malo, estacion(1, 43.4, "OPEN", 3, 17).getPuntuacionAndando());
		assertEquals(Puntuacion.bueno, estacion(1, 43.4, "OPEN", 4, 16).getPuntuacionAndando());
		assertEquals(Puntuacion.bueno, estacion(1, 43.4, "OPEN", 5, 15).getPuntuacionAndando());
		assertEquals(Puntuacion.muyBueno, estacion(1, 43.4, "OPEN", 6, 14).getPuntuacionAndando());
		assertEquals(Puntuacion.muyMalo, estacion(1, 43.4, "OPEN", 20, 0).getPuntuacionEnBici());
		assertEquals(Puntuacion.malo, estacion(1, 43.4, "OPEN", 17, 3).getPuntuacionEnBici());
		assertEquals(Puntuacion.muyBueno, estacion(1, 43.4, "OPEN", 14, 6).getPuntuacionEnBici());
	}

	@Test
	public void unaEstacionCerradaNoTieneDatos() throws Exception {
		// CLOSED overrides the counts 5 and 15: both scores are noDisponible, bikes read -1 and
		// free spots read "?".
		Station cerrada = estacion(8, 43.4, "CLOSED", 5, 15);
		assertEquals(Puntuacion.noDisponible, cerrada.getPuntuacionAndando());
		assertEquals(Puntuacion.noDisponible, cerrada.getPuntuacionEnBici());
		assertEquals(-1, cerrada.getAvailableBikes());
		assertEquals("?", cerrada.getFreeSpotsString());
	}

	@Test
	public void seGuardaYSeLeeIgualConSuFavorita() throws Exception {
		Station s = estacion(5, 43.46326, "OPEN", 3, 11);
		s.setFavorita(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		s.serialize(new DataOutputStream(bytes));
		// Reads the bytes back in the order serialize wrote them.
		Station leida = new Station(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertTrue(leida.isTheSame(s));
		assertEquals("Plaza de Cañadío", leida.getStationName());
		assertEquals(3, leida.getAvailableBikes());
		assertEquals(11, leida.getFreeSpots());
		// 3 bikes still score malo after the round trip, as 3 of 20 did above.
		assertEquals(Puntuacion.malo, leida.getPuntuacionAndando());
		assertTrue(leida.isFavorita());
	}

	@Test
	public void seOrdenanDeSurANorte() throws Exception {
		List<Station> lista = new ArrayList<>(List.of(estacion(1, 43.47, "OPEN", 1, 1), estacion(2, 43.45, "OPEN", 1, 1), estacion(3, 43.46, "OPEN", 1, 1)));
		Collections.sort(lista);
		// Sorting goes by ascending latitude: 43.45 (id 2), 43.46 (id 3), 43.47 (id 1).
		assertEquals(List.of(2, 3, 1), List.of(lista.get(0).getId(), lista.get(1).getId(), lista.get(2).getId()));
	}
}
