/*
 * Exercises OpenApiClient over real HTTP against a PlatformStub on a free local port. One stub and
 * one app-1 client are built before all tests, and the stub is stopped after them; clientOn builds
 * variants with another root, appId or platform key. Because the stub echoes the request data,
 * equality of sent and returned data shows a full round trip. The failure tests pin down which
 * outcomes come back as an envelope and which are thrown.
 */
package open.api.sdk;

import com.fasterxml.jackson.core.type.TypeReference;

import java.net.ServerSocket;
import java.security.SignatureException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import open.api.sdk.common.http.HttpException;
import open.api.sdk.entity.BaseResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import platform.PlatformStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OpenApiClientTest {
    private static final TypeReference<BaseResponse<Map<String, Object>>> TYPE = new TypeReference<BaseResponse<Map<String, Object>>>() {
    };
    private static final Map<String, Object> BIZ_INFO = Collections.singletonMap("orderNo", "A-1");
    /**
     * Both are {public key, private key} from newKeyPair.
     */
    private static String[] caller;
    private static String[] platform;
    private static PlatformStub stub;
    private static OpenApiClient client;

    @BeforeAll
    static void startPlatform() throws Exception {
        caller = PlatformStub.newKeyPair();
        platform = PlatformStub.newKeyPair();
        // Only app-1 is known to the stub, so any other appId gets its 100001 envelope.
        stub = new PlatformStub(0, platform[1], Collections.singletonMap("app-1", caller[0]));
        client = clientOn(PlatformStub.ROOT, "app-1", platform[0]);
    }

    @AfterAll
    static void stopPlatform() {
        stub.close();
    }

    private static OpenApiClient clientOn(String root, String appId, String platformPublicKey) throws Exception {
        return new OpenApiClient("http://127.0.0.1:" + stub.getPort() + root, appId, platformPublicKey, caller[1], caller[0]);
    }

    private static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("orderNo", "A-1");
        // The ampersand and space must survive encoding, since the stub parses the query back into
        // a map that is compared with a fresh params().
        params.put("note", "paid & done");
        return params;
    }

    @Test
    void encryptedPostComesBackDecrypted() throws Exception {
        BaseResponse<Map<String, Object>> response = client.postWithEncrypt("order/create", null, BIZ_INFO, TYPE);
        assertEquals("000000", response.getCode());
        assertEquals(BIZ_INFO, response.getData());
    }

    @Test
    void plainPostComesBack() throws Exception {
        BaseResponse<Map<String, Object>> response = client.postWithoutEncrypt("order/create", new HashMap<>(), BIZ_INFO, TYPE);
        assertEquals("000000", response.getCode());
        assertEquals(BIZ_INFO, response.getData());
    }

    @Test
    void plainGetSendsParameters() throws Exception {
        Map<String, String> extraHeaders = new HashMap<>(Collections.singletonMap("channel", "web"));
        assertEquals(params(), client.get("order/query", "token-1", params(), TYPE, extraHeaders, false).getData());
    }

    @Test
    void encryptedGetSendsParameters() throws Exception {
        assertEquals(params(), client.get("order/query", "token-1", params(), TYPE, true).getData());
    }

    @Test
    void errorEnvelopeIsHandedBackAsItCame() throws Exception {
        BaseResponse<Map<String, Object>> response = clientOn(PlatformStub.ROOT, "app-unknown", platform[0])
                .postWithEncrypt("order/create", null, BIZ_INFO, TYPE);
        assertEquals("100001", response.getCode());
        // The message keeps its JSON quotes, as JsonUtil's build also returns it.
        assertEquals("\"unknown appId: app-unknown\"", response.getMessage());
        assertNull(response.getData());
    }

    @Test
    void failedPostComesBackAs2000X() throws Exception {
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // connection is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BaseResponse<Map<String, Object>> response = new OpenApiClient("http://127.0.0.1:" + port, "app-1", platform[0], caller[1], caller[0])
                .postWithEncrypt("order/create", null, BIZ_INFO, TYPE);
        // The refused connection comes back as a 2000X envelope carrying the error text, not as an
        // exception.
        assertEquals("2000X", response.getCode());
        assertTrue(response.getMessage().contains("Connection refused"), response.getMessage());
    }

    @Test
    void encryptedGetUnderAnotherPlatformKeyFailsItsSignatureCheck() throws Exception {
        // The stub signs its answer with the real platform private key, so checking it with a
        // newly made public key fails and the client throws.
        OpenApiClient wrongKey = clientOn(PlatformStub.ROOT, "app-1", PlatformStub.newKeyPair()[0]);
        assertThrows(SignatureException.class, () -> wrongKey.get("order/query", null, params(), TYPE, true));
    }

    @Test
    void plainGetOfUnservedPathThrowsHttpException() throws Exception {
        // With an empty root the path misses the stub's /openapi/ context, so the server answers
        // 404 and HttpException's message begins with that status.
        HttpException e = assertThrows(HttpException.class, () -> clientOn("", "app-1", platform[0]).get("other", null, null, TYPE, false));
        assertTrue(e.getMessage().startsWith("404"), e.getMessage());
    }
}
