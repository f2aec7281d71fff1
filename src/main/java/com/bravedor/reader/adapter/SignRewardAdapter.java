/*
 * Supplies sign-in day types and reward amounts to SignView from a list, using 1-based positions.
 */
package com.bravedor.reader.adapter;

import com.bravedor.reader.model.SignEntity;
import com.bravedor.reader.view.SignView;

import java.util.List;

/**
 * 签到提示
 */
public class SignRewardAdapter extends SignProvider {
    /**
     * Kept by reference, so later changes to the caller's list show on the next query.
     */
    private List<SignEntity> signList;

    public SignRewardAdapter(List<SignEntity> signList) {
        this.signList = signList;
    }

    /**
     * Position p reads entry p - 1, so position 0 or a position past the list size throws
     * IndexOutOfBoundsException.
     */
    @Override
    public SignView.SignDay getSignDay(int position) {
        //填充UI的时候，要注意下标，应该是下标加1
        return SignView.SignDay.fromDayType(signList.get(position - 1).getDayType());
    }

    /**
     * Uses the same 1-based mapping and returns the entry's receiveMoney.
     */
    @Override
    public int getSignValue(int position) {
      //传下标的数据
        return signList.get(position-1).getReceiveMoney();
    }
}
