/*
 * Binds Response to a single YanZheng payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.YanZheng;
import com.bravedor.reader.response.base.Response;

public class YanZhengResponse extends Response<YanZheng>  {
}
