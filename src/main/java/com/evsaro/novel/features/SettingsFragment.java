/*
 * Runs the settings page: it binds each row and checkbox to a handler, reads and writes reader
 * preferences through the ReaderSettings singleton, and saves them when the page goes back.
 * Choices that need confirmation open alert dialogs, whose ids come back through onCommand.
 * Update-frequency and auto-buffer choices go through a RadioDialog tracked by activeDialog and
 * are finished in onRadioSelected. Login changes reported by the login manager are posted as
 * message 2305 and redrawn in onMessage, and version checks report through SettingsCallback.
 */
package com.evsaro.novel.features;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.features.utils.VersionChecker;
import com.evsaro.novel.login.LoginManager;
import com.evsaro.novel.login.StatusListener;
import com.evsaro.novel.notification.Scheduler;
import com.evsaro.novel.views.RadioDialog;
import com.evsaro.novel.views.RadioSelectListener;
import com.tencent.qphone.base.remote.SimpleAccount;

import java.util.ArrayList;
import java.util.List;

public final class SettingsFragment extends BasePage implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		StatusListener, RadioSelectListener
{
	/**
	 * Hours for each update-frequency choice, in the same order as frequencyLabels and the labels
	 * in frequencyLabel. 0 is the no-check choice, and a dialog row's position indexes this array.
	 */
	private static final int[] FREQUENCY_HOURS = { 6, 12, 24, 0 };
	/**
	 * Compared by identity in onRadioSelected to tell a frequency choice from a buffer choice.
	 * Null means no option dialog is waiting for a choice.
	 */
	private RadioDialog activeDialog = null; // 当前活动对话框
	private List bufferLabels;
	private View bufferLayout;
	private TextView bufferText;
	private ImageView rightIcon;
	private CheckBox volumeCheck;
	private View volumeLayout;
	private CheckBox screenCheck;
	private View screenLayout;
	private CheckBox animationCheck;
	private View animationLayout;
	private ImageView avatar;
	private View backView;
	/**
	 * True when the restored bundle carries dismissBackAnimation, which turns the page's out
	 * animations off.
	 */
	private boolean backAnimationDismissed;
	private com.evsaro.novel.login.LoginManager loginManager;
	private TextView clearText;
	private View resetView;
	private TextView frequencyText;
	private com.evsaro.novel.features.utils.ReaderSettings settings;
	private TextView loginText;
	private com.evsaro.novel.views.RadioDialog frequencyDialog;
	private com.evsaro.novel.views.RadioDialog bufferDialog;
	private List frequencyLabels;
	private View shareView;
	private View updateView;
	private View guideView;
	/**
	 * Share text, read from resources in onFirstInit.
	 */
	String content;
	String Url = "http://wap.novelreader.example";

	public SettingsFragment()
	{
		super(R.layout.setting_page);
	}

