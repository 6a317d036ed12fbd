/*
 * Extends the base response with links, risk-control and metadata sections, each of a type the
 * caller chooses, held in plain fields with getters and setters.
 */
package open.api.sdk.entity;

public class Response<D, L, R, M> extends BaseResponse<D> {

	/**
	 * 相关连接信息
	 */
	private L links;

	/**
	 * 风控信息
	 */
	private R risks;

	/**
	 * 元数据
	 */
	private M meta;

	public L getLinks() {
		return links;
	}

	public void setLinks(L links) {
		this.links = links;
	}

	public R getRisks() {
		return risks;
	}

	public void setRisks(R risks) {
		this.risks = risks;
	}

	public M getMeta() {
		return meta;
	}

	public void setMeta(M meta) {
		this.meta = meta;
	}

}
