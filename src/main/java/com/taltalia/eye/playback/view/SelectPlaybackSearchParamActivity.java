/*
 * Collects the parameters for a playback search: the channels, a record or alarm type, a search
 * date, and a start and end time. Intent extras seed the search info, type, times and preselected
 * channels. Channel choice is delegated to SelectPlaybackChannelActivity under request 291, and
 * the date to SelectPlaybackTimeActivity under request 1 with a RecordQuery built here; both
 * answers come back through onActivityResult. Start and end edits keep the start before the end
 * and the span at most three days. confirmSelection packs the choices into a result bundle whose
 * code depends on alarm or channel-choice mode, then finishes.
 */
package com.taltalia.eye.playback.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import picker.TimePickerView;

import com.Player.Core.PlayerQueryFile;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.DateUtils;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.device.view.SelectPlaybackChannelActivity;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.PlaybackSearchInfo;
import com.taltalia.eye.publico.entity.DeviceTypeItem;
import com.taltalia.eye.publico.widget.picker.DatePicker;
import com.taltalia.eye.publico.widget.picker.NumberPicker;
import com.taltalia.eye.publico.widget.picker.TimePicker;
import com.ramona0.eye.R;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.base.TBaseAdapter;
import com.timmy.tdialog.list.TListDialog;

import cache.PlaybackCache;

import mode.ChoiceMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.preview.state.LanguageUtils;
import app.preview.state.SystemUtils;

import presenter.SearchParamPresenter;

import playback.contract.SearchParamView;

import app.playback.ChannelTypeProvider;

import com.taltalia.eye.publico.entity.RecordQuery;

public class SelectPlaybackSearchParamActivity extends BaseActivity<SearchParamPresenter> implements SearchParamView, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, NumberPicker.OnNumberChangedListener {
	@BindView(R.id.playback_ll_select_search_param)
	LinearLayout llParent;
	@BindView(R.id.device_rl_select_channels)
	RelativeLayout rlSelectChannels;
	@BindView(R.id.device_rl_start_time)
	RelativeLayout rlStartTime;
	@BindView(R.id.device_rl_end_time)
	RelativeLayout rlEndTime;
	@BindView(R.id.device_tv_select_channels)
	TextView tvChannelName;
	@BindView(R.id.device_tv_end_time)
	TextView tvEndTime;
	@BindView(R.id.device_tv_start_time)
	TextView tvStartTime;
	@BindView(R.id.to_playback)
	Button btSearch;
	@BindView(R.id.tv_type_name)
	TextView tvSearchType;
	@BindView(R.id.rl_channel_type)
	RelativeLayout rlSearchType;
	@BindView(R.id.playback_rl_search_date)
	RelativeLayout rlSearchDate;
	@BindView(R.id.playback_tv_search_date)
	TextView tvSearchDate;

	/**
	 * Preselected channels keyed by Integer position (0, 1, 2, …), passed to the channel picker as
	 * "selectDevs" and rebuilt into selectedChannels by rebuildSelectedChannels.
	 */
	HashMap selectedDevices = new HashMap<>();

	/**
	 * Fractions of the screen the window occupies, set by adjustWindowLayout and reused by
	 * showTypeDialog so the type dialog covers the same region; both stay 0 until the window is
	 * first laid out.
	 */
	private float widthAspect;
	private float heightAspect;

	private TListDialog.Builder typeDialogBuilder;
	private TListDialog typeDialog;

	private CheckBox checkBoxVideo;
	private CheckBox checkBoxType1;
	private CheckBox checkBoxType2;
	private CheckBox checkBoxType3;
	private CheckBox checkBoxAll;
	private CheckBox checkBoxMotion;
	private CheckBox checkBoxBlind;
	private CheckBox checkBoxLoss;
	private CheckBox checkBoxCross;
	private CheckBox checkBoxArea;
	private CheckBox checkBoxIn;
	private CheckBox checkBoxOut;
	private CheckBox checkBoxForget;
	private CheckBox checkBoxPickup;
	private CheckBox checkBoxMove;
	private CheckBox checkBoxFace;
	private CheckBox checkBoxLoitering;
	private CheckBox checkBoxParking;
	private CheckBox checkBoxGathering;

	private DatePicker datePicker;
	private TimePicker timePicker;
	private RelativeLayout timePanel;
	private TimePickerView timePickerView;
	private ImageView arrowStart;
	private ImageView arrowEnd;

	private LinearLayout channelPanel;
	private Button searchVideoButton;
	private LinearLayout alarmChannelPanel;

	/**
	 * Read lazily through getSearchParam, which substitutes a default instance when the intent
	 * carried none.
	 */
	private PlaybackSearchInfo searchParam;
	/**
	 * Current type code. In alarm mode it is set by the checkbox handler, otherwise by the type
	 * dialog; goToTimeSelection maps 1, 2 and 4 to record modes.
	 */
	private int fileType;
	private boolean isFromAlarm = false;
	private boolean isFromPlayback = false;
	private boolean isPicMode = false;

	private String highlightColor = "#FB6A0D";
	private TextView alarmTypeText;
	private List unusedList = new ArrayList<>();

	/**
	 * Which time row the picker is editing; onTimePicked and onDateTimeChanged update only the
	 * matching row, and NONE updates neither.
	 */
	private SelectingTime pickTarget;

