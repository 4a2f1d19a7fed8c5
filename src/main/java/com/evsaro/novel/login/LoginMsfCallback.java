/*
 * Callback passed to the msfClient by LoginManager.startMsf. It keeps a reference to its
 * LoginManager, but every overridden method has an empty body, so the events it receives have no
 * effect on login state or on the Handler.
 */
package com.evsaro.novel.login;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

final class LoginMsfCallback extends com.tencent.qphone.base.util.c_2
{
    LoginMsfCallback(LoginManager loginManager)
    {
        super();
        this.owner = loginManager;
    }

    final LoginManager owner;

    @Override
    public final void a(int type, int result, String account, int code, byte[] data,
            String message)
    {
    }

    @Override
    public final void b_(FromServiceMsg msg)
    {
    }

    @Override
    public final void b(FromServiceMsg msg)
    {
    }

    @Override
    public final void a(String cmd, ToServiceMsg to, FromServiceMsg from)
    {
    }

    @Override
    public final void a(ToServiceMsg to, int errorCode, String msg)
    {
    }

    @Override
    public final void a(ToServiceMsg msg)
    {
    }
}
