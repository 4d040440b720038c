/*
 * Tests the connector that fetches a contract's stations from the server. It covers a multibyte
 * name split across two 512-byte blocks, ParseException on an unknown contract or a cut body, and
 * the lookup of contracts by database id.
 */
package com.branero.santanderBikes.jcdCaux;

import static org.junit.Assert.*;

import com.branero.santanderBikes.PruebaApp;
import com.branero.santanderBikes.data.Station;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JcdCauxConnectorTest extends PruebaApp {

	private static List<Station> pide(JcdCauxConnector.Contract contrato) throws ParseException {
		List<Station> recibidas = new ArrayList<>();
		// completeInfo hands each parsed station to the callback, which collects them in order.
		JcdCauxConnector.completeInfo(contrato, recibidas::add);
		return recibidas;
	}

	private static String estacion(int numero, String direccion) {
		return "{\"number\":" + numero + ",\"address\":\"" + direccion + "\",\"position\":{\"lat\":43.46,\"lng\":-3.81},"
				+ "\"bike_stands\":10,\"status\":\"OPEN\",\"available_bikes\":4,\"available_bike_stands\":6}";
	}

	@Test
	public void unNombreConTildeEntreDosBloquesDe512BytesLlegaEntero() throws Exception {
		// The first 23 characters of the second station end right after "address":", so inicio is
		// the body up to where its name begins. Padding with a's up to byte 511 puts ñ's first
		// byte, 0xC3, last in the first 512-byte block and its second byte first in the next.
		String inicio = "[" + estacion(1, "x") + "," + estacion(2, "").substring(0, 23);
		String nombre = "a".repeat(511 - inicio.getBytes(StandardCharsets.UTF_8).length) + "ñandú";
		String cuerpo = "[" + estacion(1, "x") + "," + estacion(2, nombre) + "]";
		assertEquals((byte) 0xC3, cuerpo.getBytes(StandardCharsets.UTF_8)[511]);
		Files.writeString(carpetaEstaciones.resolve("Santander.json"), cuerpo);
		List<Station> recibidas = pide(JcdCauxConnector.Contract.Santander);
		assertEquals(2, recibidas.size());
		assertEquals(nombre, recibidas.get(1).getStationName());
	}

	@Test
	public void unContratoDesconocidoOUnCuerpoCortadoDanParseException() throws Exception {
		assertEquals(15, pide(JcdCauxConnector.Contract.Santander).size());
		// A contract with no file in the served folder gets 404, which surfaces as ParseException.
		// The cut body below lacks the closing bracket.
		assertThrows(ParseException.class, () -> pide(JcdCauxConnector.Contract.Paris));
		Files.writeString(carpetaEstaciones.resolve("Santander.json"), "[" + estacion(1, "Plaza"));
		assertThrows(ParseException.class, () -> pide(JcdCauxConnector.Contract.Santander));
	}

	@Test
	public void losContratosSeBuscanPorSuIdYSeEnvianConSuNombre() {
		assertEquals(JcdCauxConnector.Contract.Santander, JcdCauxConnector.Contract.fromDbId(8));
		assertEquals("Bruxelles-Capitale", JcdCauxConnector.Contract.fromDbId(4).toString());
		// An unknown id gives null, not an exception.
		assertNull(JcdCauxConnector.Contract.fromDbId(99));
	}
}
