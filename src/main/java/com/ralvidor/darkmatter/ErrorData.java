package com.ralvidor.darkmatter;

/**
 * Code and message of a registered error.
 */
public class ErrorData {

	/**
	 * Fields are public and mutable; changes affect every later error created from this entry.
	 */
	public ErrorData(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	public String msg;
	public int code;
}
