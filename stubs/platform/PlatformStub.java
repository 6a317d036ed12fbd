/*
 * Stand-in for the open platform server, which cannot be had here: a small working replacement,
 * for the example and the tests only. It serves every path under /openapi/ on 127.0.0.1 and echoes
 * what came in: {"code": "000000", "message": "success", "data": X}, X being the request's "data"
 * for a POST and the query parameters for a GET. A request with a sign header is an encrypted one:
 * its sign is checked with the appId's public key, a POST body is decrypted with the platform's
 * private key, and the answer goes back as a JWE to the appId's public key with a sign header made
 * with the platform's private key. Its JOSE work uses nimbus-jose-jwt directly, not the SDK's JWT.
 */
package platform;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PlatformStub implements AutoCloseable {

    public static final String ROOT = "/openapi";

    private final ObjectMapper mapper = new ObjectMapper();
    private final PrivateKey platformPrivateKey;
    private final Map<String, RSAPublicKey> appPublicKeys = new HashMap<>();
    private final HttpServer server;

    /**
     * Starts serving at once on 127.0.0.1:port (0 takes a free port, see getPort). Keys are Base64
     * DER strings, PKCS#8 for the private key and X.509 for the appId's public keys.
     */
    public PlatformStub(int port, String platformPrivateKey, Map<String, String> appPublicKeys) throws Exception {
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        this.platformPrivateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(platformPrivateKey)));
        for (Map.Entry<String, String> app : appPublicKeys.entrySet()) {
            this.appPublicKeys.put(app.getKey(),
                    (RSAPublicKey) rsa.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(app.getValue()))));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT + "/", this::handle);
        server.start();
    }

    /**
     * A new 2048-bit RSA key pair as {public key, private key}, in the string form above.
     */
    public static String[] newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()),
                Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded())};
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String appId = exchange.getRequestHeaders().getFirst("appId");
        RSAPublicKey appPublicKey = appId == null ? null : appPublicKeys.get(appId);
        if (appPublicKey == null) {
            reply(exchange, envelope("100001", "unknown appId: " + appId, null), null);
            return;
        }
        String sign = exchange.getRequestHeaders().getFirst("sign");
        boolean isPost = "POST".equals(exchange.getRequestMethod());
        try {
            if (sign != null) {
                if (!JWSObject.parse(sign, new Payload(body)).verify(new RSASSAVerifier(appPublicKey))) {
                    reply(exchange, envelope("100002", "sign does not verify", null), null);
                    return;
                }
                if (isPost) {
                    JWEObject jwe = JWEObject.parse(body);
                    jwe.decrypt(new RSADecrypter(platformPrivateKey));
                    body = jwe.getPayload().toString();
                }
            }
            Object data = isPost ? mapper.readTree(body).get("data") : query(exchange.getRequestURI());
            String answer = envelope("000000", "success", data);
            if (sign == null) {
                reply(exchange, answer, null);
                return;
            }
            JWEObject jwe = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM)
                    .keyID(appId).build(), new Payload(answer));
            jwe.encrypt(new RSAEncrypter(appPublicKey));
            String encrypted = jwe.serialize();
            JWSObject jws = new JWSObject(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(appId).build(), new Payload(encrypted));
            jws.sign(new RSASSASigner(platformPrivateKey));
            reply(exchange, encrypted, jws.serialize(true));
        } catch (Exception e) {
            reply(exchange, envelope("100003", "bad request: " + e.getMessage(), null), null);
        }
    }

    private String envelope(String code, String message, Object data) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("data", data);
        return mapper.writeValueAsString(envelope);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new LinkedHashMap<>();
        for (NameValuePair pair : URLEncodedUtils.parse(uri, StandardCharsets.UTF_8)) {
            params.put(pair.getName(), pair.getValue());
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String body, String sign) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (sign == null ? "application/json" : "text/plain") + "; charset=UTF-8");
        if (sign != null) {
            exchange.getResponseHeaders().set("sign", sign);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
