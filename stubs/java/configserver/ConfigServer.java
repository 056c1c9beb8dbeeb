package configserver;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the Selector SDK's config server (EndPoints.Production, config.payment-sdk.example).
 * Listens over HTTPS on port 443 of the address that host name resolves to (stubs/hosts, given by
 * -Djdk.net.hosts.file), with the TLS chain of stubs/config-server/tls.pem, and serves:
 * GET and HEAD of the JWT path, with Last-Modified (the start time), and GET /certificates, the JWKS.
 * The JWT is signed (ES256; kid and x5c in its header) by the leaf of stubs/config-server/signing.pem
 * (with foreignKey, by a fresh key that the JWKS does not hold) over the payload made of the app list
 * it is started with: each PACKAGE=PQ_SCHEME is an app (PACKAGE=PQ_SCHEME,unsupported one whose
 * supports.pq is false), and each argument that starts with https a pqPaymentURLs pattern.
 * Run: java -Djdk.net.hosts.file=stubs/hosts -cp ... configserver.ConfigServer [--foreign-key] APP_LIST...
 */
public final class ConfigServer implements AutoCloseable {
	public static final String HOST = "config.payment-sdk.example";
	static final String JWT_PATH = "/selector_sdk_android/public/selector_sdk_android.jwt";
	static final String JWKS_PATH = "/certificates";
	static final String KID = "config-server-stand-in-1";

	private final HttpsServer server;

	private ConfigServer(HttpsServer server) {
		this.server = server;
	}

	public static ConfigServer start(boolean foreignKey, String... appList) throws Exception {
		List<Object> apps = new ArrayList<>();
		List<String> pqPaymentUrls = new ArrayList<>();
		for (String item : appList) {
			String[] app = item.split("[=,]");
			if (item.startsWith("https")) {
				pqPaymentUrls.add(item);
			} else {
				apps.add(Map.of("package", app[0], "schemes", Map.of("pq", app[1]),
						"supports", Map.of("pq", app.length == 2)));
			}
		}
		String payloadJson = new ObjectMapper().writeValueAsString(Map.of("apps", apps, "pqPaymentURLs", pqPaymentUrls));
		Pem tls = Pem.read(Path.of("stubs/config-server/tls.pem"));
		Pem signing = Pem.read(Path.of("stubs/config-server/signing.pem"));
		ECPublicKey signingPublic = (ECPublicKey) signing.chain.get(0).getPublicKey();
		ECPrivateKey signingPrivate = (ECPrivateKey) signing.key;
		if (foreignKey) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			generator.initialize(new ECGenParameterSpec("secp256r1"));
			signingPrivate = (ECPrivateKey) generator.generateKeyPair().getPrivate();
		}
		List<String> x5c = new ArrayList<>();
		for (Certificate certificate : signing.chain) {
			x5c.add(Base64.getEncoder().encodeToString(certificate.getEncoded()));
		}
		String jwt = JWT.create().withKeyId(KID).withHeader(Map.of("x5c", x5c)).withPayload(payloadJson)
				.sign(Algorithm.ECDSA256(null, signingPrivate));
		String jwks = "{\"keys\":[{\"kid\":\"" + KID + "\",\"kty\":\"EC\",\"crv\":\"P-256\",\"use\":\"sig\",\"x\":\""
				+ coordinate(signingPublic.getW().getAffineX()) + "\",\"y\":\"" + coordinate(signingPublic.getW().getAffineY())
				+ "\",\"x5c\":[\"" + String.join("\",\"", x5c) + "\"]}]}";
		String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME
				.format(ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS));

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("tls", tls.key, new char[0], tls.chain.toArray(new Certificate[0]));
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, new char[0]);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext(JWT_PATH, exchange -> respond(exchange, jwt, lastModified));
		server.createContext(JWKS_PATH, exchange -> respond(exchange, jwks, null));
		server.start();
		return new ConfigServer(server);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private static void respond(HttpExchange exchange, String body, String lastModified) throws IOException {
		String method = exchange.getRequestMethod();
		boolean known = exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath());
		int status = !known ? 404 : method.equals("GET") || method.equals("HEAD") ? 200 : 405;
		System.out.println("config server: " + method + " " + exchange.getRequestURI() + " -> " + status);
		if (lastModified != null) {
			exchange.getResponseHeaders().set("Last-Modified", lastModified);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		boolean withBody = status == 200 && method.equals("GET");
		exchange.sendResponseHeaders(status, withBody ? bytes.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			if (withBody) {
				out.write(bytes);
			}
		}
	}

	/** A JWK coordinate: 32 bytes, big-endian, base64url without padding. */
	private static String coordinate(BigInteger value) {
		byte[] bytes = value.toByteArray();
		byte[] fixed = new byte[32];
		int length = Math.min(bytes.length, 32);
		System.arraycopy(bytes, bytes.length - length, fixed, 32 - length, length);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(fixed);
	}

	/** A PEM file's private key (PKCS#8, EC) and certificates, in their order. */
	private static final class Pem {
		private static final Pattern BLOCK = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]+)-----END \\1-----");
		PrivateKey key;
		final List<Certificate> chain = new ArrayList<>();

		static Pem read(Path path) throws Exception {
			Pem pem = new Pem();
			Matcher matcher = BLOCK.matcher(Files.readString(path));
			while (matcher.find()) {
				byte[] der = Base64.getMimeDecoder().decode(matcher.group(2));
				if (matcher.group(1).equals("PRIVATE KEY")) {
					pem.key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
				} else {
					pem.chain.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
				}
			}
			return pem;
		}
	}

	public static void main(String[] args) throws Exception {
		boolean foreignKey = args.length > 0 && args[0].equals("--foreign-key");
		start(foreignKey, Arrays.copyOfRange(args, foreignKey ? 1 : 0, args.length));
		System.out.println("config server stand-in: https://" + HOST + " (" + InetAddress.getByName(HOST).getHostAddress()
				+ ":443)" + (foreignKey ? ", JWT signed by a foreign key" : "") + "; Ctrl-C stops it");
	}
}
