/*
 * Binds Response to a single BookInfoData payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.BookInfoData;
import com.bravedor.reader.response.base.Response;

public class BookResponse extends Response<BookInfoData>{

}
