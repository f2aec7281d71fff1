/*
 * Binds Response to a single ShortStoryData payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.ShortStoryData;
import com.bravedor.reader.response.base.Response;

public class ShortStoryResponse extends Response<ShortStoryData>{
}
