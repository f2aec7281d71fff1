/*
 * Public-field record of an item's id, unit and title with an integer count.
 */
package com.bravedor.reader.model;

public class PropDJ {
	public int id;
	public String unit;
	public int count;
	public String title;
}
