// A stand-in for the Smart PIN server that app.selralia.network.SelraLiaClient talks to. It serves
// InitPINDelivery, GetPINWithKey, AckDecryption and PINWasDisplayed over HTTP on this machine: JSON
// bodies in, answers under "d" with an integer ErrorCode (the codes of SelraLiaApiException). The
// PIN of each CardholderIdentifier comes from a properties file (stubs/pins.properties).
// Crypto as the client uses it under Robolectric (Conscrypt): RSA 2048 OAEP with SHA-256 and MGF1
// SHA-256 wraps the client's AES key; the PIN container goes back AES/CBC/PKCS7 under a fresh IV.
package pinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PinServer {
	static final int OK = 0, NO_REQUEST = 100, WRONG_ISSUER = 101, TECHNICAL = 106, MISSING_PARAMETERS = 107;
	static final String[] TOKEN_FIELDS = {"CardholderIdentifier", "RequestReference", "IssuerReference",
			"ProviderID", "Base64Signature", "Language", "ServiceType", "TIME"};

	/** One PIN delivery: the card, the session's RSA key pair and what the client reported. */
	public static class Session {
		public final String card;
		final KeyPair keys;
		public volatile Boolean decrypted;
		public volatile boolean displayed;

		Session(String card, KeyPair keys) {
			this.card = card;
			this.keys = keys;
		}

		@Override
		public String toString() {
			return "card " + card + ", decrypted " + decrypted + ", displayed " + displayed;
		}
	}

	public final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Properties pins = new Properties();
	private final int timeToReadPin;
	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();

	public PinServer(Path pinFile, int port, int timeToReadPin) throws IOException {
		try (InputStream in = Files.newInputStream(pinFile)) {
			pins.load(in);
		}
		this.timeToReadPin = timeToReadPin;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (String name : new String[]{"InitPINDelivery", "GetPINWithKey", "AckDecryption", "PINWasDisplayed"})
			http.createContext("/" + name, this::handle);
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getHttpContext().getPath().substring(1);
		int status = 200;
		String answer;
		try {
			if (!"POST".equals(exchange.getRequestMethod()))
				throw new JSONException("POST only");
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject d = answer(name, body);
			Session session = sessions.get(d.optString("SessionId", body.optString("SessionId")));
			System.out.println("PinServer: " + name + " -> ErrorCode " + d.get("ErrorCode")
					+ (session == null ? "" : " (" + session + ")"));
			answer = new JSONObject().put("d", d).toString();
		} catch (JSONException e) {
			status = 400;
			answer = "Bad request: " + e.getMessage();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject answer(String name, JSONObject body) throws JSONException {
		JSONObject d = new JSONObject().put("ErrorCode", OK);
		if (name.equals("InitPINDelivery")) {
			JSONObject token = body.optJSONObject("token");
			if (missing(token, TOKEN_FIELDS))
				return d.put("ErrorCode", MISSING_PARAMETERS);
			String card = token.getString("CardholderIdentifier");
			if (pins.getProperty(card) == null)
				return d.put("ErrorCode", WRONG_ISSUER);
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				Session session = new Session(card, generator.generateKeyPair());
				String id = UUID.randomUUID().toString();
				sessions.put(id, session);
				String pem = "-----BEGIN PUBLIC KEY-----\n"
						+ Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(session.keys.getPublic().getEncoded())
						+ "\n-----END PUBLIC KEY-----\n";
				return d.put("SessionId", id).put("TimeToReadPIN", timeToReadPin).put("PublicKeyPEM", pem);
			} catch (GeneralSecurityException e) {
				return d.put("ErrorCode", TECHNICAL);
			}
		}
		String[] fields = name.equals("GetPINWithKey") ? new String[]{"SessionId", "Base64EncryptedSessionKey"}
				: name.equals("AckDecryption") ? new String[]{"SessionId", "Success"} : new String[]{"SessionId"};
		if (missing(body, fields))
			return d.put("ErrorCode", MISSING_PARAMETERS);
		Session session = sessions.get(body.getString("SessionId"));
		if (session == null)
			return d.put("ErrorCode", NO_REQUEST);
		if (name.equals("AckDecryption")) {
			session.decrypted = body.getBoolean("Success");
		} else if (name.equals("PINWasDisplayed")) {
			session.displayed = true;
		} else {
			try {
				Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
				rsa.init(Cipher.DECRYPT_MODE, session.keys.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
						MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
				byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(body.getString("Base64EncryptedSessionKey")));
				byte[] iv = new byte[16];
				random.nextBytes(iv);
				Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
				aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
				byte[] encrypted = aes.doFinal(container(pins.getProperty(session.card)));
				d.put("Base64EncryptedPIN", Base64.getEncoder().encodeToString(encrypted))
						.put("Base64IV", Base64.getEncoder().encodeToString(iv));
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				return d.put("ErrorCode", TECHNICAL);
			}
		}
		return d;
	}

	private static boolean missing(JSONObject object, String[] fields) {
		if (object == null)
			return true;
		for (String field : fields)
			if (object.isNull(field))
				return true;
		return false;
	}

	/**
	 * The PIN container: format digit 1, PIN length as one hex digit, the PIN, F fill to 16 hex
	 * digits, packed two digits a byte ("141234FFFFFFFFFF" is 8 bytes).
	 */
	static byte[] container(String pin) {
		StringBuilder hex = new StringBuilder("1").append(Integer.toHexString(pin.length())).append(pin);
		while (hex.length() < 16)
			hex.append('F');
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/** Arguments: the PIN file, then the port (8099) and TimeToReadPIN in seconds (20). */
	public static void main(String[] args) throws IOException {
		PinServer server = new PinServer(Paths.get(args.length > 0 ? args[0] : "stubs/pins.properties"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8099, args.length > 2 ? Integer.parseInt(args[2]) : 20);
		System.out.println("PIN server stand-in at " + server.baseUrl() + " with " + server.pins.size() + " cards");
	}
}