	/**
	 * Looks up every view once and wires the listeners. The label lists must be built here because
	 * both option dialogs are created from them on first click.
	 */
	protected final void onFirstInit()
	{
		super.onFirstInit();
		this.loginText = ((TextView) findView(R.id.login));
		this.loginText.setOnClickListener(this);
		this.rightIcon = ((ImageView) findView(R.id.right_icon));
		this.avatar = ((ImageView) findView(R.id.qqimg));
		this.frequencyText = ((TextView) findView(R.id.setting_frequency));
		this.frequencyText.setOnClickListener(this);
		this.clearText = ((TextView) findView(R.id.clear));
		this.clearText.setOnClickListener(this);
		this.resetView = findView(R.id.reset);
		this.resetView.setOnClickListener(this);
		this.shareView = findView(R.id.share);
		this.shareView.setOnClickListener(this);
		this.content = getString(R.string.share_content);
		this.updateView = findView(R.id.check_newversion);
		this.updateView.setOnClickListener(this);
		this.guideView = findView(R.id.user_guidance);
		this.guideView.setOnClickListener(this);
		this.backView = findView(R.id.setting_back);
		this.backView.setOnClickListener(this);
		bufferLayout = findView(R.id.auto_buffer_layout);
		bufferLayout.setOnClickListener(this);
		bufferText = ((TextView) findView(R.id.auto_buffer));
		animationLayout = findView(R.id.animation_layout);
		animationLayout.setOnClickListener(this);
		volumeLayout = findView(R.id.volume_layout);
		volumeLayout.setOnClickListener(this);
		screenLayout = findView(R.id.screen_layout);
		screenLayout.setOnClickListener(this);
		this.animationCheck = ((CheckBox) findView(R.id.animation_cb));
		this.animationCheck.setOnCheckedChangeListener(this);
		volumeCheck = ((CheckBox) findView(R.id.volume_cb));
		volumeCheck.setOnCheckedChangeListener(this);
		this.screenCheck = ((CheckBox) findView(R.id.screen_cb));
		this.screenCheck.setOnCheckedChangeListener(this);
		// settings must be assigned before frequencyLabel and bufferLabel run, because both read
		// it.
		settings = com.evsaro.novel.features.utils.ReaderSettings.getInstance();
		frequencyText.setText(frequencyLabel(settings.getUpdateFrequency()));
		initMenu();
		this.frequencyLabels = new ArrayList();
		this.frequencyLabels.add(getString(R.string.every_6_hours));
		this.frequencyLabels.add(getString(R.string.every_12_hours));
		this.frequencyLabels.add(getString(R.string.every_24_hours));
		this.frequencyLabels.add(getString(R.string.nocheck));
		loginManager = com.evsaro.novel.login.LoginManager.getInstance();
		// Registering as a listener lets login changes reach onStatusChanged.
		this.loginManager.addListener(this);
		bufferText.setText(bufferLabel());
		bufferLabels = new ArrayList();
		bufferLabels.add(getString(R.string.wifi_buffer));
		bufferLabels.add(getString(R.string.always_buffer));
		bufferLabels.add(getString(R.string.close));
	}

	/**
	 * Applies a bundle that may be null: it picks the out animations, redraws every setting and
	 * may offer to load a bookmark. It then enables the frequency and clear rows from login and
	 * cache state.
	 */
	protected final void onRestoreState(Bundle bundle)
	{
		boolean flag;
		// Only the presence of the key counts, not its value.
		if ((bundle != null)
				&& (bundle.containsKey("dismissBackAnimation")))
			flag = true;
		else
			flag = false;
		this.backAnimationDismissed = flag;
		if (this.backAnimationDismissed)
			super.setOutAnimations(0, 0);
		else
			super.setOutAnimations(R.anim.in_leftright, R.anim.out_leftright);
		refreshSettings();
		// A true bookmark flag opens a dialog whose two buttons send 12293 or 12294 back through
		// onCommand.
		if ((bundle != null) && (bundle.containsKey("bookmark"))
				&& (bundle.getBoolean("bookmark")))
			createAlertDialog(R.string.load_bookmark, R.string.load_bookmark_msg,
					12293,
					12294);
		// showLoggedInAccount returns whether a logged-in account exists; frequency can only be
		// changed when logged in, and the arrow icon shows only when logged out.
		flag = showLoggedInAccount();
		styleText(frequencyText, flag);
		rightIcon.setVisibility(flag ? View.GONE : View.VISIBLE);
		// The clear row stays enabled only while the cache manager lists at least one recent
		// novel.
		List recentNovels = com.evsaro.novel.cache.NovelCacheManager.getInstance(
				getContext()).getRecentNovels();
		if (recentNovels != null && recentNovels.size() > 0)
			flag = true;
		else
			flag = false;
		styleText(clearText, flag);
	}

	public final void onLeave()
	{
		super.onLeave();
		this.loginManager.stopMsf();
	}

	/**
	 * Disabled text is shown light gray and enabled text in the param color. A null view is
	 * ignored.
	 */
	private void styleText(TextView textView, boolean enabled)
	{
		if (textView != null)
		{
			textView.setEnabled(enabled);
			int color = Color.LTGRAY;
			if (enabled)
				color = getResources().getColor(R.color.param);
			textView.setTextColor(color);
		}
	}
	
