/*
 * Forwards msfService replies to the app. Each reply's attribute under its own serviceCmd is cast
 * to String and stored in owner.lastServiceData, then posted as message 0x602 when owner has a
 * Handler.
 */
package com.evsaro.novel.login;

import android.os.Message;

import com.tencent.qphone.base.remote.FromServiceMsg;

final class LoginResultListener extends com.tencent.qphone.base.util.a_2
{
    LoginResultListener(LoginManager loginManager)
    {
        super();
        this.owner = loginManager;
    }

    final LoginManager owner;

    @Override
    public final void a(FromServiceMsg msg)
    {
        owner.lastServiceData = ((String)msg.getAttribute(msg.serviceCmd));
        
        if (owner.handler != null)
        {
            Message message = owner.handler.obtainMessage();
            message.what = 0x602;
            message.obj = owner.lastServiceData;
            owner.handler.sendMessage(message);
        }
    }
}
