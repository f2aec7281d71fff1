/*
 * Binds Response to a single SignData payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.SignData;
import com.bravedor.reader.response.base.Response;

public class SignResponse extends Response<SignData> {
}
