/*
 * Binds Response to a single FreeBook payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.FreeBook;
import com.bravedor.reader.response.base.Response;

public class FreeBookResponse extends Response<FreeBook> {
}
