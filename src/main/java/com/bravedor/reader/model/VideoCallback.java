package com.bravedor.reader.model;

/**
 * Public fields; uid here is an int, while SignData holds uid as a long.
 */
public class VideoCallback {
	public long Diamonds;
	public int ad_video_Num ;//广告可看次数
	/** 广告领取的金币 */
	public int ReceiveMoney ;//领取的金币
	/** 广告领取的红钻 */
	public int vipMoney ;//领取的红钻
	/** 接收人UID */
	public int uid ;//接收人ID
}