	/**
	 * Counts as logged in when the current account exists and its e() returns true. It then shows
	 * the avatar if the manager has one and appends b() to the logout label. When logged out it
	 * leaves every view as it was.
	 */
	private boolean showLoggedInAccount()
	{
		boolean loggedIn = false;
		SimpleAccount current = loginManager.getCurrentAccount();
		if (current != null && current.e())
		{
			loggedIn = true;
			BitmapDrawable avatarDrawable = loginManager.getAvatar();
			if (avatarDrawable != null)
			{
				avatar.setBackgroundDrawable(avatarDrawable);
				rightIcon.setVisibility(View.GONE);
			}
			loginText.setText(getResources().getString(R.string.logout) + "("
					+ current.b() + ")");
		}

		return loggedIn;
	};

	/**
	 * Settings are saved on every back navigation, including the back row, before the base page
	 * handles it.
	 */
	protected final boolean goBack()
	{
		if (this.settings != null)
			this.settings.save();
		return super.goBack();
	}

	/**
	 * Handles the ids sent back by confirmation dialogs. Ids without a case go to the base page.
	 */
	protected final void onCommand(int messageID)
	{
		int settingsFreq = 0;
		int loggedIn = 0;

		com.evsaro.novel.cache.NovelCacheManager cacheManager = null;
		switch (messageID)
		{
		default:
			super.onCommand(messageID);
			break;
		case 12295: // 注销账号
			// Logout also sets the update frequency to 0, the no-check choice, and asks the
			// Scheduler to schedule again. The frequency row is then disabled and the uid cleared.
			LoginManager.getInstance().logout();
			avatar.setBackgroundDrawable(null);
			rightIcon.setVisibility(View.VISIBLE);
			loginText.setText(getResources().getString(R.string.login));// 显示未登录
			com.evsaro.novel.features.utils.ReaderSettings.getInstance().setUpdateFrequency(0);
			Scheduler.scheduleUpdate(this.getContext());
			showToast(R.string.logout_succ); // 显示登出成功
			frequencyText.setText(frequencyLabel(settings
					.getUpdateFrequency()));
			styleText(frequencyText, false);
			com.evsaro.novel.features.utils.ReaderSettings.getInstance().setUid("");
			break;
		// Cache size is zeroed and pending cache work cancelled before the cache manager clears all novels.
		case 12289: // 确认清除所有缓存
			com.evsaro.novel.features.utils.AppConfig.setCacheSize(0);
			cacheManager = 	com.evsaro.novel.cache.NovelCacheManager.getInstance(getContext());
			cacheManager.cancelPending();
			cacheManager.clearAll();
			styleText(clearText, false);
			break;
		case 12291: // 确认重置设置
			// After a reset, the frequency becomes 12 hours when an account is logged in and 0
			// otherwise, then every view is redrawn.
			com.evsaro.novel.features.utils.ReaderSettings settings =  com.evsaro.novel.features.utils.ReaderSettings.getInstance();
			settings.reset(); // 重置设置
			SimpleAccount account = this.loginManager.getCurrentAccount();
			if(account != null && account.e())
				loggedIn = 1;
			if (loggedIn != 0)
				settingsFreq = 12;
			settings.setUpdateFrequency(settingsFreq);
			refreshSettings();
			break;
		case 12293:
		{
			// 12293 and 12294 are the bookmark dialog's two answers, passed on as action 8455 with
			// bookmark set to true or false.
			Bundle bundle = new Bundle();
			bundle.putBoolean("bookmark", true);
			dispatchAction(8455, bundle);
			break;
		}
		case 12294:
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("bookmark", false);
			dispatchAction(8455, bundle);
			break;
		}
		}
		
	}

	public final void onClick(View view)
	{
		switch (view.getId()){
		case R.id.login:
			SimpleAccount accout = LoginManager.getInstance().getCurrentAccount();

			// A logged-in account first gets a confirmation dialog whose OK sends 12295. Otherwise
			// action 8453 is dispatched.
			if (accout != null && accout.e())
			{
				String hint = String.format(getString(R.string.logout_hint), new Object[] { accout.b() });
				showDialog(getString(R.string.warning), hint, 12295, R.string.okay, 12296, R.string.cancel);
				return;
			}else{
				dispatchAction(8453, (Bundle) null);
			}
			break;
		case R.id.setting_frequency:
			// 更新频率
			if (this.frequencyDialog == null)
			{
				this.frequencyDialog = createOptionDialog(R.string.notify_rate,frequencyLabels);
			}
			// The dialog preselects the index whose hours match the saved rate, so 24 selects
			// index 2. An unmatched rate passes -1.
			int currentRate = this.settings.getUpdateFrequency();
			int selectId = -1;
			for (int i = 0; i < FREQUENCY_HOURS.length; ++i)
			{
				if (FREQUENCY_HOURS[i] == currentRate)
				{
					selectId = i;
					break;
				}
			}
			showOptionDialog(this.frequencyDialog, selectId);
			break;
		case R.id.setting_back:
			goBack();
			break;
		
		case R.id.auto_buffer_layout:
			// 预加载
			if (this.bufferDialog == null)
			{
				this.bufferDialog = createOptionDialog(R.string.auto_buffer_title,
						bufferLabels);
			}
			// The auto-buffer mode's ordinal is its row index, which matches the order of
			// bufferLabels.
			showOptionDialog(bufferDialog, settings.getAutoBufferMode().ordinal());
			break;
			
		case R.id.animation_layout:
			// 动画模式
			animationCheck.setChecked(!animationCheck.isChecked());
			break;
		case R.id.volume_layout:
			// 音量键翻页
			this.volumeCheck.setChecked(this.volumeCheck.isChecked() ? false
					:true);
			break;
		case R.id.screen_layout:
			this.screenCheck.setChecked(this.screenCheck.isChecked() ? false
					: true); // 常亮
			break;
		case R.id.clear: // 清除
			// Confirming sends 12289 to onCommand. 12290 has no case there and goes to the base
			// page.
			createAlertDialog(R.string.clear_data, R.string.clear_tip, 12289, 12290);
			break;
		case R.id.reset: // 重置
			createAlertDialog(R.string.reset_setting, R.string.reset_tip, 12291, 12292);
			break;
		case R.id.share: // 分享
			RadioDialog shareDialog = new RadioDialog(getContext(), this);
			shareDialog.setCanceledOnTouchOutside(true);
			shareDialog.setMessage(R.string.share_title);
			ShareAdapter adapter = new ShareAdapter(this);
			shareDialog.setListeners(adapter, adapter);
			// Lists share targets by querying activities that accept a plain-text SEND intent,
			// keeping each one's label, icon and package.
			Intent intent = new Intent("android.intent.action.SEND");
			intent.putExtra("android.intent.extra.TEXT","");
			intent.setType("text/plain");
			PackageManager manager = getContext().getPackageManager();
			List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			List items = new ArrayList(list.size());
			ApplicationInfo applicationInfo;
			ShareItem item;
			for (ResolveInfo info : list) {
				applicationInfo = info.activityInfo.applicationInfo;
				item = new ShareItem(this);
				item.label = manager.getApplicationLabel(applicationInfo).toString();
				item.icon = manager.getApplicationIcon(applicationInfo);
			    item.packageName = info.activityInfo.packageName;
			    items.add(item);
			}
			adapter.setShareItems(items);
			setDialog(shareDialog);
			shareDialog.show();
			break;
		case R.id.check_newversion: // 版本更新
			if (AppConfig.isNetworkAvailable())
			{
				// The result comes back through SettingsCallback as a page message.
				showProgress(0);
				VersionChecker checker = VersionChecker.getInstance();
				checker.setListener(new SettingsCallback(this));
				checker.checkVersion();
			} else {
				showToast(R.string.no_avail_network);
			}
			break;
		case R.id.user_guidance: // 读书指南
			Bundle bundle = new Bundle();
			bundle.putInt("guideEvent", 8194);
			dispatchAction(8456, bundle);
			break;
		default:
			
		}
	}

	/**
	 * The page is the dialog's selection listener, so picks arrive in onRadioSelected. The adapter
	 * takes the labels into its own list.
	 */
	private com.evsaro.novel.views.RadioDialog createOptionDialog(int messageId, List labels)
	{
		RadioDialog dialog = new RadioDialog(getContext(), this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMessage(messageId);
		OptionAdapter optionAdapter = new OptionAdapter(this);
		dialog.setListeners(this, optionAdapter);
		optionAdapter.setItems(labels);
		return dialog;
	}

	/**
	 * activeDialog is set before show so onRadioSelected can tell which option was picked. The
	 * item is selected after show, and a null dialog does nothing.
	 */
	private void showOptionDialog(com.evsaro.novel.views.RadioDialog dialog, int select)
	{
		if(dialog != null){
			this.activeDialog = null;
			this.activeDialog = dialog;
			setDialog(dialog);
			dialog.show();
			dialog.selectItem(select);
		}
	}

	/**
	 * Redraws both labels and all three checkboxes from settings. Setting a checkbox can run
	 * onCheckedChanged, which stores the same value back.
	 */
	private void refreshSettings()
	{
		if (com.evsaro.novel.features.utils.ReaderSettings.getInstance() != null)
		{
			frequencyText.setText(frequencyLabel(settings.getUpdateFrequency()));
			bufferText.setText(bufferLabel());
			animationCheck.setChecked(settings.isAnimationEnabled());// 动画
			screenCheck.setChecked(settings.isKeepScreenOn());// 常亮
			volumeCheck.setChecked(settings.isVolumeKeyPaging());// 音量键
		}
	}

	/**
	 * Builds the rate title followed by the matching label in parentheses. Hours not in
	 * FREQUENCY_HOURS get the last label, so 12 gives the 12-hour label and 5 gives the no-check
	 * one.
	 */
	private String frequencyLabel(int frequency)
	{
		Context context = getContext();
		String rateStr = context.getString(R.string.notify_rate);
		int[] freq = { R.string.every_6_hours, R.string.every_12_hours, 
				R.string.every_24_hours,R.string.nocheck };
		int index = 0;
		int labelIndex = freq.length - 1;
		while (index < FREQUENCY_HOURS.length)
		{
			if (FREQUENCY_HOURS[index] != frequency){
				index++;
			}else{
				labelIndex = index;
				break;
			}
		}
		
		return rateStr + " (" + context.getString(freq[labelIndex]) + ")";
	}

	/**
	 * Builds the auto-buffer title followed by the label for the mode's ordinal; ordinal 1 gives
	 * the always-buffer label.
	 */
	private String bufferLabel() {
		Context context = getContext();
		String prefix = context.getString(R.string.autobuffer);
		int buffer = this.settings.getAutoBufferMode().ordinal();
		// A mode outside 0..2 leaves labelId 0, which is not a string resource.
		int labelId = 0;
		switch (buffer) {
		case 0:
			labelId = R.string.wifi_buffer;
			break;
		case 1:
			labelId = R.string.always_buffer;
			break;
		case 2:
			labelId = R.string.close;
			break;
		}
		return prefix + " (" + context.getString(labelId) + ")";
	}

	/**
	 * position indexes FREQUENCY_HOURS or AutoBufferMode values directly, so both must keep the
	 * dialog's row order. The dialog is closed and activeDialog cleared after either choice.
	 */
	public final void onRadioSelected(int position)
	{
		if(activeDialog != null){
			if (this.activeDialog == this.frequencyDialog) {
				this.settings.setUpdateFrequency(FREQUENCY_HOURS[position]);
				this.frequencyText.setText(frequencyLabel(this.settings.getUpdateFrequency()));
			} else if (this.activeDialog == this.bufferDialog) {
				this.settings.setAutoBufferMode(com.evsaro.novel.features.utils.AutoBufferMode.values()[position]);
				this.bufferText.setText(bufferLabel());
			}
			activeDialog.dismiss();
			activeDialog = null;
		}
	}

	/**
	 * Each checkbox writes straight to settings. save() runs later, in goBack.
	 */
	public final void onCheckedChanged(CompoundButton checkbox, boolean checked)
	{
		if (this.animationCheck == checkbox)
			this.settings.setAnimationEnabled(checked);
		else if (this.screenCheck == checkbox)
			this.settings.setKeepScreenOn(checked);
		else if (this.volumeCheck == checkbox)
			this.settings.setVolumeKeyPaging(checked);
	}

	/**
	 * Only status 1000 is handled. It is posted as message 2305, and onMessage then redraws the
	 * account views.
	 */
	public final void onStatusChanged(int messageId)
	{
		if (1000 == messageId)
		{
			sendMessage(2305, null);
		}
	}

	/**
	 * Every message, including 2305 after the redraw, still reaches the base page.
	 */
	protected final void onMessage(int what, Object data) {
		if (2305 == what) {
			showLoggedInAccount();
		}
		super.onMessage(what, data);
	}
}
