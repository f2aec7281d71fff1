/*
 * Builds a bottom sheet that edits the shared reader configuration in place: font buttons step the
 * size, background swatches set a colour or switch to night mode, and a seek bar with a checkbox
 * chooses between a fixed brightness and the system's. Each change is written to the config at
 * once. changed and selectedBackground gather them until dismiss, where the listener is told once
 * and both are reset. show refreshes the controls from the config before the window appears. The
 * context must be an Activity, since its window takes the brightness.
 */
package com.bravedor.reader.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.view.ReaderConfig;

/**
 * Reader settings sheet: font size, background and brightness, all kept in App.READER_SETTING.
 * A background takes effect at once through onBackgroundChanged; when the sheet closes after the
 * font size or the background changed, onBackgroundSelected lets the reader lay its pages out anew.
 */
public class ReaderSettingDialog extends Dialog {

	public interface SettingListener {
		/**
		 * night is true for the night background, which switches the reader to the dark theme.
		 */
		void onBackgroundChanged(boolean night, int which);

		/**
		 * which is the last background picked, -1 when only the font size changed.
		 */
		void onBackgroundSelected(int which);
	}

	/** Backgrounds by index; the last one is the night theme. */
	private static final int[] BACKGROUNDS = {ReaderConfig.BACKGROUND_GRAY,
			ReaderConfig.BACKGROUND_CREAM, ReaderConfig.BACKGROUND_GREEN};
	/**
	 * Four swatches against three colours: indexes 0 to 2 map to BACKGROUNDS, and index 3, equal
	 * to NIGHT, is painted with the dark theme's background.
	 */
	private static final int[] BACKGROUND_IDS = {R.id.vbg0, R.id.vbg1, R.id.vbg2, R.id.vbg3};
	private static final int NIGHT = 3;

	private Activity activity;
	private ReaderConfig readerSetting;
	private SettingListener listener;
	private TextView fontSizeView;
	private TextView fontSubView;
	private TextView fontAddView;
	private SeekBar brightnessBar;
	private CheckBox systemBrightnessBox;

	/**
	 * Set by a font step that actually moved the size or by any swatch tap; read and cleared on
	 * dismiss.
	 */
	private boolean changed;
	/** True while show() fills the views in, so that is not taken as a change. */
	private boolean binding;
	private int selectedBackground = -1;

	public ReaderSettingDialog(Context context) {
		super(context, R.style.DialogNoTitle_NullBackground);
		this.activity = (Activity) context;
		this.readerSetting = App.READER_SETTING;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_reader_setting, null);
		fontSizeView = view.findViewById(R.id.tvfontsize);
		fontSubView = view.findViewById(R.id.vfontsub);
		fontAddView = view.findViewById(R.id.vfontadd);
		brightnessBar = view.findViewById(R.id.sbbrightness);
		systemBrightnessBox = view.findViewById(R.id.cbsystem);

		fontSubView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The config tells whether the size moved; at the limit it returns false and
				// changed is left alone, while the button states are redrawn either way.
				if (readerSetting.decreaseFontSize()) {
					changed = true;
				}
				updateFontViews();
			}
		});
		fontAddView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (readerSetting.increaseFontSize()) {
					changed = true;
				}
				updateFontViews();
			}
		});
		for (int i = 0; i < BACKGROUND_IDS.length; i++) {
			final int which = i;
			View bg = view.findViewById(BACKGROUND_IDS[i]);
			if (i < BACKGROUNDS.length) {
				bg.setBackgroundColor(BACKGROUNDS[i]);
			} else {
				bg.setBackgroundColor(ReaderConfig.darkTheme.backgroundColor);
			}
			bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectBackground(which);
				}
			});
		}
		brightnessBar.setMax(100);
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				// Progress 0 to 100 becomes 0 to 1, so 40 gives 0.4. Only user drags count, so
				// setProgress in show never writes the value back.
				readerSetting.setBrightness(progress / 100f);
				// Moving the bar leaves system brightness; if the box was checked, its listener
				// runs here too, since binding is false.
				systemBrightnessBox.setChecked(false);
				applyBrightness();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		systemBrightnessBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (binding) {
					return;
				}
				if (isChecked) {
					readerSetting.enableSystemBrightness();
				} else if (readerSetting.isSystemBrightness()) {
					// Unchecking adopts the bar's current value, so the screen stays where the bar
					// shows; if the config is already manual, nothing is rewritten.
					readerSetting.setBrightness(brightnessBar.getProgress() / 100f);
				}
				applyBrightness();
			}
		});

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// One callback per opening: the last background picked, or -1 if only the font
				// size changed.
				if (changed && listener != null) {
					listener.onBackgroundSelected(selectedBackground);
				}
				changed = false;
				selectedBackground = -1;
			}
		});

		setContentView(view);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = R.style.DialogAnimation_SlideUp;
		// No dimming, so the page behind stays readable while the settings change.
		lp.dimAmount = 0f;
	}

	public void setListener(SettingListener listener) {
		this.listener = listener;
	}

	private void selectBackground(int which) {
		boolean night = which == NIGHT;
		if (night) {
			// Switches only while still in light mode, so tapping the night swatch twice does not
			// turn night off again.
			if (readerSetting.lightMode) {
				readerSetting.toggleLightMode();
			}
		} else {
			readerSetting.setBackground(BACKGROUNDS[which]);
		}
		// Any swatch tap counts as a change, even on the background already in use.
		changed = true;
		selectedBackground = which;
		if (listener != null) {
			listener.onBackgroundChanged(night, which);
		}
	}

	private void updateFontViews() {
		fontSizeView.setText(String.valueOf(readerSetting.fontSize));
		fontSubView.setEnabled(!readerSetting.isMinFontSize());
		fontAddView.setEnabled(!readerSetting.isMaxFontSize());
	}

	/**
	 * Follows the system brightness, or holds this window at the brightness set here.
	 */
	public void applyBrightness() {
		if (readerSetting.isSystemBrightness()) {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			activity.getWindow().setAttributes(params);
		} else {
			// The 0 to 1 value is scaled to 0 to 255: 0.4 becomes 102.
			AndroidUtils.setScreenBrightness(activity,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
					(int) (readerSetting.brightness * 255));
		}
	}

	@Override
	public void show() {
		updateFontViews();
		float brightness = readerSetting.brightness;
		// With a negative stored brightness the bar starts from the screen's current brightness:
		// 204 of 255 gives 0.8, so progress 80.
		if (brightness < 0) {
			brightness = AndroidUtils.getScreenBrightness(activity) / 255f;
		}
		// binding blocks the checkbox listener while the box is set from the config; the bar needs
		// no guard, since its listener ignores changes not made by the user.
		binding = true;
		brightnessBar.setProgress((int) (brightness * 100));
		systemBrightnessBox.setChecked(readerSetting.isSystemBrightness());
		binding = false;
		super.show();
	}
}
