/*
 * Generic envelope whose subclasses fix the payload type D, kept alongside a Success flag, a
 * Message, a Total and a Token.
 */
package com.bravedor.reader.response.base;

public class Response<D> {
	
	public int Total;
	public boolean Success;
	public Message Message;
	public String Token;
	D data;
	
	public D getData() {
		return data;
	}

	public Message getMessage() {
		return Message;

	}

	/**
	 * getResult and setResult read and write Success under another name.
	 */
	public boolean getResult() {
		return Success;
	}

	public int getTotal() {
		return Total;
	}

	public void setData(D data) {
		this.data = data;
	}

	public void setMessage(Message message) {
		Message = message;
	}

	public void setResult(boolean result) {
		this.Success = result;
	}
	
	public void setTotal(int total) {
		this.Total = total;
	}

	@Override
	public String toString() {
		return "Response [result=" + Success + ", message=" + Message + ", data=" + data
				 + "]";
	}
}