	/**
	 * Ordered Device list that confirmSelection returns and goToTimeSelection queries;
	 * onActivityResult may replace the list object, so it must not be cached elsewhere.
	 */
	private List selectedChannels = new ArrayList<>();
	private ChoiceMode choiceMode;

	/**
	 * Shared scratch calendar. Each user of it sets the fields it needs before reading, and
	 * onTimePicked leaves it holding the last adjusted time.
	 */
	private Calendar calendar;
	private Date startDate;
	private Date endDate;

	// when set, the next picker change is skipped once
	public boolean ignoreStartChange = false;
	public boolean ignoreEndChange = false;

	@Override
	public int getLayoutId() {
		return R.layout.playback_activity_select_search_param;
	}

	/**
	 * Restores only the alarm flag and choice mode after recreation. On a fresh start, it reads
	 * the search info, type, times and preselected channels from the intent, then builds the
	 * checkboxes for the active mode and fills the type, date and time rows.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		// After recreation only these two values were saved, so the type, dates and channels start
		// from defaults and initDefaultTimeRange falls back to the last three days.
		if (savedInstanceState != null){
			isFromAlarm = savedInstanceState.getBoolean("isFromAlarm",false);
			choiceMode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
		} else {
			Intent intent = getIntent();
			if (intent.getExtras() != null){
				choiceMode = (ChoiceMode) intent.getExtras().get("choiceMode");
				isFromAlarm = intent.getBooleanExtra("isFromAlarm",false);
				isFromPlayback = intent.getBooleanExtra("isFromPlayback",false);
				this.searchParam = (PlaybackSearchInfo) intent.getSerializableExtra("searchParam");
				// Parsed dates may be null; initDefaultTimeRange then replaces both with a default
				// range.
				this.fileType = getSearchParam().getType();
				this.startDate = DateUtils.parseDate(getSearchParam().getStartTime());
				this.endDate = DateUtils.parseDate(getSearchParam().getEndTime());

				// Alarm searches take no preselected channel list from the intent.
				if (!isFromAlarm) {
					loadSelectedDevices(choiceMode, intent);
				}
				isPicMode = intent.getBooleanExtra("isPicMode",false);
				if (isPicMode) {
					rlSearchType.setVisibility(View.GONE);
				}
			} else {
				Logger.warn("savedInstanceState==null&&intent==null");
			}
		}

		if (isFromAlarm) {
			// The alarm type is shown in the type row, and the button searches the alarm's video.
			alarmTypeText = tvSearchType;
			searchVideoButton = btSearch;
			checkBoxAll = (CheckBox) findViewById(R.id.cb_all);
			// The listener is attached before setChecked, so if the box was unchecked this goes
			// through onCheckedChanged, which labels the type row and sets fileType to 0. At that
			// moment checkBoxes is still empty, so uncheckOthers has nothing to clear.
			checkBoxAll.setOnCheckedChangeListener(this);
			checkBoxAll.setChecked(true);

			checkBoxMotion = (CheckBox) findViewById(R.id.cb_motion);
			checkBoxBlind = (CheckBox) findViewById(R.id.cb_blind);
			checkBoxLoss = (CheckBox) findViewById(R.id.cb_loss);
			checkBoxCross = (CheckBox) findViewById(R.id.cb_cross);
			checkBoxArea = (CheckBox) findViewById(R.id.cb_area);
			checkBoxIn = (CheckBox) findViewById(R.id.cb_in);
			checkBoxOut = (CheckBox) findViewById(R.id.cb_out);
			checkBoxForget = (CheckBox) findViewById(R.id.cb_foget);
			checkBoxPickup = (CheckBox) findViewById(R.id.cb_pickup);
			checkBoxMove = (CheckBox) findViewById(R.id.cb_move);
			checkBoxFace = (CheckBox) findViewById(R.id.cb_face);
			checkBoxLoitering = (CheckBox) findViewById(R.id.cb_loitering);
			checkBoxParking = (CheckBox) findViewById(R.id.cb_parking);
			checkBoxGathering = (CheckBox) findViewById(R.id.cb_gathering);

			checkBoxMotion.setOnCheckedChangeListener(this);
			checkBoxBlind.setOnCheckedChangeListener(this);
			checkBoxLoss.setOnCheckedChangeListener(this);
			checkBoxCross.setOnCheckedChangeListener(this);
			checkBoxArea.setOnCheckedChangeListener(this);
			checkBoxIn.setOnCheckedChangeListener(this);
			checkBoxOut.setOnCheckedChangeListener(this);
			checkBoxForget.setOnCheckedChangeListener(this);
			checkBoxPickup.setOnCheckedChangeListener(this);
			checkBoxMove.setOnCheckedChangeListener(this);
			checkBoxFace.setOnCheckedChangeListener(this);
			checkBoxLoitering.setOnCheckedChangeListener(this);
			checkBoxParking.setOnCheckedChangeListener(this);
			checkBoxGathering.setOnCheckedChangeListener(this);
			// Every alarm box goes into checkBoxes so uncheckOthers can keep exactly one of the
			// fifteen checked.
			checkBoxes.add(checkBoxAll);
			checkBoxes.add(checkBoxMotion);
			checkBoxes.add(checkBoxBlind);
			checkBoxes.add(checkBoxLoss);
			checkBoxes.add(checkBoxCross);
			checkBoxes.add(checkBoxArea);
			checkBoxes.add(checkBoxIn);
			checkBoxes.add(checkBoxOut);
			checkBoxes.add(checkBoxForget);
			checkBoxes.add(checkBoxPickup);
			checkBoxes.add(checkBoxMove);
			checkBoxes.add(checkBoxFace);
			checkBoxes.add(checkBoxLoitering);
			checkBoxes.add(checkBoxParking);
			checkBoxes.add(checkBoxGathering);
			searchVideoButton.setText(getString(R.string.search_video));
		} else {
			checkBoxVideo = (CheckBox) findViewById(R.id.cb_video);
			checkBoxVideo.setOnCheckedChangeListener(this);
			checkBoxType1 = (CheckBox) findViewById(R.id.cb_type1);
			checkBoxType2 = (CheckBox) findViewById(R.id.cb_type2);
			checkBoxType3 = (CheckBox) findViewById(R.id.cb_type3);
			checkBoxType1.setOnCheckedChangeListener(this);
			checkBoxType2.setOnCheckedChangeListener(this);
			checkBoxType3.setOnCheckedChangeListener(this);
			// checkBoxes is declared further down, but field initializers run before any method,
			// so the list exists here.
			checkBoxes.add(checkBoxType1);
			checkBoxes.add(checkBoxType2);
			checkBoxes.add(checkBoxType3);
			checkBoxes.add(checkBoxVideo);

			// Preselects the box for the incoming type: 2 checks type3, 1 checks type1, 4 checks
			// type2, and any other code, such as 255, checks the video box.
			switch (fileType) {
				case 2:
					checkBoxType3.setChecked(true);
					break;
				case 1:
					checkBoxType1.setChecked(true);
					break;
				case 4:
					checkBoxType2.setChecked(true);
					break;
				default:
					checkBoxVideo.setChecked(true);
					break;
			}
		}
		// No time row is being edited until one is tapped in onViewClicked.
		pickTarget = SelectingTime.NONE;
		updateTypeText(this.isFromAlarm, this.isPicMode, this.fileType);
		setSearchDateText(getSearchParam().getSearchDate());
		initDefaultTimeRange();
	}

	/**
	 * Docks the window to half the screen. In landscape it sits bottom-left at full width and half
	 * height; in portrait it sits top-left at half width and full height. The matching fractions
	 * are stored for showTypeDialog.
	 */
	private void adjustWindowLayout() {
		View decorView = getWindow().getDecorView();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();

		// 获取屏幕方向
		boolean isLandscape = ScreenUtil.isLandscape(this);

		if (isLandscape) {
			// 横屏模式
			params.gravity = Gravity.START|Gravity.BOTTOM;
			params.x = 0; // 左侧对齐
			params.y = 0; // 底部对齐
			params.width = ScreenUtil.getScreenWidth(this);
			params.height = ScreenUtil.getScreenHeight(this) / 2; // 占屏幕高度的一半
			widthAspect = 1f;
			heightAspect = 0.5f;
		} else {
			// 竖屏模式
			params.x = 0; // 左侧对齐
			params.y = 0; // 顶部对齐
			params.gravity = Gravity.START|Gravity.TOP;
			params.width = ScreenUtil.getScreenWidth(this) / 2; // 占屏幕宽度的一半
			params.height = ScreenUtil.getScreenHeight(this);
			widthAspect = 0.5f;
			heightAspect = 1f;
		}

		// Layout params changed on the decor view take effect only once they are pushed back
		// through the window manager.
		getWindowManager().updateViewLayout(decorView, params);
	}

