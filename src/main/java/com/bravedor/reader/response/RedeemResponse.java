/*
 * Binds Response to its own nested Redeem type, a holder for a wechat ID and name. Redeem is a
 * non-static inner class, so each instance belongs to an enclosing RedeemResponse.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.response.base.Response;

public class RedeemResponse extends Response<RedeemResponse.Redeem> {

	public class Redeem{
		String wechatID;
		String wechatName;
		public String getWechatID() {
			return wechatID;
		}
		public String getWechatName() {
			return wechatName;
		}
		public void setWechatID(String wechatID) {
			this.wechatID = wechatID;
		}
		public void setWechatName(String wechatName) {
			this.wechatName = wechatName;
		}
	}
	
}
