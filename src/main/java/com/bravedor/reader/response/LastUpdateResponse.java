/*
 * Binds Response to a plain String payload, the same shape as StringResponse.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.response.base.Response;

public class LastUpdateResponse extends Response<String>{
	
}