	/**
	 * Turns the text shown in a time row back into epoch milliseconds, so the start and end rows
	 * can be compared numerically.
	 */
	private Long parseTimeToMillis(String time) {
		Date date = SystemUtils.parseDateTime(time);
		Logger.debug("date = " + date.toLocaleString());
		return date.getTime();
	}

	/**
	 * Rebuilds the picked time from the date and time pickers, writes it to the active row and to
	 * PlaybackCache, then corrects the other row. If the start is at or after the end, the end
	 * becomes start plus one minute; if the span exceeds three days, the other end is moved to
	 * exactly three days away.
	 */
	@Override
	public void onDateTimeChanged() {
		// Each flag swallows exactly one callback. The start flag is tested first, so if both are
		// set, two callbacks are swallowed.
		if(ignoreStartChange) {
			ignoreStartChange = false;
			return;
		}

		if(ignoreEndChange) {
			ignoreEndChange = false;
			return;
		}

		// Only year, month, day, hour and minute are overwritten; seconds keep whatever the shared
		// calendar held.
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
		calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
		calendar.set(Calendar.MINUTE, timePicker.getMinute());

		Date selectedDate = calendar.getTime();

		if (pickTarget == SelectingTime.START) {
			Logger.debug("tvStartTime");
			String startTime = SystemUtils.formatDateTime(calendar.getTime());
			tvStartTime.setText(startTime);

			PlaybackCache.startTime = startTime;

			Long endTimeTS = parseTimeToMillis(getInputText(tvEndTime));
			long startTimeTS = selectedDate.getTime();

			// Example: a start of 10:00 against an end of 09:30 makes the end 10:01, because the
			// calendar still holds the picked start.
			if (startTimeTS >= endTimeTS) {
				calendar.set(Calendar.MINUTE, timePicker.getMinute() + 1);
				String endTime = SystemUtils.formatDateTime(calendar.getTime());
				tvEndTime.setText(endTime);
				PlaybackCache.endTime = endTime;
			}
			else if (endTimeTS - startTimeTS > 1000 * 60 * 60 * 24 * 3) {
				// 1000*60*60*24*3 is 259,200,000 ms, within int range. The new end is the picked
				// start plus three days, and the lenient Calendar rolls an overflowing day into
				// the next month.
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(selectedDate);
				calendar2.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
				String endTime = SystemUtils.formatDateTime(calendar2.getTime());
				tvEndTime.setText(endTime);
				PlaybackCache.endTime = endTime;
			}
		}
		else if (pickTarget == SelectingTime.END) {
			Logger.debug("tvEndTime");
			String endTime = SystemUtils.formatDateTime(calendar.getTime());
			tvEndTime.setText(endTime);
			PlaybackCache.endTime = endTime;

			Long startTimeTS = parseTimeToMillis(getInputText(tvStartTime));
			long endTimeTS = selectedDate.getTime();
			Logger.debug("endTime date = " + selectedDate.toLocaleString());
			// Mirror of the start case: an end of 09:00 against a start of 09:30 moves the start
			// to 08:59.
			if (endTimeTS <= startTimeTS) {
				calendar.set(Calendar.MINUTE, timePicker.getMinute() - 1);
				String startTime = SystemUtils.formatDateTime(calendar.getTime());
				tvStartTime.setText(startTime);
				PlaybackCache.startTime = startTime;
			}
			else if (endTimeTS - startTimeTS > 1000 * 60 * 60 * 24 * 3) {
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(selectedDate);
				calendar2.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
				String startTime = SystemUtils.formatDateTime(calendar2.getTime());
				tvStartTime.setText(startTime);
				PlaybackCache.startTime = startTime;
			}
		}
	}

