/*
 * Binds the Response envelope to a list of OrderRecord entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.OrderRecord;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class OrderRecordResponse extends Response<List<OrderRecord>>{
}
