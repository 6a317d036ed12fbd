/*
 * Extends the base request with a risk-control section whose type R the caller chooses.
 */
package open.api.sdk.entity;

/**
 * 应用请求
 *
 * 
 */
public class Request<BizInfo, R> extends BaseRequest<BizInfo> {

	/**
	 * 风控信息
	 */
	private R risks;

	public R getRisks() {
		return risks;
	}

	public void setRisks(R risks) {
		this.risks = risks;
	}

}
