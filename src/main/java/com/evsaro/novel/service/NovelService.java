/*
 * Bound service that hands clients a Messenger whose ServiceHandler answers their messages.
 * Replies go back through the client Messenger that the handler stores from a message's replyTo,
 * so the service and the handler share that field.
 */
package com.evsaro.novel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evsaro.util.Logger;

public class NovelService extends Service {
    private Messenger messenger;

    /**
     * Set by ServiceHandler from replyTo on a what 257 message; sendResponse sends through it.
     */
    Messenger clientMessenger;

    public NovelService() {
    }

    @Override
    public void onCreate() {
        Logger.debug("PushService Created");
        messenger = new Messenger(new ServiceHandler(this));
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy");
        super.onDestroy();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug("onStart aStartId : " + startId);
        super.onStart(intent, startId);
    }

    /**
     * Wraps the request in a what 259 message with arg1 0 and the request as obj. A null response
     * sends nothing, and a RemoteException is only logged.
     */
    final void sendResponse(ServiceRequest response) {
        if (response != null) {
            try {
                Message msg = Message.obtain(null, 259);
                msg.arg1 = 0;
                msg.obj = response;
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                Logger.debug(e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // messenger is created in onCreate, so binding normally returns its binder.
        if (messenger != null) {
            return messenger.getBinder();
        }
        return null;
    }
}
