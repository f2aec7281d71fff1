/*
 * Carries a book's introduction text as a single serializable field.
 */
package com.bravedor.reader.model;

import java.io.Serializable;

public class BookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Introduction;
}
