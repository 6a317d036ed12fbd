/*
 * Wraps one SDKRestClient and prepares each request before handing it over. POST calls wrap the
 * caller's payload as the single "data" entry of a map, and GET calls pass query parameters
 * straight through. Both paths first run generateHeaders to fill in default headers, then delegate
 * to the rest client along with the encryption flag and the target response type. The shared rest
 * client holds the connection pool and the keys, so close() must be called once the client is no
 * longer needed.
 */
package open.api.sdk;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Closeable;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import open.api.sdk.common.SDKRestClient;
import open.api.sdk.common.http.Accept;
import open.api.sdk.common.http.HttpException;
import open.api.sdk.entity.BaseResponse;

public class BaseApiClient implements Closeable {

    /**
     * Created once in the constructor and shared by every call; it carries the app ID, key strings
     * and HTTP connection pool.
     */
    private SDKRestClient sdkRestClient;

    public BaseApiClient(final String baseUrl, final String appId, final String platformPublicKey,
                         final String privateKey, final String publicKey) throws NoSuchAlgorithmException, KeyManagementException {
        this.sdkRestClient = new SDKRestClient(baseUrl, appId, platformPublicKey, privateKey, publicKey);
    }

    /**
     * 需要签名
     */
    public <T> BaseResponse<T> postWithEncrypt(String path,
                                               final Map<String, String> headers,
                                               final Object bizInfo,
                                               final TypeReference<BaseResponse<T>> dataType) throws SignatureException, Exception, HttpException {
        // Sends no access token, so no Authorization header is added. Passing true makes the rest
        // client sign and encrypt the body, then verify and decrypt the reply.
        return post(path, null, headers, bizInfo, dataType, true);
    }

    /**
     * 不需要验签
     */
    public <T> BaseResponse<T> postWithoutEncrypt(String path,
                                                  final Map<String, String> headers,
                                                  final Object bizInfo,
                                                  final TypeReference<BaseResponse<T>> dataType) throws SignatureException, Exception, HttpException {
        // Same as postWithEncrypt, but the body goes out as plain JSON with no sign header, and
        // the reply is not signature-checked.
        return post(path, null, headers, bizInfo, dataType, false);
    }

    private <T> BaseResponse<T> post(String path, String accessToken,
                                     final Map<String, String> headers,
                                     final Object bizInfo,
                                     final TypeReference<BaseResponse<T>> dataType, boolean isEncrypt) throws SignatureException, Exception, HttpException {
        Map<String, String> headersTemp = generateHeaders(accessToken, headers, isEncrypt);
        Map<String, Object> body = new HashMap<>();
        // The business object is nested one level down, so the wire body is {"data": bizInfo}
        // before any encryption.
        body.put("data", bizInfo);
        return this.sdkRestClient.post(path, headersTemp, body, dataType,
                isEncrypt);
    }

    public <T> BaseResponse<T> get(String path,
                                   String accessToken,
                                   Map<String, String> params,
                                   TypeReference<BaseResponse<T>> typeReference, boolean isEncrypt) throws SignatureException, Exception, HttpException {
        // Delegates with no extra headers, so only the generated defaults are sent.
        return get(path, accessToken, params, typeReference, null, isEncrypt);
    }

    public <T> BaseResponse<T> get(String path,
                                   String accessToken,
                                   Map<String, String> params,
                                   TypeReference<BaseResponse<T>> typeReference,
                                   Map<String, String> extraHeaders, boolean isEncrypt) throws SignatureException, Exception, HttpException {
        // generateHeaders never reads its flag, so passing false here changes nothing; encryption
        // for GET is driven solely by the isEncrypt passed to the rest client.
        Map<String, String> headers = generateHeaders(accessToken, extraHeaders, false);
        return this.sdkRestClient.get(path, headers, params, typeReference, isEncrypt);
    }

    /**
     * Writes into the caller's map when one is given, so that map keeps the added entries
     * afterwards. Caller values for Content-Type, timestamp and bankId win over the defaults,
     * while Authorization is overwritten whenever accessToken is non-null.
     */
    private Map<String, String> generateHeaders(String accessToken, Map<String, String> headers,
                                                boolean isEncrypt) {
        Map<String, String> headersTemp = headers;
        if (headersTemp == null) {
            headersTemp = new LinkedHashMap<>();
        }
        if (accessToken != null) {
            headersTemp.put("Authorization", accessToken);
        }
        if (!headersTemp.containsKey("Content-Type")) {
            headersTemp.put("Content-Type", Accept.JSON.getTypeName());
        }
        if (!headersTemp.containsKey("timestamp")) {
            // Uses local wall-clock time with no zone, formatted as year-month-day
            // hour:minute:second.
            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            headersTemp.put("timestamp", timestamp);
        }
        if (!headersTemp.containsKey("bankId")) {
            headersTemp.put("bankId", "325290000012");
        }
        return headersTemp;
    }

    @Override
    public void close() throws IOException {
        sdkRestClient.close();
    }
}
