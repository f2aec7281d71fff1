/*
 * Binds Response to a list of Reply entries returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.Reply;
import com.bravedor.reader.response.base.Response;

import java.util.List;

public class ReplysResonse extends Response<List<Reply>>{
}
