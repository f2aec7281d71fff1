package com.bravedor.reader.adapter;

import com.bravedor.reader.view.SignView;

/**
 * Supplies SignView with each day's look and reward. Positions are the 1-based day numbers the
 * view draws.
 */
public abstract class SignProvider {

    public abstract SignView.SignDay getSignDay(int position);

    public abstract int getSignValue(int position);
}
