package com.bravedor.reader.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.bravedor.reader.R;
import com.bravedor.reader.baidutts.TtsSettings;
import com.bravedor.reader.route.Label;

import org.greenrobot.eventbus.EventBus;

/**
 * 朗读控制面板
 *
 * Speed and voice are saved in TtsSettings and PlayService restarts the reading with them. The
 * timer (also saved) stops the reading the chosen minutes after it started; stop ends it at once. The intent is the one
 * that started PlayService, and stopping stops that service.
 */
public class PlayPopupWindow extends PopupWindow {
	/** Speakers by radio button: female, male, emotional male, emotional female. */
	private static final int[] VOICE_IDS = {R.id.rbvoice0, R.id.rbvoice1, R.id.rbvoice3, R.id.rbvoice4};
	private static final int[] VOICES = {0, 1, 3, 4};
	/** Timer minutes by radio button; 0 = no timer. */
	private static final int[] TIME_IDS = {R.id.rbtime0, R.id.rbtime15, R.id.rbtime30, R.id.rbtime60};
	private static final int[] TIMES = {0, 15, 30, 60};

	private Activity activity;
	private Intent serviceIntent;
	private TtsSettings settings;
	private Handler handler = new Handler();

	private final Runnable timerStop = new Runnable() {
		@Override
		public void run() {
			stopPlaying();
		}
	};

	public PlayPopupWindow(Activity activity, Intent serviceIntent) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_play, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.serviceIntent = serviceIntent;
		this.settings = new TtsSettings(activity);
		// A background lets back and a touch outside close the panel; the reading goes on.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.DialogAnimation_SlideUp);
		initViews(getContentView());
	}

	private void initViews(View view) {
		SeekBar speedBar = view.findViewById(R.id.sbspeed);
		speedBar.setMax(9);
		speedBar.setProgress(settings.getSpeed());
		speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekBar.getProgress() != settings.getSpeed()) {
					settings.setSpeed(seekBar.getProgress());
					notifyParamsChanged();
				}
			}
		});

		RadioGroup voiceGroup = view.findViewById(R.id.rgvoice);
		voiceGroup.check(VOICE_IDS[indexOf(VOICES, settings.getSound())]);
		voiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = indexOf(VOICE_IDS, checkedId);
				if (VOICES[index] != settings.getSound()) {
					settings.setSound(VOICES[index]);
					notifyParamsChanged();
				}
			}
		});

		RadioGroup timeGroup = view.findViewById(R.id.rgtimer);
		timeGroup.check(TIME_IDS[indexOf(TIMES, settings.getTime())]);
		timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int minutes = TIMES[indexOf(TIME_IDS, checkedId)];
				settings.setTime(minutes);
				startTimer(minutes);
			}
		});

		view.findViewById(R.id.btnstop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlaying();
			}
		});
	}

	/**
	 * Index of value in values; 0 when absent, so an unknown saved value shows the first choice.
	 */
	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return 0;
	}

	private void notifyParamsChanged() {
		EventBus.getDefault().post(Label.of("com.bravedor.reader.ACTION_PARAMS_CHANGED"));
	}

	/**
	 * Counts from now; 0 minutes cancels the timer.
	 */
	private void startTimer(int minutes) {
		handler.removeCallbacks(timerStop);
		if (minutes > 0) {
			handler.postDelayed(timerStop, minutes * 60 * 1000L);
		}
	}

	private void stopPlaying() {
		handler.removeCallbacks(timerStop);
		activity.stopService(serviceIntent);
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * Shown as the reading starts, so the saved timer counts from here.
	 */
	public void showAt(View parent) {
		startTimer(settings.getTime());
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void release() {
		handler.removeCallbacks(timerStop);
		activity = null;
	}
}
