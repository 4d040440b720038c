/*
 * Serves local station files over HTTP. The constructor starts listening at once, so each instance
 * needs parar to free its port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the JCDecaux stations server, which can't be reached here. It answers
 * GET /vls/v1/stations?contract=NAME&apiKey=KEY with the JSON array of the file NAME.json of its
 * folder, read again on each request so changed counts show on the next refresh. A contract
 * with no file gets 404.
 * It listens on loopback only. Alone: java stubs/java/stubs/ServidorJcdCaux.java PORT FOLDER
 */
public class ServidorJcdCaux {

	private final HttpServer servidor;
	private final Path carpeta;

	public ServidorJcdCaux(int puerto, Path carpeta) throws IOException {
		this.carpeta = carpeta;
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/vls/v1/stations", this::responde);
		servidor.start();
	}

	/** The address to give JcdCauxConnector through the "jcdcaux.servidor" property. */
	public String url() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort();
	}

	public void parar() {
		servidor.stop(0);
	}

	private void responde(HttpExchange peticion) throws IOException {
		String contrato = null;
		String consulta = peticion.getRequestURI().getRawQuery();
		// The apiKey parameter is ignored here, unlike the JCDecaux service, which rejects
		// requests without a valid key.
		for (String par : consulta == null ? new String[0] : consulta.split("&")) {
			String[] kv = par.split("=", 2);
			if (kv[0].equals("contract") && kv.length > 1) contrato = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
		}
		Path fichero = contrato == null ? null : carpeta.resolve(contrato + ".json");
		if (fichero == null || !Files.isRegularFile(fichero)) {
			envia(peticion, 404, "{\"error\":\"Unknown contract\"}");
		} else {
			envia(peticion, 200, Files.readString(fichero, StandardCharsets.UTF_8));
		}
	}

	private static void envia(HttpExchange peticion, int codigo, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		peticion.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		peticion.sendResponseHeaders(codigo, bytes.length);
		try (OutputStream out = peticion.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path carpeta = Paths.get(args.length > 1 ? args[1] : "stubs/estaciones").toAbsolutePath().normalize();
		System.out.println("Estaciones de " + carpeta + " en " + new ServidorJcdCaux(puerto, carpeta).url());
	}
}
