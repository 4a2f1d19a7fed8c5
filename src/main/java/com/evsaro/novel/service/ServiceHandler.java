/*
 * Dispatches messages sent to NovelService's Messenger by their what code. Code 257 records the
 * sender's replyTo as the reply target and then handles a freshly created action-1 request, while
 * 258 handles the ServiceRequest carried in obj. In both cases action 1 echoes the request back to
 * the client, and action 2 deletes every cached novel through the cache manager before replying
 * with a new action-2 request. Other actions get no reply, and other codes go to the base Handler.
 */
package com.evsaro.novel.service;

import android.os.Handler;
import android.os.Message;

import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.util.Logger;

final class ServiceHandler extends Handler {
    final NovelService service;
    ServiceHandler(NovelService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 257:
            // Must be stored before sendResponse, which sends through this messenger.
            service.clientMessenger = msg.replyTo;
            // create always returns a new request with the given action, so this branch handles
            // action 1.
            ServiceRequest request = ServiceRequest.create(1);
            if (request != null) {
                switch (request.action) {
                case 1:// 注册操作
                    Logger.debug("Sign up successfully");
                    service.sendResponse(request);
                    break;
                case 2:// 删除所有
                    Logger.debug("Delete all novels.");
                    Logger.debug("NovelService.delAllNovels");
                    NovelCacheManager cacheManager = NovelCacheManager
                            .getInstance(service.getApplicationContext());
                    if (cacheManager != null) {
                        cacheManager.deleteAllNovels();
                    }
                    service.sendResponse(ServiceRequest.create(2));
                    break;
                default:
                    break;
                }
            }
            break;
        case 258:
            // A null obj is skipped; an obj that is not a ServiceRequest throws ClassCastException
            // here.
            request = (ServiceRequest)msg.obj;
            if (request != null) {
                switch (request.action) {
                case 1:// 注册操作
                    Logger.debug("Sign up successfully");
                    service.sendResponse(request);
                    break;
                case 2:// 删除所有
                    Logger.debug("Delete all novels.");
                    Logger.debug("NovelService.delAllNovels");
                    NovelCacheManager cacheManager = NovelCacheManager
                            .getInstance(service.getApplicationContext());
                    if (cacheManager != null) {
                        cacheManager.deleteAllNovels();
                    }
                    service.sendResponse(ServiceRequest.create(2));
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            super.handleMessage(msg);
        }
    }
}
