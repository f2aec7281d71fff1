/*
 * Binds Response to a list of SBook records from the db package.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.db.SBook;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class BooksResponse extends Response<List<SBook>>{

}
