/*
 * Shows a bottom sheet where the reader picks a kind of error for the current chapter and adds a
 * note, then sends one complaint line to the server under the book title. The constructor inflates
 * the layout and wires the buttons. submit checks that a kind is picked and that the network is
 * up, builds the text and calls submitComplaint. The submit button stays disabled from sending
 * until the callback's onFinish.
 */
package com.bravedor.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.util.AndroidUtils;

import org.apache.http.Header;

/**
 * Reports an error in the chapter being read. The kind of error, the chapter and the user's words
 * go to the server as a complaint about the book.
 */
public class ErrorReportDialog extends Dialog {
	private Context context;
	private String bookTitle;
	private String chapterTitle;
	private RadioGroup kindGroup;
	private EditText contentEdit;
	private Button submitButton;

	public ErrorReportDialog(Context context, String bookTitle, String chapterTitle) {
		super(context, R.style.DialogNoTitle_NullBackground);
		this.context = context;
		this.bookTitle = bookTitle;
		this.chapterTitle = chapterTitle;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_error_report, null);
		TextView chapterView = view.findViewById(R.id.tvchapter);
		chapterView.setText(chapterTitle);
		kindGroup = view.findViewById(R.id.rgerror);
		contentEdit = view.findViewById(R.id.etcontent);
		submitButton = view.findViewById(R.id.btnsubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		view.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		// Sized after setContentView: full screen width, only as tall as the content, pinned to
		// the bottom with the slide-up animation.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = R.style.DialogAnimation_SlideUp;
	}

	private void submit() {
		// With nothing checked the id is -1, findViewById finds no view, and the user is prompted
		// to choose a kind; nothing is sent.
		RadioButton kind = kindGroup.findViewById(kindGroup.getCheckedRadioButtonId());
		if (kind == null) {
			AndroidUtils.showText(context, "请选择错误类型");
			return;
		}
		if (!AndroidUtils.isNetworkConnected(context)) {
			AndroidUtils.showToast(context, R.string.network_unavailable);
			return;
		}
		// 章节报错：章节名 + 错误类型 + 补充说明
		String content = "章节报错【" + chapterTitle + "】" + kind.getText()
				+ "：" + contentEdit.getText().toString().trim();
		// Disabled before the request starts and enabled again in onFinish, so a failed report can
		// be sent again but a second tap cannot send a duplicate while the first is pending.
		submitButton.setEnabled(false);
		ApiClient.getInstance(context).submitComplaint(bookTitle, content,
				new ResponseCallback<StringResponse>(context, StringResponse.class) {
					@Override
					public void onSuccess(StringResponse response) {
						AndroidUtils.showText(context, "提交成功，感谢反馈");
						dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The base callback's own failure handling runs first, then the
						// network-unavailable toast; the dialog stays open with the note kept.
						super.onFailure(statusCode, headers, responseString, throwable);
						AndroidUtils.showToast(context, R.string.network_unavailable);
					}

					@Override
					public void onFinish() {
						submitButton.setEnabled(true);
					}
				});
	}
}
