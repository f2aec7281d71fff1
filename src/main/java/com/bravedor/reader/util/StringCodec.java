/*
 * Reverses a cyclic XOR applied over Base64 text, then turns the escaped hex code units back into
 * characters.
 */
package com.bravedor.reader.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.StringTokenizer;

public class StringCodec {
	private static final Charset charset = Charset.forName("utf-8");
	
	public static String decodeUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		// Backslash and 'u' each act as a delimiter, so escapes for 0041 and 0042 yield the tokens
		// "0041" and "0042", giving "AB".
		StringTokenizer tokens = new StringTokenizer(str, "\\u");
		while (tokens.hasMoreTokens())
			sb.append((char) Integer.parseInt(tokens.nextToken(), 16));
		return sb.toString();
	}
	
	public static String xorBase64Decode(String key, String content)
	{
		byte[] keyBytes = key.getBytes(charset);
		int keyLength = keyBytes.length;
		byte[] contentBytes = content.getBytes(charset);
		int contentLength = contentBytes.length;
		int keyIndex = 0;
		for(int i=0;i<contentLength;i++){
			// The key index wraps to zero, so a 3-byte key is applied as bytes 0, 1, 2, 0, 1, 2
			// and so on.
			if(keyIndex>keyLength-1){
				keyIndex =0;
			}
			contentBytes[i] = (byte)(contentBytes[i]^keyBytes[keyIndex]);
			keyIndex++;
		}
		
		byte[] decoded = Base64.decode(contentBytes, Base64.DEFAULT);
		if (decoded == null) 
			return null;
		String text = new String(decoded, charset);
		return decodeUnicode(text);
	}

}
