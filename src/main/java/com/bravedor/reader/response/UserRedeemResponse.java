/*
 * Binds Response to a single UserRedeem payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.UserRedeem;
import com.bravedor.reader.response.base.Response;

public class UserRedeemResponse extends Response<UserRedeem>{
}
