/*
 * Binds Response to a single BookType payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.BookType;
import com.bravedor.reader.response.base.Response;

public class BookTypeResponse  extends Response<BookType>{
}
