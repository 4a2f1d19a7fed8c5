/*
 * Turns each override's result into a code on owner.handler; 1, 1000, 1001 and 1002 are the codes
 * MainHandler's switch handles. The three error variants store msg in errorMessage and send 1001;
 * a(String) sends 1002; the byte-array variant stores the bytes and sends 1. The account variant
 * adds the account to loginManager and sends 1000 with its index. a_ decodes a response packet and
 * only prints the custom signatures it holds, changing no state.
 */
package com.evsaro.novel.features;

import android.os.Message;
import android.util.Log;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.g;
import com.wire.codec.packet.WirePacket;

import java.util.ArrayList;

import sig.CustomSig;
import sig.CustomSigResponse;

final class LoginCallback extends g {
    final LoginActivity owner;

    LoginCallback(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void a(String uin, int errno, String msg) {
        // The error message is stored before the message goes out, because the handler reads it to
        // show the toast.
        owner.errorMessage = msg;
        Log.d("MSF errcode", owner.errorMessage + ":" + errno);
        owner.handler
                .sendEmptyMessage(1001);
    }

    @Override
    public final void a(String uin) {
        // No error text is stored for 1002; MainHandler shows a fixed network string for that
        // code.
        owner.handler
                .sendEmptyMessage(1002);
    }

    @Override
    public final void b(String uin, int errno, String msg) {
        owner.errorMessage = msg;
        Log.d("MSF errcode", owner.errorMessage + ":" + errno);
        owner.handler
                .sendEmptyMessage(1001);
    }

    @Override
    public final void a(String uin, String msg) {
        owner.errorMessage = msg;
        // This variant gets no error number, so the log shows the fixed word passError in its
        // place.
        Log.d("MSF errcode", owner.errorMessage + ": passError");
        owner.handler
                .sendEmptyMessage(1001);
    }

    @Override
    public final void a(String uin, byte[] code, String tipsmsg) {
        // The bytes are stored before message 1 is sent, because that case decodes verifyCodeBytes
        // into the verify image.
        owner.verifyCodeBytes = code;
        owner.handler
                .sendEmptyMessage(1);
    }

    @Override
    public final void a(SimpleAccount simpleAccount) {
        simpleAccount.a(null);
        int index = owner.loginManager.addAccount(simpleAccount);
        if (simpleAccount.b("KEY_TYPE.CKEY") != null) {
            System.out.println("........KEY_TYPE.CKEY received");
        }
        // A pooled Message is used in place of sendEmptyMessage because the index has to travel in
        // arg1.
        owner.message = Message.obtain();
        owner.message.what = 1000;
        // arg1 carries the index returned by addAccount, for use by onLoginSuccess.
        owner.message.arg1 = index;
        owner.handler.sendMessage(owner.message);
    }

    @Override
    public final void a_(FromServiceMsg msg) {
        byte[] data = msg.getWupBuffer();
        // The buffer is decoded as UTF-8 and the RespondCustomSig entry is read into a new
        // CustomSigResponse; a null response skips the loop.
        WirePacket packet = new WirePacket((byte) 0);
        packet.setEncoding("UTF-8");
        packet.decode(data);
        CustomSigResponse response = (CustomSigResponse) packet.getByName(
                "RespondCustomSig", new CustomSigResponse());
        if (response != null) {
            // Only types 9, 10 and 11 are matched; other types are ignored, and a non-zero result
            // prints the value as a UTF-8 error string.
            for (CustomSig entry : (ArrayList<CustomSig>) response.sigs) {
                // The try sits inside the loop, so a failure on one entry is printed and the rest
                // are still handled.
                try {
                    if (entry.type == 9L) {
                        // 9-accessToken;
                        if (entry.result == 0) {
                            System.out.println("accessToken received");
                        } else {
                            System.out.println("accessToken error:" + new String(entry.value, "utf-8"));
                        }
                    } else if (entry.type == 10L) {
                        //10-ckey;
                        if (entry.result == 0) {
                            System.out.println("ckey received");
                        } else {
                            System.out.println("ckey error:" + new String(entry.value, "utf-8"));
                        }
                    } else if (entry.type == 11L) {
                        //11-openid;
                        if (entry.result == 0) {
                            System.out.println("openid:" + new String(entry.value));
                        } else {
                            System.out.println("openid error:" + new String(entry.value, "utf-8"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
