/*
 * Lets the user pick chapters of a book and buy them in one request. loadChapters fetches the
 * list, and bindChapters builds checkedStates with one false entry per chapter at the same index.
 * Each row tap or the select-all toggle flips entries and calls updateTotal to recompute the
 * price, and the confirm button is enabled only while vip money plus diamonds cover that total.
 * submitPurchase joins the checked chapter ids and sends them with the auto checkbox state. On
 * success it opens the reader at the first selected chapter and closes this screen.
 */
package com.bravedor.reader.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.response.ChaptersResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.ItemAdapter;
import com.bravedor.reader.view.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class DingyueMoreActivity extends BaseActivity {
	private View bottomBar;
	private ToggleButton selectAllToggle;
	private Button confirmButton;
	private ListView chapterList;
	private TextView amountText;
	private TextView vipMoneyText;
	private TextView chargeText;
	private CheckBox autoCheck;
	private TextView zengbiText;
	
	/**
	 * Chapters from the server; index i here matches index i in checkedStates.
	 */
	private List<BookChapter> chapters;
	private ChapterAdapter adapter;
	/**
	 * One selection flag per chapter, created all false by bindChapters; null until chapters
	 * arrive.
	 */
	private List<Boolean> checkedStates;
	private RequestHandle requestHandle;
	private long bookId;
	/**
	 * Id of the first checked chapter. buildChapterIds sets it as a side effect, and it is passed
	 * to the reader after a successful purchase.
	 */
	private long firstChapterId;
	
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vconfirm:
				submitPurchase();
				break;
			}
		}
	};	
	
	@Override
	protected boolean showBackButton() {
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_dingyue_more;
	}
	
	@Override
	protected void initView() {
		bottomBar = findView(R.id.vbottom);
		selectAllToggle = findView(R.id.btnselect);
		confirmButton = findView(R.id.vconfirm);
		chapterList = findView(R.id.listview);
		amountText = findView(R.id.tvamount);
		vipMoneyText = findView(R.id.tvvipmoney);
		chargeText = findView(R.id.vcharge);
		autoCheck = findView(R.id.cbauto);
		zengbiText = findView(R.id.tvzengbi);
	}

	@Override
	protected void initData() {
		Intent args = getIntent();
		setTitle(args.getStringExtra("EXTRA_TITLE"));
		bookId = args.getLongExtra("EXTRA_BOOK_ID", 0);
		adapter = new ChapterAdapter(activity);
		// The request is asynchronous; the adapter gets its data later, in bindChapters.
		loadChapters();
		chapterList.setAdapter(adapter);
		chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only after bindChapters, so checkedStates is already set here. The
				// click flips one flag and redraws all rows.
				checkedStates.set(position, !checkedStates.get(position));
				adapter.notifyDataSetChanged();
				updateTotal();
			}			
		});
		selectAllToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectAll(isChecked);
			}
		});
		confirmButton.setOnClickListener(confirmClickListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.charge, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.action_charge) {
	    	Navigator.openCharge(activity);
	    }
		return super.onOptionsItemSelected(item);
	}
	
	private void showTotalAmount(long amount) {
		amountText.setText("订阅所选章节需要支付：" + amount + "书币");
	}
	
	private void selectAll(boolean checked) {
		// 章节尚未加载时没有可选项
		if (checkedStates == null) return;
		int size = checkedStates.size();
		for (int i = 0; i < size; i++) {
			checkedStates.set(i, checked);
		}
		updateTotal();
		adapter.notifyDataSetChanged();
	}
	
	private void bindChapters() {
		if (chapters == null) return;
		int size = chapters.size();
		// Rebuilding the flags on each load keeps their count equal to chapters, which
		// updateTotal, buildChapterIds and the view holder all index into.
		checkedStates = new ArrayList<Boolean>(size);
		for (int i = 0; i < size; i++) {
			checkedStates.add(false);
		}
		bottomBar.setVisibility(View.VISIBLE);
		adapter.setData(chapters);
		long vipMoney = getVipMoney();
		long zengBi = getDiamonds();
		// The charge prompt shows only when vip money plus diamonds is zero.
		chargeText.setVisibility(vipMoney + zengBi > 0 ? View.GONE : View.VISIBLE);
		showTotalAmount(0);
		vipMoneyText.setText(BookShelfManager.buildBalanceText(vipMoney));
		zengbiText.setText(BookShelfManager.buildGiftText(zengBi));
	}
	
	private void updateTotal() {
		if (AndroidUtils.isListEmpty(chapters)) return;
		int size = checkedStates.size();
		long amount = 0;
		for (int i = 0; i < size; i++) {
			if (checkedStates.get(i)) {
				// Example: prices 5, 8 and 3 with the first and third checked give 8; a balance of
				// 6 then disables confirm and shows the charge prompt.
				amount += chapters.get(i).chapterMoney;
			}
		}
		long money = getVipMoney() + getDiamonds();
		// The balance must cover the total: a balance of 100 pays a total of 100.
		boolean enough = money >= amount;
		confirmButton.setEnabled(money >= amount);
		chargeText.setVisibility(enough ? View.GONE : View.VISIBLE);
		showTotalAmount(amount);
	}
	
	private long getVipMoney() {
		// A null balance counts as 0, here and for diamonds.
		return App.getCurrentUser().getVipMoney() != null ? App.getCurrentUser().getVipMoney() : 0;
	}
	
	private long getDiamonds() {
		User user=App.getCurrentUser();
		return user.getDiamonds()!=null?user.getDiamonds():0;
	}
	
	private void loadChapters() {
		if (!networkAvailable()) return;
		// An unfinished earlier request is cancelled, so only the latest response binds the list.
		if (requestHandle != null && !requestHandle.isFinished()) {
			requestHandle.cancel(true);
		}
		ResponseCallback<ChaptersResponse> callback = new ResponseCallback<ChaptersResponse>(activity, ChaptersResponse.class) {
			@Override
			public void onSuccess(ChaptersResponse response) {
				super.onSuccess(response);
				chapters = response.getData();
				bindChapters();
      }
			@Override
			public void onStart() {
				DingyueMoreActivity.this.showProgress();
			}

			@Override
			public void onFinish() {
				DingyueMoreActivity.this.hideProgress();
			}
      
		};
		requestHandle = RequestManager.getInstance(activity).getChapters(bookId, callback);
	}
	
	/**
	 * Joins checked chapter ids with commas in list order. For example, checked ids 101 and 105
	 * give "101,105" and set firstChapterId to 101; with none checked the result is an empty
	 * string.
	 */
	private String buildChapterIds() {
		if (AndroidUtils.isListEmpty(chapters)) return null;
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		int size = chapters.size();
		for (int i = 0; i < size; i++) {
			if (checkedStates.get(i)) {
				BookChapter chapter = chapters.get(i);
				if (first) {
					first = false;
					firstChapterId = chapter.id;
					sb.append(chapter.id);
				} else {
					sb.append("," + chapter.id);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns true, after opening login, when no user is signed in, meaning the caller should
	 * stop.
	 */
	private boolean checkLogin() {
		if (App.getUid() <= 0) {
			Navigator.openLogin(activity);
			return true;
		}
		return false;
	}
	
	private void submitPurchase() {
		// Checks run in order: login, network, then selection. Each failure ends the purchase
		// before any request is sent.
		if (checkLogin()) return;
		if (!networkAvailable()) return;
		String chapterIds = buildChapterIds();
		if (AndroidUtils.isEmpty(chapterIds)) {
			showMessage("请选择要订阅的章节");
			return;
		}
		RequestManager requestManager = RequestManager.getInstance(activity);
		boolean isAuto = autoCheck.isChecked();
		ResponseCallback<StringResponse> callback = new ResponseCallback<StringResponse>(activity, StringResponse.class) {
			@Override
			public void onSuccess(StringResponse response) {
				super.onSuccess(response);
				Bundle args = new Bundle();
				// Only the first selected chapter id goes into the bundle; the book id is not
				// added.
				args.putLong("EXTRA_CHAPTER_ID", firstChapterId);
				DingyueMoreActivity.this.showActivity(ReaderActivity.class, args);
				DingyueMoreActivity.this.finish();
			}
			@Override
			public void onStart() {
				super.onStart();
				DingyueMoreActivity.this.showProgress();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				DingyueMoreActivity.this.hideProgress();
			}
		};
		requestManager.subscribeChapters(bookId, chapterIds, isAuto, callback);
	}
	
	/**
	 * Supplies the row layout and the holder type; the rows themselves come from the list passed
	 * to setData.
	 */
	private class ChapterAdapter extends ItemAdapter<BookChapter> {
		public ChapterAdapter(Context context) {
			super(context);
		}
		
		@Override
		public int getItemLayoutId() {
			return R.layout.item_dingyue;
		}

		@Override
		public ViewBinder<BookChapter> createViewHolder(View view) {
			return new BookChapterViewHolder(view);
		}
	}
	
	/**
	 * Reads selection from the outer checkedStates by position, so only bindWithPosition draws a
	 * row; bind is left empty.
	 */
	private class BookChapterViewHolder extends ViewBinder<BookChapter> {
		private TextView titleView;
		private TextView timeView;
		private ImageView selectIcon;
		
		public BookChapterViewHolder(View view) {
			super(view);
			titleView = findView(R.id.tvtitle);
			timeView = findView(R.id.tvtime);
			selectIcon = findView(R.id.ivselect);
		}
		
		@Override
		public void bindWithPosition(int pos, BookChapter chapter) {
			super.bindWithPosition(pos, chapter);
			titleView.setText(chapter.Title);
			timeView.setText(chapter.lastUpdate);
			int resId = checkedStates.get(pos) ? R.drawable.cb_checked : R.drawable.cb_normal;
			selectIcon.setImageResource(resId);
		}

		@Override
		public void bind(BookChapter chapter) {}
	}
}
