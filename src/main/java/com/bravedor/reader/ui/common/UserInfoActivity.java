/*
 * Profile screen with the rows touxiang, nicheng, shoujihao, shengri and xingbie, each given the
 * same click listener in initData. Only the shoujihao row acts on a click: it opens
 * BandPhoneActivity with "isResult" set to true and request code 1. onActivityResult reads string
 * extras and, according to request codes 0 to 3, copies the matching non-null extra into that
 * row's text view.
 */
package com.bravedor.reader.ui.common;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.ui.account.BandPhoneActivity;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends BaseActivity {
	private RelativeLayout touxiang, nicheng, shoujihao, shengri, xingbie;
	private TextView nicheng_tv, shoujihao_tv, shengri_tv, xingbie_tv;
	private ImageView touxiang_iv;

	@Override
	protected boolean showBackButton() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void initView() {
		touxiang = findView(R.id.touxiang);
		nicheng = findView(R.id.nicheng);
		shoujihao = findView(R.id.shoujihao);
		shengri = findView(R.id.shengri);
		xingbie = findView(R.id.xingbie);

		touxiang_iv = findView(R.id.touxiang_iv);
		nicheng_tv = findView(R.id.nicheng_tv);
		shoujihao_tv = findView(R.id.shoujihao_tv);
		shengri_tv = findView(R.id.shengri_tv);
		xingbie_tv = findView(R.id.xingbie_tv);
	}

	@Override
	protected void initData() {
		initToolbar();
		setTitleText("个人信息");
		touxiang.setOnClickListener(clickListener);
		nicheng.setOnClickListener(clickListener);
		shoujihao.setOnClickListener(clickListener);
		shengri.setOnClickListener(clickListener);
		xingbie.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// intent stays null for the rows whose cases only break, and those clicks do nothing.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.touxiang:
				break;
			case R.id.nicheng:
				break;
			case R.id.shoujihao:
				intent = new Intent(UserInfoActivity.this,
						BandPhoneActivity.class);
				// Request code 1 matches the case in onActivityResult that fills shoujihao_tv.
				intent.putExtra("isResult", true);
				startActivityForResult(intent, 1);
				return;
			case R.id.shengri:
				break;
			case R.id.xingbie:
				break;
			}
		}
	};

	/**
	 * 接收
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that comes back without an Intent leaves every row unchanged.
		if (data == null) {
			return;
		}
		// All four extras are read up front, but only the one chosen by requestCode is shown; code
		// 4 and unknown codes change nothing.
		String nicheng = data.getStringExtra("nicheng");
		String shoujihao = data.getStringExtra("shoujihao");
		String shengri = data.getStringExtra("shengri");
		String xingbie = data.getStringExtra("xingbie");
		switch (requestCode) {
		case 0:
			if (nicheng != null) {
				nicheng_tv.setText(nicheng);
			}
			break;
		// The "shoujihao" extra is shown in the phone row.
		case 1:
			if (shoujihao != null) {
				shoujihao_tv.setText(shoujihao);
			}
			break;
		case 2:
			if (shengri != null) {
				shengri_tv.setText(shengri);
			}
			break;
		case 3:
			if (xingbie != null) {
				xingbie_tv.setText(xingbie);
			}
			break;
		case 4:
			break;
		}
	}
}
