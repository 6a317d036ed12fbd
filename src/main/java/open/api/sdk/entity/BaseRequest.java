/*
 * Request wrapper holding one BaseRequestData payload; no field here uses the BizInfo type
 * parameter.
 */
package open.api.sdk.entity;

/**
 * 应用请求
 *
 * 
 */
public class BaseRequest<BizInfo> {

	/**
	 * 信息数据
	 */
	private BaseRequestData data;

	public BaseRequestData getData() {
		return data;
	}

	public void setData(BaseRequestData data) {
		this.data = data;
	}

}
