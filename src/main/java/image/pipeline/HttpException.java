/*
 * Reports a failed HTTP request as an IOException. The message is built from a status code or
 * given directly.
 */
package image.pipeline;

import java.io.IOException;

public final class HttpException extends IOException
{
	public HttpException(int code)
	{
		// For example, code 404 gives a message ending "status code: 404".
		super("Http request failed with status code: " + code, null);
	}
	public HttpException(String message)
	{
		super(message, null);
	}
	public HttpException(String message, int code)
	{
		super(message, null);
	}
}
