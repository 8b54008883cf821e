/*
 * Stand-in for the catalog server (ticketing.example), which can't be had. It serves, over HTTPS on
 * 127.0.0.1:443, the catalog file it is started with at the path of AppConfig.getTicketsUrl(),
 * reading the file at each request; every other path answers 404. The JVM reaches it through
 * -Djdk.net.hosts.file and trusts it through -Djavax.net.ssl.trustStore (see pom.xml); its key
 * pair is the keystore named by -Dservers.keystore and -Dservers.password.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import it.vodafone.wallet.mobileticketing.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogServer {

	private final HttpsServer server;

	public CatalogServer(final File catalog) throws Exception {
		final String path = new URI(AppConfig.getTicketsUrl()).getPath();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = new byte[0];
				int status = 404;
				if (exchange.getRequestURI().getPath().equals(path) && catalog.isFile()) {
					body = Files.readAllBytes(catalog.toPath());
					status = 200;
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				}
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("servers.password").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("servers.keystore"));
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	public CatalogServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}
}
