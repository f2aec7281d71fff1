/*
 * Binds Response to a list of SignEntity entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.SignEntity;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class SignInResponse extends Response<List<SignEntity>>{
	
}
