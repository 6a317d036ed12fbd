/*
 * Performs HTTP calls to the platform over one pooled Apache HttpClient. Each request optionally
 * has its JSON body encrypted with the platform public key and a JWS sign header computed with the
 * app's private key. Each reply is first screened by JsonUtil.build for a platform error code. On
 * the encrypted path it is then checked against the platform public key through its sign header
 * and decrypted with the private key before Jackson maps it to the caller's type. POST turns every
 * failure into an error BaseResponse, whereas GET lets exceptions propagate.
 */
package open.api.sdk.common;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.SignatureException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import open.api.sdk.cipher.jwt.JWT;
import open.api.sdk.common.http.HttpException;
import open.api.sdk.common.http.HttpUtil;
import open.api.sdk.entity.BaseResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SDKRestClient implements AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger(SDKRestClient.class);

    //开放平台-接入地址
    private String baseUrl = "";
    //开发者ID
    private String appId = "";
    //开放平台RSA公钥
    private String platformPublicKey = "";
    //用户RSA私钥
    private String privateKey = "";
    //用户RSA公钥-仅备案用
    private String publicKey = "";
    /**
     * Built once in the constructor, reused by all requests and released only by close().
     */
    private CloseableHttpClient httpClient;

    public SDKRestClient(String baseUrl, String appId, String platformPublicKey, String privateKey, String publicKey) throws KeyManagementException, NoSuchAlgorithmException {
        this.baseUrl = baseUrl;
        this.platformPublicKey = platformPublicKey;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.appId = appId;
        httpClient = createHttpClient();
    }

    private CloseableHttpClient createHttpClient() throws NoSuchAlgorithmException, KeyManagementException {
        // 70000 ms, i.e. 70 seconds, for each of pool lease, connect and socket read.
        RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(70000).setConnectTimeout(70000).setSocketTimeout(70000).build();
        //创建自定义的httpclient对象
        HttpClientBuilder httpClientBuilder = HttpClients.custom().setDefaultRequestConfig(requestConfig);

        HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // 使用系统默认的TrustManagers校验服务端证书
        sslContext.init(null, null, null);
        SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,
                hostnameVerifier);
        httpClientBuilder.setSSLSocketFactory(sslConnectionSocketFactory);
        return httpClientBuilder.build();
    }

    /**
     * The order is fixed: encrypt the body, sign it into the headers, send, screen for an error
     * code, verify the reply signature, decrypt, then map. Any exception, including
     * SignatureException, is caught and returned as code 2000X, so callers must inspect the code
     * rather than rely on the declared throws.
     */
    public <T> BaseResponse<T> post(String path, Map<String, String> headers,
                                    Object body, TypeReference<BaseResponse<T>> dataType, boolean isEncrypt) throws Exception, HttpException, SignatureException {
        String responseBody = "";
        BaseResponse<T> responseTemp = null;
        try {
            // Must run before rebuildHeaders, because the sign header is computed over this exact
            // string, which is the encrypted text when isEncrypt is set.
            String bodyTemp = encryptData(body, isEncrypt);
            log.info("requestBody:" + bodyTemp);
            headers = this.rebuildHeaders(headers, bodyTemp, isEncrypt);
            HttpResponse httpResponse = HttpUtil.post(httpClient, this.baseUrl + "/" + path, headers, bodyTemp,
                    isEncrypt);
            responseBody = EntityUtils.toString(httpResponse.getEntity(), Charset.forName("utf-8"));
            log.info("responseBody:" + responseBody);
            // An error-coded reply is returned as-is, before any signature check or decryption.
            responseTemp = JsonUtil.build(responseBody);
            if (responseTemp != null) {
                return responseTemp;
            }
            if (isEncrypt) {
                Header[] signHeaders = httpResponse.getHeaders("sign");
                String sign = "";
                // A missing sign header leaves an empty string, which is still passed to checkJWS.
                if (signHeaders != null && signHeaders.length > 0) {
                    sign = signHeaders[0].getValue();
                }
                log.info("responseSign:" + sign);
                // Verification runs on the raw body as received, before decryption.
                boolean verifySign = JWT.checkJWS(sign, this.platformPublicKey, responseBody);
                if (!verifySign) {
                    throw new SignatureException();
                }
            }
            responseBody = decryptData(responseBody, isEncrypt);
            return StringUtil.readJsonObject(responseBody, dataType);
        } catch (Exception e) {
            responseTemp = new BaseResponse<>();
            responseTemp.setCode("2000X");
            // The message embeds the exception text and whatever body was read so far, which is
            // empty if the failure came before the reply arrived.
            responseTemp.setMessage("error:" + e.getMessage() + ",response:" + responseBody);
            return responseTemp;
        }
    }

    /**
     * Unlike post, nothing here is caught, so signing, network, signature and parse failures reach
     * the caller. Only the unencrypted path checks the HTTP status (200 or 201); the encrypted
     * path parses the body whatever the status.
     */
    public <T> BaseResponse<T> get(String path,
                                   Map<String, String> headers,
                                   Map<String, String> params,
                                   TypeReference<BaseResponse<T>> dataType, boolean isEncrypt) throws Exception, HttpException, SignatureException {
        // GET has no body, so the signature is computed with a null body.
        headers = this.rebuildHeaders(headers, null, isEncrypt);
        HttpResponse httpResponse = SDKRestClient.createGetRequest(httpClient, this.baseUrl + "/" + path, headers, params);
        if (!isEncrypt) {
            return readJsonResponse(httpResponse, dataType);
        }
        // No charset is passed here, so the body is decoded with the entity's declared charset or
        // HttpClient's default, unlike post, which forces UTF-8.
        String responseBody = EntityUtils.toString(httpResponse.getEntity());
        BaseResponse<T> responseTemp = JsonUtil.build(responseBody);
        if (responseTemp != null) {
            return responseTemp;
        }
        Header[] signHeaders = httpResponse.getHeaders("sign");
        String sign = "";
        if (signHeaders != null && signHeaders.length > 0) {
            sign = signHeaders[0].getValue();
        }
        boolean verifySign = JWT.checkJWS(sign, this.platformPublicKey, responseBody);
        if (!verifySign) {
            throw new SignatureException();
        }
        responseBody = decryptData(responseBody, true);
        return StringUtil.readJsonObject(responseBody, dataType);
    }

    public static <T> T readJsonResponse(final HttpResponse response,
                                         final TypeReference<T> typeReference) throws IOException, HttpException {
        checkResponse(response);
        String res = EntityUtils.toString(response.getEntity());
        return StringUtil.readJsonObject(res, typeReference);
    }

    /**
     * Accepts only 200 and 201. Any other status, such as 204 or 404, throws HttpException
     * carrying the code, reason phrase and body read as UTF-8.
     */
    private static void checkResponse(HttpResponse httpResponse) throws IOException, HttpException {
        StatusLine statusLine = httpResponse.getStatusLine();
        switch (statusLine.getStatusCode()) {
            case HttpStatus.SC_OK:
            case HttpStatus.SC_CREATED:
                break;
            default:
                String responseBody = EntityUtils.toString(httpResponse.getEntity(), Charset.forName("utf-8"));
                throw new HttpException(statusLine.getStatusCode(), statusLine.getReasonPhrase(), responseBody);
        }
    }

    private static HttpResponse createGetRequest(final HttpClient httpClient, final String url,
                                                 final Map<String, String> headerMap,
                                                 final Map<String, String> params) throws IOException {
        String getUrl = createUrlWithParams(url, params);
        HttpGet httpGet = new HttpGet(getUrl);
        addHeaders(httpGet, headerMap);
        return httpClient.execute(httpGet);
    }

    private static <T extends HttpRequestBase> T addHeaders(final T request, final Map<String, String> headers) {
        for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
            request.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        return request;
    }

    /**
     * Appends "?" only when the URL does not already end with one, so "…/x" and "…/x?" both become
     * "…/x?" followed by the encoded params.
     */
    private static String createUrlWithParams(String url, Map<String, String> params) {
        String resUrl = url;
        if (!url.endsWith("?")) {
            resUrl += "?";
        }
        return resUrl + StringUtil.map2Form(params);
    }

    /**
     * Writes into the given map, so the map passed by BaseApiClient ends up holding sign and appId
     * too. The sign header is added only when encrypting, while appId is set on every call where
     * it is non-null, overwriting any caller value.
     */
    private Map<String, String> rebuildHeaders(Map<String, String> headers, String body, boolean isEncrypt) throws IOException, CryptoException {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        if (isEncrypt) {
            String sign = JWT.signJWS(appId, this.privateKey, body);
            log.info("requestSign:" + sign);
            headers.put("sign", sign);
        }
        if (this.appId != null) {
            headers.put("appId", this.appId);
        }
        return headers;
    }

    private String decryptData(String body, boolean isEncrypt) throws Exception {
        try {
            if (!isEncrypt) {
                return body;
            } else {
                // Decrypts with the app's own private key, the counterpart of the platform
                // encrypting to the app.
                return JWT.decryptJWE(body, this.privateKey);
            }
        } catch (Exception e) {
            log.error("body decryp error", e);
            // Logged here and rethrown unchanged, so the exception still reaches post's catch or
            // get's caller.
            throw e;
        }
    }

    private String encryptData(Object body, boolean isEncrypt) throws Exception {
        try {
            if (!isEncrypt) {
                return StringUtil.writeJsonObject(body);
            } else {
                // Adding a provider that is already installed leaves the provider list unchanged,
                // so repeating this on every encrypted request has no further effect.
                Security.addProvider(new BouncyCastleProvider());
                // The body is encrypted to the platform public key, so only the platform can read
                // it.
                return JWT.signJWE(this.appId, this.platformPublicKey, StringUtil.writeJsonObject(body));
            }
        } catch (Exception e) {
            log.error("body encrypt error", e);
            throw e;
        }
    }


    @Override
    public void close() throws IOException {
        // Null-checked so close() is harmless even when the client was never built.
        if (httpClient != null) {
            this.httpClient.close();
        }
    }
}
