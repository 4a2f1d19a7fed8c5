/*
 * Collects a contact and a message, posts them as a feedback request, and reports the outcome
 * through static BasePage helpers. onCreate builds the views and sizes the window. onClick checks
 * both inputs, builds the request from fixed parameters plus a device summary, and starts a
 * progress indicator. onData ends the progress and reports success or error for response code
 * 4371. setOwner must be called before any tap or response, because owner drives the toasts and
 * progress and is assigned nowhere else.
 */
package com.evsaro.novel.features;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.framework.AppInfo;
import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.util.Logger;
import com.evsaro.util.NetworkUtils;
import com.evsaro.util.StringUtils;

/**
 * The feedback dialog
 * 
 */
final class FeedbackDialog extends Dialog implements View.OnClickListener, DataListener {
	EditText contactInput;

	EditText contentInput;

	private Window window;

	@Override
	public void onData(byte[] data, int responseCode, int status) {
		owner.cancelProgressDialog();

		switch (responseCode) {
		case 4371:
			if (status == 0) {
				BasePage.notifyFeedbackSuccess(owner);
			} else {
				BasePage.notifyFeedbackError(owner);
			}
			break;
		}
	}

	final BasePage page;

	private BasePage owner;

	private TextView positiveButton;

	private TextView negativeButton;

	/**
	 * Trimmed contact text, read when the positive button is tapped.
	 */
	private String qq;

	private String content;

	public FeedbackDialog(BasePage page, Context activityContext) {
		super(activityContext, R.style.Dialog);
		this.page = page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_dialog);

		positiveButton = (TextView) this.findViewById(R.id.dialog_btn_positive);
		positiveButton.setOnClickListener(this);
		negativeButton = (TextView) this.findViewById(R.id.dialog_btn_negative);
		negativeButton.setOnClickListener(this);

		contactInput = (EditText) this.findViewById(R.id.contact);
		contentInput = (EditText) this.findViewById(R.id.content);

		window = getWindow();

		// With no window, the dialog keeps its default size and input mode.
		if (null != window) {
			DisplayMetrics dm = new DisplayMetrics();
			window.getWindowManager().getDefaultDisplay().getMetrics(dm);

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.CENTER_HORIZONTAL;

			// The dialog takes 90% of the screen width, e.g. 720 px gives 648.
			lp.width = (int) (dm.widthPixels * 0.9);

			// Each button gets two fifths of the dialog width: 648 * 2 / 5 = 259 in integer maths.
			int buttonWidth = lp.width * 2 / 5;
			positiveButton.setWidth(buttonWidth);
			negativeButton.setWidth(buttonWidth);

			// Panning moves the window up when the keyboard opens, instead of resizing it.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == positiveButton) {
			qq = contactInput.getText().toString().trim();

			// An empty contact after trimming stops with a toast before the message is read.
			if (null == qq || qq.length() <= 0) {
				owner.showToast(R.string.feedback_empty_qq);
				return;
			} else {
				content = contentInput.getText().toString().trim();

				if (null == content || content.length() <= 0) {
					owner.showToast(R.string.feedback_empty_message);
					return;
				} else {
					// Any progress dialog already showing is cancelled before the new request is
					// sent.
					owner.cancelProgressDialog();

					if (content.length() > 0) {
						// 4371 is the response code that onData checks for.
						NetworkRequest request = AppConfig.createRequest("http://wap.novelreader.example/feedback_result.jsp", 4371, this);
						request.addParam("url", StringUtils.urlEncode("http://wap.novelreader.example"));
						request.addParam("rurl", "");
						request.addParam("key", "");
						request.addParam("cp", "252");

						request.addParam("qq", StringUtils.urlEncode(qq));

						request.addParam("entry", "913");

						// Builds the message followed, in parentheses, by version "#" channel,
						// then model, SDK, release and device id separated by "|", e.g.
						// "hi(v#c|m|s|r|d)".
						String ud = new StringBuffer().append(this.content).append("(").append(AppInfo.getVersion()).append("#").append(AppInfo.getChannelId()).append("|").append(android.os.Build.MODEL)
								.append("|").append(android.os.Build.VERSION.SDK).append("|").append(android.os.Build.VERSION.RELEASE).append("|")
								.append(NetworkUtils.getDeviceId(getContext())).append(")").toString();
						Logger.debug(ud);
						request.addParam("ud", StringUtils.urlEncode(ud));

						request.addParam("contact", "");
						AppConfig.sendRequest(request);

						BasePage.startFeedbackProgress(owner);
					}
				}
			}
		} else if (v == negativeButton) {
			dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only the message is cleared when the dialog stops; the contact text stays for the next
		// showing.
		if (null != contentInput) {
			contentInput.setText("");
		}
	}

	final void setOwner(BasePage owner) {
		this.owner = owner;
	}
}
