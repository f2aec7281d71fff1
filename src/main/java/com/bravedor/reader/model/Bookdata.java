/*
 * Holds a book's numeric counters as public fields. The numbers in the trailing comments are not
 * applied, and each field starts at zero.
 */
package com.bravedor.reader.model;

import java.io.Serializable;

public class Bookdata implements Serializable {
    private static final long serialVersionUID = 1L;
    public int tickets;// 0,
    public int rewards;// 0,
    public long recomm;// 1257,
    public long extcredits1;// 78099,
    public long hits;// 33958045
}
