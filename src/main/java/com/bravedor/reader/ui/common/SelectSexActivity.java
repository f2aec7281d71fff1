/*
 * Asks the user to pick a gender and hands the choice on to XiaoShuoActivity. Tapping either
 * layout saves the choice through Navigator and posts a SEX_CHANGED route event on the default
 * EventBus. It then starts XiaoShuoActivity with the incoming extras plus isBoy, and finishes.
 */
package com.bravedor.reader.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravedor.reader.R;
import com.bravedor.reader.route.RouteRequest;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.util.StatusBarUtil;

public class SelectSexActivity extends AppCompatActivity implements View.OnClickListener {

	RelativeLayout boyLayout;
	RelativeLayout girlLayout;

	protected void initViews() {
		boyLayout = findViewById(R.id.boyLayout);
		girlLayout = findViewById(R.id.girlLayout);
	}

	protected void setListeners() {
		boyLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until a choice has been saved, so the user cannot leave this screen
		// without first picking.
		if (Navigator.hasSelectedSex(SelectSexActivity.this)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		boolean isBoy;
		// Any clicked view other than boyLayout counts as the girl choice.
		if (v == boyLayout) {
			isBoy = true;
		} else {
			isBoy = false;
		}

		Navigator.saveSex(SelectSexActivity.this, isBoy);
		org.greenrobot.eventbus.EventBus.getDefault().post(RouteRequest.create("SEX_CHANGED", null));

		// Extras this screen was started with are forwarded, so the next screen receives them
		// along with isBoy.
		Bundle bundle = getIntent().getExtras();
		Intent intent = new Intent(SelectSexActivity.this, XiaoShuoActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.putExtra("isBoy", isBoy);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex);
		StatusBarUtil.setStatusBar(getWindow(), SelectSexActivity.this, true, 0);
		// The content view must be set before the views are found, and the views must be found
		// before listeners are attached to them.
		initViews();
		setListeners();
	}
}
