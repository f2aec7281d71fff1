package com.bravedor.reader.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.StringTokenizer;

public class StringCodec {
	private static final Charset charset = Charset.forName("utf-8");
	
	public static String decodeUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer t = new StringTokenizer(str, "\\u");
		while (t.hasMoreTokens())
			sb.append((char) Integer.parseInt(t.nextToken(), 16));
		return sb.toString();
	}
	
	public static String xorBase64Decode(String key, String content)
	{
		byte[] _key = key.getBytes(charset);
		int kl = _key.length;
		byte[] _content = content.getBytes(charset);
		int cl = _content.length;
		int ck = 0;
		// The key repeats over the content. With a 3-byte key, byte 4 is XORed with key byte 1.
		for(int i=0;i<cl;i++){
			if(ck>kl-1){
				ck =0;
			}
			_content[i] = (byte)(_content[i]^_key[ck]);
			ck++;
		}
		
		byte[] b = Base64.decode(_content, Base64.DEFAULT);
		if (b == null) 
			return null;
		String s = new String(b, charset);
		return decodeUnicode(s);
	}

}
