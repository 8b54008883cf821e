/*
 * Stand-in for the merchant (card payment) server at AppConfig.getPilotUrl(), a billing service
 * that can't be had. It listens over HTTP on 127.0.0.1:80 (reached through -Djdk.net.hosts.file)
 * and answers the four calls of network/request/merchant from what they send: a payment item id
 * and a QR code per posted item, user tokens that it issued and their check (dtoError for any
 * other), and an item's authorization code only once the item is paid. Items are unpaid until a
 * test's own call to markPaid.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class MerchantServer {

	private static final String BASE = "/CampServerWLWeb";
	private static final String PAYMENT_PAGE = "http://pilot.example" + BASE + "/app2web/pay";

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Integer> itemsByQrCode = new HashMap<String, Integer>();
	private final Set<String> paidQrCodes = new HashSet<String>();
	private final Map<String, String> idCodesByToken = new HashMap<String, String>();

	public MerchantServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body;
				try {
					body = answer(exchange);
				} catch (Exception e) {
					body = error("400", String.valueOf(e.getMessage()));
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
	}

	public MerchantServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Marks the item with this QR code as paid, as the payment page would once the card is
	 * charged.
	 */
	public synchronized void markPaid(String qrCode) {
		paidQrCodes.add(qrCode);
	}

	private synchronized String answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (!exchange.getRequestHeaders().containsKey("Authorization")) {
			return error("401", "Missing credentials");
		}
		if (path.equals(BASE + "/merchants/merchant/qrcode_oneshot") && exchange.getRequestMethod().equals("POST")) {
			Element item = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody())
					.getDocumentElement();
			Double.parseDouble(item.getAttribute("price"));
			if (!item.getTagName().equals("dtoOneShotItem") || item.getElementsByTagName("title").getLength() == 0) {
				return error("400", "Not a one-shot item");
			}
			int itemId = itemsByQrCode.size() + 1;
			String qrCode = newCode("QR");
			itemsByQrCode.put(qrCode, itemId);
			return "<dtoOneShotResponse paymentItemId=\"" + itemId + "\"><statusCode>200</statusCode>"
					+ "<statusMsg>OK</statusMsg><qrCode>" + qrCode + "</qrCode></dtoOneShotResponse>";
		}
		if (path.equals(BASE + "/merchants/app2web/generateUserToken") && query.containsKey("idCode")) {
			String token = newCode("UT");
			idCodesByToken.put(token, query.get("idCode"));
			return "<dtoUserToken><userToken>" + token + "</userToken><url>" + PAYMENT_PAGE + "</url></dtoUserToken>";
		}
		if (path.equals(BASE + "/merchants/app2web/checkUserToken")) {
			String idCode = idCodesByToken.get(query.get("userToken"));
			if (idCode == null || !idCode.equals(query.get("idCode"))) {
				return error("404", "Unknown user token");
			}
			return "<dtoUserToken><userToken>" + query.get("userToken") + "</userToken><url>" + PAYMENT_PAGE
					+ "</url></dtoUserToken>";
		}
		String transactions = BASE + "/jaxrs/transactions/qrcodeApp2App/";
		if (path.startsWith(transactions)) {
			String qrCode = path.substring(transactions.length());
			if (!itemsByQrCode.containsKey(qrCode)) {
				return error("404", "Unknown item");
			}
			if (!paidQrCodes.contains(qrCode)) {
				return error("402", "Item not paid");
			}
			return "<dtoTransaction><authorization_code>AC" + qrCode.substring(2) + "</authorization_code></dtoTransaction>";
		}
		return error("404", "Unknown call");
	}

	private String newCode(String prefix) {
		return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
	}

	private static String error(String code, String message) {
		return "<dtoError><errorCode>" + code + "</errorCode><errorMsg>" + message + "</errorMsg></dtoError>";
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return values;
	}
}
