/*
 * Binds Response to an untyped Object payload, so callers cast getData themselves.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.response.base.Response;

public class ObjectResponse extends Response<Object>{
}
