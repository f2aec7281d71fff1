/*
 * Binds Response to a list of ZengBi entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.ZengBi;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class ZengBiResponse extends Response<List<ZengBi>>{
}
