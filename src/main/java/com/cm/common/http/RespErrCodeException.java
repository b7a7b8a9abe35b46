package com.cm.common.http;

/**
 * A response whose HTTP code counts as a failure; the code is kept for the retry decision.
 */
public class RespErrCodeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public final int code;

	public RespErrCodeException(int code, String msg)
	{
		super(msg == null ? "response code : " + code : msg);
		this.code = code;
	}
}
