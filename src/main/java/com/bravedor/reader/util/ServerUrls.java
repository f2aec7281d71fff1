/*
 * Returns the server base URL, which the "reader.server" system property overrides.
 */
package com.bravedor.reader.util;

public class ServerUrls
{
	public static String getBaseUrl()
	{
		return System.getProperty("reader.server", "http://m2.readerapp.example/");
	}

}
