/*
 * Carries a numeric Code and a text Content in public fields, and toString prints them as
 * MessageCode and MessageContent.
 */
package com.bravedor.reader.response.base;

import java.io.Serializable;

public class Message  implements Serializable{
	private static final long serialVersionUID = 1L;
	public int Code;
	public String Content;

	@Override
	public String toString() {
		return "Message [MessageCode=" + Code + ", MessageContent=" + Content
				+ "]";
	}

}
