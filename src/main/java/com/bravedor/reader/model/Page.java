/*
 * Serializable page of a chapter's text, keyed by book, chapter and page index, covering a
 * half-open position range.
 */
package com.bravedor.reader.model;

import java.io.Serializable;
import java.util.List;

public class Page implements Serializable {
	private static final long serialVersionUID = 1L;

	public long bid;
	public long cid;
	public int index;
	public int start;
	public int end;
	public int count;
	public String title;

	public List<String> content;
	public boolean hasAd;
	
	/**
	 * True when start <= position < end; with start 0 and end 500, 499 is inside and 500 is not.
	 */
	public boolean isIn(int position) {
		if (start <= position && position < end) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof Page) {
			// Identity is book, chapter and page index only; content, range and title are ignored.
			return cid == ((Page) o).cid && bid == ((Page) o).bid && index == ((Page) o).index;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals; bid 1, cid 2, index 3 gives 31*33+3 = 1026.
		return (int) (31 * (31 * bid + cid) + index);
	}

}
