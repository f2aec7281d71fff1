/*
 * Binds Response to a single User record from the db package.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.db.User;
import com.bravedor.reader.response.base.Response;

public class UserResponse extends Response<User> {
}
