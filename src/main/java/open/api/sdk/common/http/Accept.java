/*
 * Maps the two request content types to their MIME strings: text for encrypted bodies, JSON
 * otherwise.
 */
package open.api.sdk.common.http;

public enum Accept {
	/**
	 * 请求内容类型:text方式用于加密报文;json方式用于未加密报文。
	 */
	TEXT("text/plain"), JSON("application/json");

	private String typeName;

	public String getTypeName() {
		return typeName;
	}

	Accept(String mimeType) {
		this.typeName = mimeType;
	}

}
