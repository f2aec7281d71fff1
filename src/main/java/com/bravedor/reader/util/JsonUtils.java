package com.bravedor.reader.util;

import com.google.gson.Gson;

/**
 * Converts JSON data into Java objects and vice versa
 * 
 */
public final class JsonUtils {

	/**
	 * One shared instance serves every call. Gson is thread-safe, so concurrent callers can share
	 * it.
	 */
	private final static Gson gson;
	
	static{
	    gson = new Gson();
	}
	
	public static <T> T fromJson(String json, Class<T> classOfT){
	    return gson.fromJson(json, classOfT);
	}
	
	public static String toJson(Object src){
	    return gson.toJson(src);
	}
}
