/*
 * A serializable recommendation entry made of public fields. It declares no serialVersionUID, so
 * the runtime computes one from the class.
 */
package com.bravedor.reader.model;

import java.io.Serializable;

/**
 * 封面推荐包含推荐，签约，完结等此类
 */
public class EndCommend implements Serializable {
    public String cover;
    public int id;
    public long booklength;
    public float score;
    public short state;
    public String Labels;
    public String posterTitle;
    public String booktitle;
}
