/*
 * Binds Response to a list of BookVolume entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.BookVolume;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class ContentsResponse extends Response<List<BookVolume>> {
}
