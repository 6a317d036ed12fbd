package open.api.sdk.common.http;

/**
 * Thrown for an answer whose status is neither 200 nor 201; the message carries the status code,
 * the reason phrase and the body.
 */
public class HttpException extends Exception {

	public HttpException(int statusCode, String reasonPhrase, String body) {
		super(statusCode + " " + reasonPhrase + ": " + body);
	}

}
