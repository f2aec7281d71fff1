/*
 * Binds Response to a list of PropSum entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.PropSum;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class PropsResponse extends Response<List<PropSum>> {
}
