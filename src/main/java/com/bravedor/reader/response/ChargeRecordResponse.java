/*
 * Binds the Response envelope to a list of ChargeRecord entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.ChargeRecord;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class ChargeRecordResponse extends Response<List<ChargeRecord>>{
}
