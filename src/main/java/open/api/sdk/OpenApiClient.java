/*
 * Adds nothing to BaseApiClient: its constructor passes the URL, app ID and three keys straight
 * through.
 */
package open.api.sdk;

/**
 * 开放平台客户端对象
 *
 */
public class OpenApiClient extends BaseApiClient {

    public OpenApiClient(String baseUrl,
                         String appId, String platformPublicKey, String privateKey, String publicKey) throws Exception {
        super(baseUrl, appId, platformPublicKey, privateKey, publicKey);
    }


}
