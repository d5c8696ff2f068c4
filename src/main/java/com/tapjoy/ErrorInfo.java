/*
 * Holds a numeric error code and a message in public, mutable fields.
 */
package com.tapjoy;

public class ErrorInfo {

	public int code;

	public String message;

	public ErrorInfo(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

}
