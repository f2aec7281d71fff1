/*
 * Shows the membership privileges screen. createLevels builds five fixed level descriptions, and
 * bindLevel writes each one into the matching child row of a container. The current user's own
 * tier is then shown as a one-character badge, and a button opens the charge screen. createLevels
 * must run before bindLevel, because it fills the levels field that bindLevel reads by index. Row
 * i of the layout always receives level i.
 */
package com.bravedor.reader.ui.account;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.db.User;
import com.bravedor.reader.model.Level;

import java.util.ArrayList;
import java.util.List;

public class LevelUpActivity extends BaseActivity {
	private LinearLayout levelContainer;
	private User user;
	private TextView levelBadge;
	private Button rechargeButton;
	List<Level> levels;

	@Override
	protected boolean showBackButton() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_levelup3;
	}

	@Override
	protected void initView() {
		levelContainer = findView(R.id.shuoming_rl);
		levelBadge = findView(R.id.shengfen_iv);
		rechargeButton = findView(R.id.chongzhi);
	}

	@Override
	protected void initData() {
		initToolbar();
		setTitleText("会员特权");
		// The local list is the same object that createLevels stores in the field, so the loop
		// binds all five rows; the container needs at least five children or getChildAt yields
		// null.
		List<Level> levels = createLevels();
		for (int i = 0; i < levels.size(); i++) {
			bindLevel(i);
		}

		user = App.getCurrentUser();
		// A nickname containing the guest marker takes priority over any vip value.
		if (user.getNickname().contains("游客账号")) {
			levelBadge.setText("游");
			levelBadge.setBackgroundResource(R.drawable.huiyuan_shape);
		} else {
			// User tiers are offset by one from the level rows: uservip 0 shows the same label and
			// shape as level 1, and any value above 2 falls to the yearly badge.
			if (user.getUservip().intValue() == 0) {
				levelBadge.setText("普");
				levelBadge.setBackgroundResource(R.drawable.huiyuan_shape1);
			} else if (user.getUservip().intValue() == 1) {
				levelBadge.setText("初");
				levelBadge.setBackgroundResource(R.drawable.huiyuan_shape2);
			} else if (user.getUservip().intValue() == 2) {
				levelBadge.setText("高");
				levelBadge.setBackgroundResource(R.drawable.huiyuan_shape3);
			} else {
				levelBadge.setText("年");
				levelBadge.setBackgroundResource(R.drawable.huiyuan_shape4);
			}
		}

		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showActivity(ChargeActivity.class);
			}
		});
	}

	/**
	 * 绑定等级
	 * @param index 等级索引
	 */
	private void bindLevel(int index) {
		// 查询出索引下的子view
		View levelItem = levelContainer.getChildAt(index);
		// 获取索引下的等级数据
		Level item = levels.get(index);

		// Span ends are fixed character counts and must not exceed the text length, otherwise
		// setSpan throws.
		SpannableString conditionSS = new SpannableString(item.condition);
		SpannableString policySS = new SpannableString(item.policy);
		ForegroundColorSpan colorGray = new ForegroundColorSpan(getResources().getColor(R.color.text_color_gray));
		ForegroundColorSpan colorRed = new ForegroundColorSpan(getResources().getColor(R.color.text_color_red));


		// For row 0 the end of 11 covers the whole auto-registration condition; for the other rows
		// 5 covers only the leading label 升级条件：.
		conditionSS.setSpan(colorGray, 0, index == 0 ? 11 : 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		if(index == 0) {
			policySS.setSpan(colorRed, 0, item.policy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			// An end of 8 covers only the label 特权及优惠政策：, so the terms after it keep the default
			// color, while row 0 shows its whole warning in red.
			policySS.setSpan(colorGray, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		// 查询字段
		TextView vipLevelIndex = levelItem.findViewById(R.id.huiyuandengji_tv);
		TextView title = levelItem.findViewById(R.id.tiaojian_tv);
		TextView info = levelItem.findViewById(R.id.tequan_tv);

		// 值填充
		title.setText(conditionSS);
		info.setText(policySS);

		// The badge follows item.level rather than the row index; a level outside 0 to 4 leaves
		// the row's badge as laid out.
		switch (item.level) {
		case 0:
			vipLevelIndex.setText("游");
			vipLevelIndex.setBackgroundResource(R.drawable.huiyuan_shape);
			break;
		case 1:
			vipLevelIndex.setText("普");
			vipLevelIndex.setBackgroundResource(R.drawable.huiyuan_shape1);
			break;
		case 2:
			vipLevelIndex.setText("初");
			vipLevelIndex.setBackgroundResource(R.drawable.huiyuan_shape2);
			break;
		case 3:
			vipLevelIndex.setText("高");
			vipLevelIndex.setBackgroundResource(R.drawable.huiyuan_shape3);
			break;
		case 4:
			vipLevelIndex.setText("年");
			vipLevelIndex.setBackgroundResource(R.drawable.huiyuan_shape4);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the five levels in display order with level values equal to their list positions, and
	 * stores the list in the field as well as returning it.
	 */
	private List<Level> createLevels() {
		Level levelItem0 = new Level();
		levelItem0.level = 0;
		levelItem0.condition = "新安装用户系统自动注册";
		levelItem0.policy = "特别提醒：请务必绑定正式账号，以避免充值后造成书币丢失";
		Level levelItem1 = new Level();
		levelItem1.level = 1;
		levelItem1.condition = "升级条件：新注册用户 或累计充值小于100元";
		levelItem1.policy = "特权及优惠政策：VIP收费标准:0.09元/千字 可获得同比例2倍会员积分";
		Level levelItem2 = new Level();
		levelItem2.level = 2;
		levelItem2.condition = "升级条件：累计充值满100元 或一次性充值到账50元";
		levelItem2.policy = "特权及优惠政策：VIP收费标准:0.07元/千字  独享无限量VIP藏书架 可获得同比例2倍会员积分";
		Level levelItem3 = new Level();
		levelItem3.level = 3;
		levelItem3.condition = "升级条件：累计消费满1800元 或一次性扣费5000书币";
		// The newline puts the price on its own line; the 8-character gray span still ends before
		// it.
		levelItem3.policy = "特权及优惠政策：VIP收费标准:\n" +
				"0.05元/千字  独享无限量VIP藏书架 可获得同比例2倍会员积分";
		Level levelItem4 = new Level();
		levelItem4.level = 4;
		levelItem4.condition = "升级条件：一次性充值365元";
		levelItem4.policy = "特权及优惠政策：VIP收费标准:  包年会员   每天只需1元钱成为包年会员,全站书籍任性读！";
		levels = new ArrayList<>();
		levels.add(levelItem0);
		levels.add(levelItem1);
		levels.add(levelItem2);
		levels.add(levelItem3);
		levels.add(levelItem4);
		return levels;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This needs createLevels to have run already, since levels is null until then.
		levels.clear();
	}
}
