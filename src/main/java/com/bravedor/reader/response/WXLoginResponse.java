/*
 * Binds Response to a WXLoginData payload, a type resolved from this same package.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.response.base.Response;

public class WXLoginResponse extends Response<WXLoginData>{
}
