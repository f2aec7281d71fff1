/*
 * Shows the membership levels 0 to 3 as a fixed list. buildLevels makes one Level per row,
 * LevelAdapter inflates item_levelup for each, and LevelViewHolder sets the icon, condition and
 * policy text and tags the charge button with the level number. The shared levelClickListener
 * reads that tag back: level 3 opens ChargeActivity with a "level" extra, and every other level
 * goes through Navigator.openCharge.
 */
package com.bravedor.reader.app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.model.Level;
import com.bravedor.reader.ui.account.ChargeActivity;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.ItemAdapter;
import com.bravedor.reader.view.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class LevelUpActivity extends BaseActivity {
    private static class LevelViewHolder extends ViewBinder<Level> {
        /**
         * Field initializers run after super(view) returns, so findView already searches the row
         * view passed in.
         */
        private ImageView levelIcon = findView(R.id.ivlevel);
        private TextView conditionText = findView(R.id.tvcondition);
        private TextView policyText = findView(R.id.tvpolicy);
        private View chargeView = findView(R.id.vcharge);

        public LevelViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Level data) {
            // vip_0 is the fallback for level 0 and for any value outside 1 to 3, so a level of 7
            // would also show vip_0.
            int iconRes = R.drawable.vip_0;
            switch (data.level) {
                case 1:
                    iconRes = R.drawable.vip_1;
                    break;
                case 2:
                    iconRes = R.drawable.vip_2;
                    break;
                case 3:
                    iconRes = R.drawable.vip_3;
                    break;
            }
            levelIcon.setImageResource(iconRes);
            conditionText.setText(data.condition);
            policyText.setText(data.policy);
            // The tag is set again on every bind because a row view can be reused for another
            // level; the int is boxed to Integer, which the listener unboxes.
            chargeView.setOnClickListener(levelClickListener);
            chargeView.setTag(data.level);
        }
    }

    private static class LevelAdapter extends ItemAdapter<Level> {
        public LevelAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_levelup;
        }

        @Override
        public ViewBinder<Level> createViewHolder(View view) {
            return new LevelViewHolder(view);
        }

    }

    /**
     * Static and shared by all rows, so it holds no activity; it takes its Context from the
     * clicked view.
     */
    private static View.OnClickListener levelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int level = (Integer) v.getTag();
            // A tag of 3 starts ChargeActivity with level 3, while a tag of 1 opens the charge
            // screen through Navigator with no level passed.
            if (level == 3) {
                Intent intent = new Intent(v.getContext(), ChargeActivity.class);
                intent.putExtra("level", level);
                v.getContext().startActivity(intent);
            } else {
                Navigator.openCharge(v.getContext());
            }
        }
    };

    private ListView levelList;
    private LevelAdapter adapter;

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_levelup;
    }

    @Override
    protected void initView() {
        levelList = findView(R.id.listview);
    }

    /**
     * Builds the fixed list of four levels, 0 to 3. List order is display
     * order.
     */
    private List<Level> buildLevels() {
        List<Level> levels = new ArrayList<Level>();
        // A new Level is made for each row; reusing one object would leave four references to the
        // same data, all showing level 3.
        Level data = new Level();
        data.level = 0;
        data.condition = "新注册用户 或累计充值小于100元";
        data.policy = "VIP收费标准:\n0.05元/千字\n可获得同比例2倍会员积分";
        levels.add(data);

        data = new Level();
        data.level = 1;
        data.condition = "累计充值满100元 或一次性充值到账50元";
        data.policy = "VIP收费标准:\n0.04元/千字\n独享无限量VIP藏书架 可获得同比例2倍会员积分";
        levels.add(data);

        data = new Level();
        data.level = 2;
        data.condition = "累计消费满1800元 或一次性扣费5000书币";
        data.policy = "VIP收费标准:\n0.03元/千字\n独享无限量VIP藏书架 可获得同比例2倍会员积分";
        levels.add(data);

        data = new Level();
        data.level = 3;
        data.condition = "一次性充值365元";
        data.policy = "VIP收费标准:\n 包年会员\n每天只需1元钱成为包年会员,全站书籍任性读！";
        levels.add(data);
        return levels;
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("会员特权");
        List<Level> data = buildLevels();
        adapter = new LevelAdapter(activity);
        adapter.setData(data);
        levelList.setAdapter(adapter);
    }
}
