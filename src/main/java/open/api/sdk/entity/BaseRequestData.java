package open.api.sdk.entity;

/**
 * 请求信息数据: the type of BaseRequest.data; it holds nothing of its own.
 */
public class BaseRequestData {

}
