/*
 * Serializable public-field item: id, unit, integer price, title, content text and an int icon
 * value.
 */
package com.bravedor.reader.model;

import java.io.Serializable;

public class Prop implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	public String unit;
	public int price;
	public String title;
	public String content;
	public int icon;
}
