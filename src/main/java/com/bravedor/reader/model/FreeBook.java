/*
 * Holds this period's and the next period's free book lists, plus this period's time.
 */
package com.bravedor.reader.model;

import com.bravedor.reader.db.SBook;

import java.util.List;

public class FreeBook {
    public List<SBook> thisFreeList;
    public List<SBook> nextFreeList;
    public String thisFreeTime;
}
