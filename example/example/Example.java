/*
 * Drives the SDK client end to end against a local PlatformStub, then the weighted server pick.
 * Two RSA key pairs are made, one for the caller and one for the platform. The stub gets the
 * platform's private key and the caller's public key under app-1, while the client gets the
 * platform's public key and the caller's own pair. Each call's envelope is printed as it came
 * back.
 */
package example;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import open.api.sdk.OpenApiClient;
import open.api.sdk.entity.BaseResponse;
import open.api.sdk.wlb.entity.ServerInfo;
import open.api.sdk.wlb.service.WlbServer;
import platform.PlatformStub;

/**
 * Runs each job of the SDK against the platform stand-in (stubs/) and prints what came back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Each pair is {Base64 public key, Base64 private key}, so index 0 is the public key and
        // index 1 the private key.
        String[] caller = PlatformStub.newKeyPair();
        String[] platform = PlatformStub.newKeyPair();
        TypeReference<BaseResponse<Map<String, Object>>> type = new TypeReference<BaseResponse<Map<String, Object>>>() {
        };
        // Port 0 lets the stub take a free port, and try-with-resources stops it before the pick
        // demo starts.
        try (PlatformStub stub = new PlatformStub(0, platform[1], Collections.singletonMap("app-1", caller[0]))) {
            String baseUrl = "http://127.0.0.1:" + stub.getPort() + PlatformStub.ROOT;
            OpenApiClient client = new OpenApiClient(baseUrl, "app-1", platform[0], caller[1], caller[0]);
            Map<String, Object> bizInfo = new LinkedHashMap<>();
            bizInfo.put("orderNo", "A-1001");
            bizInfo.put("amount", 250);
            Map<String, String> params = new LinkedHashMap<>();
            params.put("orderNo", "A-1001");
            // The ampersand and spaces must be URL-encoded on the way out to come back whole in
            // the echoed query map.
            params.put("note", "paid & done");

            print("postWithEncrypt", client.postWithEncrypt("order/create", null, bizInfo, type));
            print("postWithoutEncrypt", client.postWithoutEncrypt("order/create", null, bizInfo, type));
            print("get plain", client.get("order/query", "token-1", params, type,
                    new LinkedHashMap<>(Collections.singletonMap("channel", "web")), false));
            print("get encrypted", client.get("order/query", "token-1", params, type, true));
            // The stub holds no key for app-unknown, so it answers with a plain 100001 envelope.
            OpenApiClient stranger = new OpenApiClient(baseUrl, "app-unknown", platform[0], caller[1], caller[0]);
            print("unknown appId", stranger.postWithoutEncrypt("order/create", null, bizInfo, type));
        }

        WlbServer.init(Arrays.asList(new ServerInfo("127.0.0.1", 8081, 3),
                new ServerInfo("127.0.0.1", 8082, 1), new ServerInfo("127.0.0.1", 8083, 0)));
        for (int i = 0; i < 8; i++) {
            ServerInfo picked = WlbServer.getServerInfo();
            System.out.println("pick " + (i + 1) + ": " + picked.getIp() + ":" + picked.getPort());
        }
        // WlbServer's scan thread runs for the life of the process.
        System.exit(0);
    }

    private static void print(String job, BaseResponse<Map<String, Object>> response) {
        System.out.println(job + ": code=" + response.getCode() + " message=" + response.getMessage()
                + " data=" + response.getData());
    }
}
