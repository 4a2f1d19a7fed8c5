package com.evsaro.novel.login;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

final class LoginMsfCallback extends com.tencent.qphone.base.util.c_2
{
    LoginMsfCallback(LoginManager loginmanager)
    {
        super();
        this.owner = loginmanager;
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
    public final void a(String cmd, ToServiceMsg msg, FromServiceMsg msg1)
    {
    }

    @Override
    public final void a(ToServiceMsg msg, int errorCode, String msg1)
    {
    }

    @Override
    public final void a(ToServiceMsg msg)
    {
    }
}
