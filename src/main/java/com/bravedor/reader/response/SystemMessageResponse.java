/*
 * Binds the Response envelope to a list of SystemMessage entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.SystemMessage;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class SystemMessageResponse extends Response<List<SystemMessage>>{
}
