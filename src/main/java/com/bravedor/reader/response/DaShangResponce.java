/*
 * Binds the Response envelope to a list of DaShangRecord entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.DaShangRecord;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class DaShangResponce extends Response<List<DaShangRecord>> {
}
