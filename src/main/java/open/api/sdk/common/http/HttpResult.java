package open.api.sdk.common.http;

/**
 * 用于描述响应数据
 *
 */
public class HttpResult<D> {

}
