/*
 * Holds boxed fields, so each may be null. toString prints every field and shows null for any
 * unset one.
 */
package com.bravedor.reader.model;

public class DingYue {
    public Long id;
    public Long bid;
    public String booktitle;
    public String addtime;
    public Boolean isAuto;

    @Override
    public String toString() {
        return "DingYue [id=" + id + ", bid=" + bid + ", booktitle=" + booktitle + ", addtime=" + addtime + ", isAuto="
                + isAuto + "]";
    }

}
