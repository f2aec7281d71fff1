/*
 * Binds Response to a list of EndCommend entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.EndCommend;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class EndCommendResponse extends Response<List<EndCommend>> {
}
