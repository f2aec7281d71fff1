/*
 * One payment record: id, order number, amount, time, outcome and type.
 */
package com.bravedor.reader.model;

public class ChargeRecord {
    public long id;
    public String orderNumber;
    public int payAmount;
    public String addtime;
    public boolean isSuccess;
    public String pType;
}
