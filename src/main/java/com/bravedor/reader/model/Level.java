package com.bravedor.reader.model;

/**
 * Member level row: level number with its privileges and entry condition kept as text.
 */
public class Level {
	
	public int level;			//等级
	
	public String policy;		//特权
	
	public String condition;	//条件
}
