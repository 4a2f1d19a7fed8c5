package com.evsaro.novel.login;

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
            PackageInfo packageinfo;
            try
            {
                packageinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException namenotfoundexception)
            {
                namenotfoundexception.printStackTrace();
                packageinfo = null;
            }
            // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE.
            if (packageinfo != null && (packageinfo.applicationInfo.flags & 2) != 0)
            {
                debuggable = true;
            }
        }
        LoginManager.getInstance().setDebugMode(debuggable);
        
        super.onCreate();
    }
}
