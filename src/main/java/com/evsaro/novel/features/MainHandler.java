/*
 * Turns message codes into UI work on the LoginActivity. Code 1 shows the verification image, 1000
 * completes a successful login, 1001 and 1002 report failure, and 1538 requests a URL. Every
 * branch except 1000 and 1538 dismisses the progress dialog.
 */
package com.evsaro.novel.features;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evsaro.novel.R;
import com.evsaro.novel.features.utils.ReaderSettings;
import com.evsaro.novel.notification.Scheduler;
import com.evsaro.novel.views.adapter.NovelAdapter;

final class MainHandler extends Handler {
    final LoginActivity owner;

    MainHandler(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                owner.cancelProgressDialog();
                owner.verifyLayout.setVisibility(View.VISIBLE);
                owner.verifyCodeView.setImageBitmap(NovelAdapter
                        .decodeBitmap(owner.verifyCodeBytes));
                owner.verifyCodeView.setVisibility(View.VISIBLE);
                break;
            }
            case 1000: {
                // reportAccount runs only when no avatar is known yet. The accounts are then saved
                // in every case before the update frequency is set to 12 and Scheduler reads the
                // preferences again.
                if (owner.loginManager.getAvatar() == null) {
                    owner.loginManager.reportAccount();
                }
                owner.loginManager.saveAccounts();

                ReaderSettings.getInstance().setUpdateFrequency(12);
                Scheduler.scheduleFromPrefs(owner.getContext());
                // msg is passed on so onLoginSuccess can read the account index that LoginCallback
                // put in arg1.
                owner.onLoginSuccess(msg);
                break;
            }
            case 1001: {
                owner.cancelProgressDialog();
                owner.showToast(owner.errorMessage);
                owner.loginManager.notifyStatus(msg.what);
                break;
            }
            case 1002: {
                owner.cancelProgressDialog();
                owner.showToast(R.string.no_avail_network);
                owner.loginManager.notifyStatus(msg.what);
                break;
            }
            case 1538: {
                // obj must be a String, or the cast throws.
                owner.requestUrl((String) msg.obj);
                break;
            }
            default:
                owner.cancelProgressDialog();
                super.handleMessage(msg);
                break;
        }
    }
}
