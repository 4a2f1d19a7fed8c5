/*
 * Application class that supplies LoginManager's current app id through a() and builds an
 * AppRuntime pointing back at itself through b(). At startup it reads the package's debuggable
 * flag to pick the debug or release id.
 */
package com.evsaro.novel.login;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.f;

public class SosoNovelApplication extends BaseApplication
{
    @Override
    public final int a()
    {
        return LoginManager.getInstance().getAppId();
    }

    @Override
    public final f b()
    {
        return new AppRuntime(this);
    }

    @Override
    public void onCreate()
    {
        boolean debuggable = false;
        if (getApplicationContext() != null)
        {
            PackageInfo packageInfo;
            try
            {
                packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                packageInfo = null;
            }
            // Missing package info leaves debuggable false, which selects the release id.
            if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            {
                debuggable = true;
            }
        }
        // This runs before super.onCreate(), so a() already returns the matching id while the base
        // class starts up.
        LoginManager.getInstance().setDebugMode(debuggable);
        
        super.onCreate();
    }
}
