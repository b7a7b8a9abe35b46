/*
 * Checked exception with an optional detail message and no fields of its own.
 */
package com.cm.common.http;

public class HttpException extends Exception
{
	private static final long serialVersionUID = 4619079551592196841L;
	
	public HttpException()
	{
		super();
	}
	
	public HttpException(String msg)
	{
		super(msg);
	}
}
