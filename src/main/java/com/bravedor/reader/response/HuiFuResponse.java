/*
 * Binds Response to a list of HuiFuRecord entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.HuiFuRecord;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class HuiFuResponse extends Response<List<HuiFuRecord>>{
}
