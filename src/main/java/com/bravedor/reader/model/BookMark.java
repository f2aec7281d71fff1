/*
 * A plain record of four public fields: an order and three long ids.
 */
package com.bravedor.reader.model;

public class BookMark {
    public int Orders;
    public long cid;
    public long bid;
    public long uid;
}