	@Override
	public SearchParamPresenter createPresenter() {
		return new SearchParamPresenter(new ChannelTypeProvider(), this);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initTimePicker();
	}

	/**
	 * Never returns null; the first call without an intent value installs
	 * PlaybackSearchInfo.getDefaultInstance() for later calls to share.
	 */
	public PlaybackSearchInfo getSearchParam() {
		if (searchParam == null) {
			searchParam = PlaybackSearchInfo.getDefaultInstance();
		}
		return searchParam;
	}

	/**
	 * Builds the six-field wheel picker, from year through second. Confirming a value routes it to
	 * onTimePicked, and the button captions are replaced for non-Chinese locales.
	 */
	public void initTimePicker() {
		String[][] labels = new String[][]{
				{"   -", " -", "", " :", " :", ""},
				{"", " -", " -", "", " :", " :"}};
		int row;
		// Row 1 of the labels is used for day-first or month-first locales, row 0 for all others.
		if (LanguageUtils.isDayFirstLocale() || LanguageUtils.isMonthFirstLocale()) {
			row = 1;
		} else {
			row = 0;
		}

		timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				onTimePicked(date);
			}
		}).setCyclic(true).setLabelCentered(true).setLabel(labels[row][0], labels[row][1], labels[row][2], labels[row][3], labels[row][4], labels[row][5]).setType(new boolean[] {true, true, true, true, true, true}).build();

		// Caps are turned off so the replacement captions keep their case.
		if (!LanguageUtils.isChinese()) {
			Button cancelBtn = (Button) timePickerView.findViewById(R.id.btnCancel);
			Button submitBtn = (Button) timePickerView.findViewById(R.id.btnSubmit);
			cancelBtn.setAllCaps(false);
			submitBtn.setAllCaps(false);
			if (LanguageUtils.isTurkish()) {
				cancelBtn.setText("İptal");
				submitBtn.setText("Onayla");
			} else if (LanguageUtils.isRussian()) {
				cancelBtn.setText("Отмена");
				submitBtn.setText("Применить");
			} else {
				cancelBtn.setText("Cancel");
				submitBtn.setText("Confirm");
			}
		}
	}

	/**
	 * Refuses to finish without at least one channel. Otherwise it returns the channels, type,
	 * search date and both time texts. The result code is 202 in alarm mode, 201 for SINGLE, 200
	 * for MULTIPLE, and 0 when choiceMode is null or another value.
	 */
	public void confirmSelection() {
		if (selectedChannels.size() <= 0) {
			showToast(R.string.select_chanel);
			return;
		}
		int resultCode = 0;

		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedDevices", (Serializable)selectedChannels);
		bundle.putInt("fileType", fileType);
		bundle.putString("searchDate", getSearchParam().getSearchDate());

		bundle.putString("startTime", getInputText(tvStartTime));
		bundle.putString("endTime", getInputText(tvEndTime));

		intent.putExtras(bundle);

		// The alarm test comes first, so an alarm search returns 202 whatever the choice mode.
		if (isFromAlarm) {
			resultCode = 202;
		}
		else if(choiceMode == ChoiceMode.SINGLE) {
			resultCode = 201;
		}
		else if(choiceMode == ChoiceMode.MULTIPLE) {
			resultCode = 200;
		}

		setResult(resultCode, intent);
		finish();
	}

	/**
	 * Handles the channel picker (291) and the date picker (1). RESULT_OK from the channel picker
	 * finishes this screen with 203. Codes 200 and 201 replace the channel selection, and a
	 * returned searchDate is stored and shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is tested before the 200 and 201 branches, so an OK answer closes this screen
		// instead of updating the selection.
		if (requestCode == 291 && resultCode == RESULT_OK) {
			setResult(203);
			finish();
		}
		else if (requestCode == 291 && data != null) {
			// Multi-select answer: the returned list replaces the current one. The label shows the
			// first device name, with "..." appended when more than one device was chosen.
			if (resultCode == 200) {
				selectedChannels.clear();
				selectedChannels = (List)data.getSerializableExtra("selectedDevices");
				if (selectedChannels.size() > 1) {
					tvChannelName.setText(((Device)selectedChannels.get(0)).getDevicename() + "...");
				} else if (selectedChannels.size() > 0) {
					tvChannelName.setText(((Device)selectedChannels.get(0)).getDevicename());
				}
				Logger.debug("device list size=" + selectedChannels.size());
				setSelectedDevices(selectedChannels);
			}
			else if (resultCode == 201) {
				// Single-select answer: only the first returned device is kept. An empty or
				// missing list leaves the previous selection untouched.
				List selDevices = (List)data.getSerializableExtra("selectedDevices");
				if (selDevices != null && selDevices.size() > 0) {
					selectedChannels.clear();
					Device playDev = (Device)selDevices.get(0);
					tvChannelName.setText(playDev.getDevicename());
					selectedChannels.add(playDev);
					setSelectedDevices(selectedChannels);
				} else {
					return;
				}
			}
		}
		else if(requestCode == 1 && resultCode == RESULT_OK) {
			//获取日期
			String searchDate = data.getStringExtra("searchDate");
			// Stored in the search info so confirmSelection and goToTimeSelection pick up the new
			// date.
			getSearchParam().setSearchDate(searchDate);
			setSearchDateText(searchDate);
		}
	}

	/**
	 * Layout params of the decor view are available once the window is attached, so the
	 * half-screen sizing is applied here.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		adjustWindowLayout();
	}

	/**
	 * In alarm mode the alarm boxes act like a radio group: a newly checked box clears the rest,
	 * labels the type row with its own text and sets its type code. In normal mode nothing happens
	 * here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isFromAlarm) {
			switch (buttonView.getId()) {
				case R.id.cb_all:
					// The unchecks raised by uncheckOthers arrive with isChecked false and skip
					// this block, so clearing the others does not recurse. Unchecking the only
					// checked box leaves none checked and fileType unchanged.
					if (isChecked) {
						uncheckOthers(checkBoxAll);
						alarmTypeText.setText(getInputText(checkBoxAll));
						fileType = 0;
					}
					break;
				case R.id.cb_motion:
					if (isChecked) {
						uncheckOthers(checkBoxMotion);
						alarmTypeText.setText(getInputText(checkBoxMotion));
						fileType = 2;
					}
					break;
				case R.id.cb_blind:
					if (isChecked) {
						uncheckOthers(checkBoxBlind);
						alarmTypeText.setText(getInputText(checkBoxBlind));
						fileType = 3;
					}
					break;
				case R.id.cb_loss:
					if (isChecked) {
						uncheckOthers(checkBoxLoss);
						alarmTypeText.setText(getInputText(checkBoxLoss));
						fileType = 4;
					}
					break;
				case R.id.cb_cross:
					if (isChecked) {
						uncheckOthers(checkBoxCross);
						alarmTypeText.setText(getInputText(checkBoxCross));
						fileType = 10;
					}
					break;
				case R.id.cb_area:
					if (isChecked) {
						uncheckOthers(checkBoxArea);
						alarmTypeText.setText(getInputText(checkBoxArea));
						fileType = 11;
					}
					break;
				case R.id.cb_in:
					if (isChecked) {
						uncheckOthers(checkBoxIn);
						alarmTypeText.setText(getInputText(checkBoxIn));
						fileType = 12;
					}
					break;
				case R.id.cb_out:
					if (isChecked) {
						uncheckOthers(checkBoxOut);
						alarmTypeText.setText(getInputText(checkBoxOut));
						fileType = 13;
					}
					break;
				case R.id.cb_foget:
					if (isChecked) {
						uncheckOthers(checkBoxForget);
						alarmTypeText.setText(getInputText(checkBoxForget));
						fileType = 14;
					}
					break;
				case R.id.cb_pickup:
					if (isChecked) {
						uncheckOthers(checkBoxPickup);
						alarmTypeText.setText(getInputText(checkBoxPickup));
						fileType = 15;
					}
					break;
				case R.id.cb_move:
					if (isChecked) {
						uncheckOthers(checkBoxMove);
						alarmTypeText.setText(getInputText(checkBoxMove));
						fileType = 16;
					}
					break;
				case R.id.cb_face:
					if (isChecked) {
						uncheckOthers(checkBoxFace);
						alarmTypeText.setText(getInputText(checkBoxFace));
						fileType = 17;
					}
					break;
				case R.id.cb_loitering:
					if (isChecked) {
						uncheckOthers(checkBoxLoitering);
						alarmTypeText.setText(getInputText(checkBoxLoitering));
						fileType = 19;
					}
					break;
				case R.id.cb_parking:
					if (isChecked) {
						uncheckOthers(checkBoxParking);
						alarmTypeText.setText(getInputText(checkBoxParking));
						fileType = 20;
					}
					break;
				case R.id.cb_gathering:
					if (isChecked) {
						uncheckOthers(checkBoxGathering);
						alarmTypeText.setText(getInputText(checkBoxGathering));
						fileType = 21;
					}
					break;
				default:
					break;
			}
		}
	}

	private List checkBoxes = new ArrayList<>();

	/**
	 * Compares by identity, so only the passed box stays checked.
	 */
	private void uncheckOthers(CheckBox current) {
		for (Object checkBox : checkBoxes) {
			if (current != checkBox) {
				((CheckBox) checkBox).setChecked(false);
			}
		}
	}

	/**
	 * Toggles the type panel for the current mode, or confirms the search.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_channel_type:
				if (isFromAlarm) {
					if (alarmChannelPanel.isShown()) {
						alarmChannelPanel.setVisibility(View.GONE);
					} else {
						showChannelPanel();
					}
				} else if (channelPanel.isShown()) {
					channelPanel.setVisibility(View.GONE);
				} else {
					showChannelPanel();
				}
				break;
			case R.id.to_playback:
				confirmSelection();
				break;
			default:
				break;
		}
	}

	/**
	 * Resizes the window for the new orientation. An open type dialog is rebuilt so it picks up
	 * the new fractions and gravity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustWindowLayout();

		if (typeDialog!=null && typeDialog.isAdded()) {
			typeDialog.dismiss();
			showTypeDialog(isFromAlarm,fileType);
		}
	}

	/**
	 * Repeats the restore done in initData, for the same two keys written by onSaveInstanceState.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isFromAlarm = savedInstanceState.getBoolean("isFromAlarm",false);
		choiceMode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
	}

	@Override
	protected void onResume() {
		super.onResume();
		llParent.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Only the alarm flag and choice mode survive recreation; selection, type and times are not
	 * saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFromAlarm",isFromAlarm);
		outState.putSerializable("choiceMode",choiceMode);
	}

	/**
	 * ButterKnife click entry for the bound rows and button.
	 */
	@OnClick({R.id.device_rl_end_time, R.id.device_rl_select_channels, R.id.device_rl_start_time,
			R.id.rl_channel_type, R.id.to_playback,R.id.playback_rl_search_date})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.device_rl_select_channels:
				openChannelSelect(choiceMode);
				break;
			case R.id.rl_channel_type:
				showTypeDialog(isFromAlarm,fileType);
				break;
			case R.id.device_rl_end_time:
				// pickTarget must be set before the picker opens, so onTimePicked knows which row
				// the confirmed value belongs to.
				pickTarget = SelectingTime.END;
				showTimePicker(endDate);
				break;
			case R.id.device_rl_start_time:
				pickTarget = SelectingTime.START;
				showTimePicker(startDate);
				break;
			case R.id.to_playback:
				confirmSelection();
				break;
			case R.id.playback_rl_search_date:
				goToTimeSelection();
				break;
		}
	}

	/**
	 * Remembers the mode, then opens the channel picker with the current preselection; the answer
	 * arrives in onActivityResult under request 291.
	 */
	public void openChannelSelect(ChoiceMode choiceMode) {
		this.choiceMode = choiceMode;
		Intent i = new Intent(this, SelectPlaybackChannelActivity.class);
		i.putExtra("choiceMode", choiceMode);
		i.putExtra("isFromPlayback", isFromPlayback);
		i.putExtra("isFromAlarm", isFromAlarm);
		i.putExtra("selectDevs", selectedDevices);
		this.startActivityForResult(i, 291);
	}

	public void setEndTimeText(Date date) {
		tvEndTime.setText(DateUtils.formatDate(date));
	}

	/**
	 * Only the normal-mode type row is touched here. Picture mode hides it; otherwise 255, 1, 2
	 * and 4 get their labels and any other code shows an empty label.
	 */
	public void updateTypeText(boolean isFromAlarm, boolean isPicMode, int fileType) {
		if (!isFromAlarm) {
			if(isPicMode){
				rlSearchType.setVisibility(View.GONE);
			}else{
				rlSearchType.setVisibility(View.VISIBLE);
				String typeStr = "";
				switch (fileType){
					case 255:
						typeStr = getString(R.string.str_all);
						break;
					case 1:
						typeStr = getString(R.string.channel_type1);
						break;
					case 2:
						typeStr = getString(R.string.alarmmanager_menu);
						break;
					case 4:
						typeStr = getString(R.string.channel_type2);
						break;
					default:
						break;
				}
				tvSearchType.setText(typeStr);
			}
		}
	}

	/**
	 * Replaces the preselection with the intent's map and rebuilds the ordered channel list. With
	 * more than one channel, it keeps only those sharing the first channel's dwParentNodeId, then
	 * labels the channel row.
	 */
	private void loadSelectedDevices(ChoiceMode choiceMode, Intent intent) {
		selectedDevices.clear();
		selectedDevices = (HashMap) intent.getSerializableExtra("selectDevs");
		rebuildSelectedChannels();

		// Example: parent ids 7, 7, 9 keep the first two and show the one-domain prompt. The first
		// channel always survives because it defines the id.
		if (selectedChannels.size() > 1) {
			Device devPlayer = (Device) selectedChannels.get(0);
			int domainId = devPlayer.getPlaynode().node.dwParentNodeId;
			boolean isRescanList = false;
			Iterator iter = selectedChannels.iterator();
			while (iter.hasNext()) {
				Device play = (Device) iter.next();
				if (play.getPlaynode().node.dwParentNodeId != domainId) {
					iter.remove();
					isRescanList = true;
				}
			}
			if (isRescanList) {
				showMessage(R.string.playback_prompt_no_allow_multi_dev);
			}
		}

		// An empty selection leaves the label as it was.
		if (selectedChannels.size() > 1) {
			tvChannelName.setText(((Device) selectedChannels.get(0)).getDevicename() + "...");
		} else if (selectedChannels.size() == 1) {
			tvChannelName.setText(((Device) selectedChannels.get(0)).getDevicename());
		}
	}

	/**
	 * Keeps the map sent back to the channel picker for preselection in step with its last answer.
	 */
	private void setSelectedDevices(List channels) {
		// Example: a list A, B becomes {0: A, 1: B}, which rebuildSelectedChannels sorts back into
		// the same order.
		selectedDevices = new HashMap<>();
		for (int i = 0; i < channels.size(); i++) {
			selectedDevices.put(i, channels.get(i));
		}
	}

	/**
	 * Rebuilds selectedChannels from the map in ascending key order. A null map yields an empty
	 * list.
	 */
	private void rebuildSelectedChannels() {
		selectedChannels.clear();
		if (this.selectedDevices != null) {
			int size = this.selectedDevices.keySet().size();
			Integer[] numberArray = new Integer[size];
			this.selectedDevices.keySet().toArray(numberArray);
			// HashMap iteration order is unspecified, so the keys are sorted to restore selection
			// order. Keys must be Integers, or toArray into Integer[] fails.
			Arrays.sort(numberArray);
			for (int j = 0; j < size; j++) {
				Integer key = numberArray[j];
				selectedChannels.add((Device) this.selectedDevices.get(key));
			}
		}
	}

	/**
	 * Creates the shared calendar. When either bound is missing, the range becomes the three days
	 * ending now, for example now minus three days to now.
	 */
	private void initDefaultTimeRange() {
		calendar = Calendar.getInstance();
		if (startDate == null || endDate == null) {
			endDate = calendar.getTime();
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
			startDate = calendar.getTime();
		}
		setEndTimeText(endDate);
		setStartTimeText(startDate);
	}

	/**
	 * Builds a RecordQuery for the selected channels, search date, file kind and record mode, and
	 * opens the date picker under request 1. With no channels selected, the query carries no
	 * device.
	 */
	private void goToTimeSelection() {
		RecordQuery recordQuery = new RecordQuery();

		if (selectedChannels!=null&&selectedChannels.size()!=0) {
			if (selectedChannels.size() == 1) {
				Device playDev = ((Device)selectedChannels.get(0));
				recordQuery.setDevice(playDev);
				int[] channels = new int[1];
				channels[0] = playDev.getPlaynode().dev_ch_no;
				recordQuery.setChanMask(playDev.getPlaybackStream(), channels);
			}
			else { //count>1
				// remove devices in other domains
				Device playDev0 = (Device)selectedChannels.get(0);
				// Same one-domain rule as loadSelectedDevices, applied again in case the selection
				// changed since.
				int domainId = playDev0.getPlaynode().node.dwParentNodeId;
				boolean isRescanList = false;
				Iterator iter = selectedChannels.iterator();
				while (iter.hasNext()) {
					Device play = (Device)iter.next();
					if (play.getPlaynode().node.dwParentNodeId != domainId) {
						iter.remove();
						isRescanList = true;
					}
				}
				if (isRescanList) {
					showMessage(R.string.playback_prompt_no_allow_multi_dev);
				}

				recordQuery.setDevice(playDev0);
				int[] channels = new int[selectedChannels.size()];
				for (int i = 0; i < selectedChannels.size(); i++) {
					Device play = ((Device)selectedChannels.get(i));
					channels[i] = play.getPlaynode().dev_ch_no;
				}
				recordQuery.setChanMask(playDev0.getPlaybackStream(), channels);
			}
		}
		// The search date text must match this pattern for the query to read it.
		recordQuery.setCurrentDate(getSearchParam().getSearchDate(),"yyyy-MM-dd HH:mm");
		recordQuery.setFileType(isPicMode?PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE:PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD);

		// ALL stays the mode for picture searches and for any type code outside 1, 2 and 4, such
		// as 255.
		int recordType = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
		if(!isPicMode){
			switch (fileType){
				case 1:
					recordType = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER;
					break;
				case 2:
					recordType = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM;
					break;
				case 4:
					recordType = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL;
					break;
			}
		}

		recordQuery.setRecordType(recordType);

		Intent intent = new Intent(this, SelectPlaybackTimeActivity.class);
		intent.putExtra("searchFileDaysParam", recordQuery);
		startActivityForResult(intent, 1);
	}

	/**
	 * Clears any time-row editing state: no active row, time panel hidden, both time texts greyed
	 * and both arrows hidden.
	 */
	private void resetTimeSelection() {
		pickTarget = SelectingTime.NONE;
		timePanel.setVisibility(View.GONE);
		tvStartTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
		tvEndTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
		arrowStart.setVisibility(View.GONE);
		arrowEnd.setVisibility(View.GONE);
	}

	public void setSearchDateText(String searchDate) {
		tvSearchDate.setText(searchDate);
	}

	public void setStartTimeText(Date date) {
		tvStartTime.setText(DateUtils.formatDate(date));
	}

	/**
	 * Shows the type panel for the current mode and ends any time editing, so only one panel is
	 * open at a time.
	 */
	public void showChannelPanel() {
		if (isFromAlarm) {
			alarmChannelPanel.setVisibility(View.VISIBLE);
		} else {
			channelPanel.setVisibility(View.VISIBLE);
		}
		timePanel.setVisibility(View.GONE);
		resetTimeSelection();
	}

	/**
	 * Opens the wheel at the current value of the row being edited.
	 */
	public void showTimePicker(Date date) {
		timePickerView.setDate(DateUtils.toCalendar(date));
		timePickerView.show();
	}

	/**
	 * Applies a confirmed picker value to the active row, updating the Date fields as well as the
	 * texts. The other bound is then pushed to keep start before end and the span within three
	 * days.
	 */
	public void onTimePicked(Date date) {
		calendar.setTime(date);
		if (pickTarget == SelectingTime.START) {
			startDate = date;
			setStartTimeText(date);
			long endTime = endDate.getTime();
			long startTime = date.getTime();
			// Example: a start of 10:00 against an end of 10:00 moves the end to 10:01.
			if (startTime >= endTime) {
				calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
				endDate = calendar.getTime();
				setEndTimeText(endDate);
			}
			else if(endTime - startTime > 1000 * 60 * 60 * 24 * 3){
				// The calendar still holds the picked start, so the end becomes that start plus
				// three days, at the same time of day.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
				endDate = calendar.getTime();
				setEndTimeText(endDate);
			}
		} else if (pickTarget == SelectingTime.END) {
			endDate = date;
			setEndTimeText(date);
			long start = startDate.getTime();
			long end = date.getTime();
			// A non-later end moves the start one minute before it; an end more than three days
			// out pulls the start back to exactly three days earlier.
			if (end <= start) {
				calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 1);
				startDate = calendar.getTime();
				setStartTimeText(startDate);
			}
			else if(end-start > 1000 * 60 * 60 * 24 * 3){
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
				startDate = calendar.getTime();
				setStartTimeText(startDate);
			}
		}
	}

	/**
	 * START and END select the row that picker results update; NONE means no row is being edited.
	 */
	public enum SelectingTime {
		START, END, NONE
	}

	/**
	 * When the hours picker reports a change, the date picker moves one day forward for a change
	 * of 0 and one day back otherwise; other pickers are ignored.
	 */
	@Override
	public void onNumberChanged(NumberPicker p, int change) {
		int id = p.getId();
		if (R.id.time_hours == id) {
			if (change == 0) {
				calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay() + 1);
				datePicker.setCalendar(calendar);
			} else {
				calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay() - 1);
				datePicker.setCalendar(calendar);
			}
		}
	}

	@Override
	public void initListeners() {
	}

	/**
	 * Shows the presenter's type list for the current mode as a dialog placed and sized like the
	 * window. The current type is marked, and a tap stores the new type and relabels the row.
	 */
	public void showTypeDialog(boolean isFromAlarm, int fileType) {
		// Bottom in landscape and start in portrait, matching where adjustWindowLayout docks the
		// window.
		int gravity = ScreenUtil.isLandscape(this) ? Gravity.BOTTOM : Gravity.START;

		typeDialogBuilder = new TListDialog.Builder(getSupportFragmentManager())
				.setScreenWidthAspect(this, widthAspect)
				.setScreenHeightAspect(this, heightAspect)
				.setGravity(gravity)
				.setAdapter(new TBaseAdapter<DeviceTypeItem>(R.layout.publico_list_item_type, getPresenter().getTypeItems(isFromAlarm)) {
					@Override
					protected void onBind(BindViewHolder viewHolder, int position, DeviceTypeItem item) {
						viewHolder.setText(R.id.publico_tv_name, item.getName());
						// Reads the activity field, not the parameter, so the mark follows the
						// type chosen most recently.
						boolean isSelectType = item.getType() == SelectPlaybackSearchParamActivity.this.fileType;
						viewHolder.setVisibility(R.id.publico_iv_select, isSelectType ? View.VISIBLE : View.GONE);
					}
				})
				.setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<DeviceTypeItem>() {
					@Override
					public void onItemClick(BindViewHolder viewHolder, int position, DeviceTypeItem item, TDialog dialog) {
						SelectPlaybackSearchParamActivity.this.fileType = item.getType();
						dialog.dismiss();
						// An alarm type is shown by its own name. Otherwise passing false, false
						// forces the normal-mode path, so the type row is shown and relabelled.
						if (isFromAlarm) {
							alarmTypeText.setText(item.getName());
						} else {
							SelectPlaybackSearchParamActivity.this.updateTypeText(false,false,SelectPlaybackSearchParamActivity.this.fileType);
						}
					}
				});

		typeDialog = typeDialogBuilder.create();
		typeDialog.show();
	}
}
