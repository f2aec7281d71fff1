/*
 * A filter entry holding a channel, an id and a title.
 */
package com.bravedor.reader.model;

public class Classify {
    public int channelid;
    public int id;
    public String title;
}
