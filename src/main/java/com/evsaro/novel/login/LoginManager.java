/*
 * Process-wide login state: the current account, its avatar, and a set of account uids. The uid
 * set is kept in the "msf" preferences as one comma-joined string under "uids". init must run
 * first, because it stores the Context that removeUid, saveAccounts, loadAccount and startMsf use,
 * creates msfSession and reloads the saved uids. The three login calls go through msfSession.
 * startMsf connects msfClient and msfService to LoginMsfCallback and LoginResultListener, and the
 * listener passes replies to the Handler set by setHandler. Avatar bytes are written to, and read
 * from, "<a()>_img" in the .SOSONovel folder under the app's files directory.
 */
package com.evsaro.novel.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;

import com.evsaro.novel.features.utils.ReaderSettings;
import com.evsaro.novel.views.adapter.NovelAdapter;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.g;
import com.tencent.qphone.base.util.h;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class LoginManager
{
    /**
     * Drawable decoded in setAvatar and cleared by clearAvatar; saveAccounts checks whether it is
     * null to decide whether the account's image bytes are kept and whether the image file is
     * written.
     */
    private BitmapDrawable avatar;

    /**
     * Private copy of the last bytes given to setAvatar, so later changes to the caller's array do
     * not reach the account.
     */
    private byte[] avatarBytes = null;

    private Context appContext;

    String username = "1000000001";

    /**
     * Set by loginWithPassword; only its MD5 digest is passed on to msfSession.
     */
    String password = "PASSWORD_PLACEHOLDER";

    /**
     * Set by addAccount and cleared by logout. setAvatar dereferences it without a check, so it
     * must be set before setAvatar is called.
     */
    private SimpleAccount currentAccount = null;

    /**
     * Chooses which of the two app ids getAppId returns; SosoNovelApplication.onCreate sets it
     * from the package's debuggable flag.
     */
    private boolean debugMode = false;

    // Service app ids; fill in the registered values.
    private static int debugAppId = 0;

    private static int releaseAppId = 0;

    /**
     * Created lazily on the first getInstance call.
     */
    private static LoginManager instance;

    /**
     * startMsf creates this and msfService only while they are null; stopMsf nulls both but keeps
     * msfListener.
     */
    private com.tencent.qphone.base.util.d msfClient;

    private com.tencent.qphone.base.util.c_2 msfListener;

    /**
     * Created anew by each init call, bound to the app id current at that moment.
     */
    private h msfSession = null;

    private com.tencent.qphone.base.util.a.a_2 msfService;

    /**
     * Written by LoginResultListener with the latest service reply before that reply is posted to
     * handler.
     */
    String lastServiceData;

    /**
     * May stay null, in which case service replies are only stored in lastServiceData.
     */
    Handler handler;
    
    /**
     * Created on the first addListener; listeners are called in the order they were added.
     */
    private Vector listeners;
    
    /**
     * Null until init finds saved uids or addAccount adds one; as a HashSet it merges duplicates
     * and does not keep insertion order when joined back into the saved string.
     */
    private Set uids = null;
    
    
    /**
     * Adding the same listener twice makes notifyStatus call it twice.
     */
    public final void addListener(StatusListener listener)
    {
        if (listeners == null)
            listeners = new Vector();
        listeners.add(listener);
    }
    
    /**
     * Does nothing when no listener was added. A listener must not call addListener from its
     * callback, because the Vector's fail-fast iterator would then throw on its next step.
     */
    public final void notifyStatus(int status)
    {
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            
            while (it.hasNext())
            {
                StatusListener listener = (StatusListener)it.next();
                listener.onStatusChanged(status);
            }
        }
    }

    public static LoginManager getInstance()
    {
        if (instance == null)
        {
            instance = new LoginManager();
        }
        return instance;
    }
    
    public final void setDebugMode(boolean enabled)
    {
        this.debugMode = enabled;
    }
    
    public final int getAppId()
    {
        return this.debugMode? LoginManager.debugAppId : LoginManager.releaseAppId;
    }
    
    public final void setHandler(Handler handler)
    {
        this.handler = handler;
    }
    
    /**
     * Call setDebugMode before this, since the new msfSession takes the app id chosen at this
     * moment.
     */
    public final void init(Context context, g callback)
    {
        this.appContext = context;
        
        if (msfSession != null)
        {
            msfSession = null;
        }
        
        msfSession = new h(this.appContext, this.getAppId(), callback);
        
        SharedPreferences pref = this.appContext.getSharedPreferences("msf", Context.MODE_PRIVATE);
        
        // Try to read uids.
        String uidconfig = pref.getString("uids", "");
        
        if (!TextUtils.isEmpty(uidconfig))
        {
            // For example, "111,222" adds "111" and "222"; uids already in the set are kept and
            // merged, not replaced.
            String[] uidlist = uidconfig.split(",");
            
            if (uidlist != null && uidlist.length > 0)
            {
                if (uids == null)
                {
                    uids = new HashSet();
                }
                
                for (int i=0; i<uidlist.length; ++i)
                {
                    uids.add(uidlist[i]);
                }
            }
        }
    }
    
    /**
     * Returns -1 for null, 0 when a() was new to the uid set, and 1 when it was already there.
     * Every non-null account still becomes current and resets the last login time to -1. Nothing
     * is persisted here; saveAccounts writes the set.
     */
    public final int addAccount(SimpleAccount sa)
    {
        int result = -1;
        
        if (sa == null)
            return result;
        
        this.currentAccount = sa;
        ReaderSettings.getInstance().setUid(this.currentAccount.f());
        ReaderSettings.getInstance().setLastLoginTime(-1L);
        
        if (uids == null)
        {
            uids = new HashSet();
        }
        
        boolean success = uids.add(sa.a());
        
        // The avatar is applied after currentAccount is assigned, because setAvatar writes the
        // copied bytes back into currentAccount.
        byte[] data = this.currentAccount.g();
        
        if (data != null && data.length > 0)
        {
            this.setAvatar(data);
        }
        
        result = success? 0 : 1;
        return result;
    }
    
    /**
     * Returns the live field, not a copy, and it is null until init or addAccount fills it.
     */
    public final Set getUids()
    {
        return this.uids;
    }
    
    /**
     * Null or empty uids are ignored; otherwise uids must already exist. The saved string is
     * rebuilt from the remaining set, for example {"111","222"} minus "222" becomes "111". If the
     * removed uid was the one in ReaderSettings, that uid is cleared.
     */
    public final void removeUid(String uid)
    {
        if (uid != null && uid.length() > 0)
        {
            uids.remove(uid);
            SharedPreferences pref = this.appContext.getSharedPreferences("msf", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            String uidconfig = "";
            Iterator iterator = uids.iterator();
            
            while (iterator.hasNext())
            {
                // The first uid goes in without a separator and each later one is prefixed with a
                // comma.
                if (TextUtils.isEmpty(uidconfig))
                {
                    uidconfig = (String)iterator.next();
                }
                else
                {
                    uidconfig += ",";
                    uidconfig += (String)iterator.next();
                }
            }
            
            editor.putString("uids", uidconfig);
            editor.commit();
            
            ReaderSettings settings = ReaderSettings.getInstance();
            String lastUid = settings.getUid();
            
            if (lastUid.equals(uid))
            {
                settings.setUid("");
            }
        }
    }
    
    /**
     * Needs either an existing uid set or a current account: with both null, addAccount returns
     * early and the iteration below dereferences null.
     */
    public final void saveAccounts()
    {
        // With no avatar, the account's image bytes are cleared so the saved account carries none.
        if (this.avatar == null && this.currentAccount != null)
        {
            this.currentAccount.a((byte[]) null);
        }
        
        if (this.currentAccount != null)
        {
            ReaderSettings.getInstance().setUid(this.currentAccount.a());
        }
        
        SharedPreferences pref = this.appContext.getSharedPreferences("msf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        
        if (uids == null)
        {
            addAccount(currentAccount);
        }
        
        String uidconfig = "";
        
        Iterator iterator = uids.iterator();
        
        while (iterator.hasNext())
        {
            if (TextUtils.isEmpty(uidconfig))
            {
                uidconfig = (String)iterator.next();
            }
            else
            {
                uidconfig += ",";
                uidconfig += (String)iterator.next();
            }
        }
        
        editor.putString("uids", uidconfig);
        editor.commit();
        
        // For example, an account whose a() is "123" is written to .SOSONovel/123_img. If the
        // folder cannot be created, file stays null and nothing is written.
        if (this.avatar != null)
        {
            File folder = new File(this.appContext.getFilesDir(), ".SOSONovel");
            if (!folder.exists())
            {
                folder.mkdirs();
            }
            File file = null;
            
            if (folder.exists())
            {
                file = new File(folder, this.currentAccount.a() + "_img");
            }
            
            if (file != null)
            {
                FileOutputStream fos;
                try
                {
                    fos = new FileOutputStream(file);
                    fos.write(this.currentAccount.g());
                    fos.close();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
        }
    }
    
    /**
     * Returns null when init has not created msfSession or when e.b() gives no accounts; otherwise
     * it returns the first account. currentAccount is left unchanged.
     */
    public final SimpleAccount loadAccount()
    {
        SimpleAccount account = null;
        
        if (this.msfSession != null)
        {
            ArrayList list = com.tencent.qphone.base.a.e.b();
            
            if (list != null && list.size() > 0)
            {
                account = (SimpleAccount) list.get(0);
                
                File folder = new File(this.appContext.getFilesDir(), ".SOSONovel");
                
                if (folder.exists())
                {
                    File file = new File(folder, account.a() + "_img");
                    // The buffer is sized from the file length; when the file is missing, opening
                    // it throws, and the account is returned without image bytes.
                    byte[] data = new byte[(int)file.length()];
                    
                    try
                    {
                        FileInputStream fis = new FileInputStream(file);
                        fis.read(data);
                        fis.close();
                        account.a(data);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return account;
    }
    
    public final SimpleAccount getCurrentAccount()
    {
        return currentAccount;
    }
    
    /**
     * Needs both startMsf and a current account; if either is missing, the resulting exception is
     * caught and printed.
     */
    public final void reportAccount()
    {
        try
        {
            msfService.a(currentAccount.a(), currentAccount.a());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The account is cleared only when msfSession exists, while the avatar is cleared in every
     * case; uids and preferences are left as they are.
     */
    public final void logout()
    {
        if (this.msfSession != null)
        {
            if (this.currentAccount != null)
            {
                com.tencent.qphone.base.a.e.a(this.currentAccount.a());
                this.currentAccount = null;
            }
        }
        this.clearAvatar();
    }
    
    /**
     * An empty user name, or a missing msfSession, returns without changing any fields. The
     * password is hashed from its bytes in the platform default charset, and the 16-byte MD5
     * digest is what msfSession receives.
     */
    public final void loginWithPassword(String user, String pwd)
    {
        if (TextUtils.isEmpty(user))
            return;
        
        if (this.msfSession != null)
        {
            this.username = user;
            this.password = pwd;
            byte[] bytes = null;
            try
            {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                bytes = digest.digest(this.password.getBytes());
                this.msfSession.a(this.username, bytes);
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * msfSession is not null-checked; before init, the exception is caught and printed.
     */
    public final void loginWithTicket(String uid, String stoken)
    {
        try
        {
            this.msfSession.a(uid, stoken);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final void checkTicket(String token)
    {
        try
        {
            this.msfSession.a(token);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final BitmapDrawable getAvatar()
    {
        return this.avatar;
    }
    
    /**
     * A null data argument or a null currentAccount throws here.
     */
    public final void setAvatar(byte[] data)
    {
        this.avatarBytes = null;
        this.avatarBytes = new byte[data.length];
        System.arraycopy(data, 0, this.avatarBytes, 0, data.length);
        this.currentAccount.a(this.avatarBytes);
        this.avatar = new BitmapDrawable(NovelAdapter.decodeBitmap(this.avatarBytes));
    }
    
    /**
     * The account's own image bytes stay; saveAccounts clears them later because avatar is now
     * null.
     */
    public final void clearAvatar()
    {
        this.avatarBytes = null;
        this.avatar = null;
    }
    
    /**
     * Order matters: the listener is passed into the client, and the client into the service. Each
     * one is built only if missing, so repeated calls reuse them, and calls after stopMsf rebuild
     * the client and service with the same listener.
     */
    public final void startMsf()
    {
        if (this.msfListener == null)
        {
            this.msfListener = new LoginMsfCallback(this);
        }
        
        if (msfClient == null)
        {
            this.msfClient = new com.tencent.qphone.base.util.d(this.appContext, this.getAppId(), this.msfListener);
        }
        
        if (msfService == null)
        {
            this.msfService = com.tencent.qphone.base.util.a.a_2.a(this.getAppId(), new LoginResultListener(this), this.msfClient);
        }
    }
    
    public final void stopMsf()
    {
        msfClient = null;
        msfService = null;
    }
}
