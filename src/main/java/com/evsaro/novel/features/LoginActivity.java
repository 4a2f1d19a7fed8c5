/*
 * Login screen that signs in with a password or a verification code and lists previously used
 * accounts to pick from. After a successful login it can fetch the account's bookmarks before
 * leaving. LoginManager runs the sign-in and is given the handler created in onFirstInit;
 * onLoginSuccess, onData and onMessage carry the flow on from there. onData handles two replies:
 * request 4365 carries avatar bytes that are stored with the saved accounts, and request 4367
 * carries bookmark XML that is cached in NovelCacheManager. Message 1537 carries the bookmark
 * result and chooses which action to dispatch when leaving.
 */
package com.evsaro.novel.features;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.login.LoginManager;
import com.evsaro.util.Logger;
import com.evsaro.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class LoginActivity extends BasePage implements View.OnClickListener,
        AdapterView.OnItemClickListener, DataListener {

    private HistoryAdapter accountAdapter;
    private List accountList;
    /**
     * Hidden again on every restore.
     */
    RelativeLayout verifyLayout;
    ImageView verifyCodeView;
    private EditText usernameInput;
    EditText passwordInput;
    private EditText verifyInput;
    private TextView backButton;
    private Button loginButton;
    byte[] verifyCodeBytes;
    ListView numberList;
    RelativeLayout loginAll;
    /**
     * True when the opening bundle contains the "dismissBackAnimation" key. When set, out
     * animations are disabled and leaving uses action 8455 instead of 8194.
     */
    boolean dismissBackAnimation;
    View goneBlank;
    /**
     * Username last submitted by login. Tapping the verification image also sends it when asking
     * for a new ticket.
     */
    private String username;
    /**
     * In ticket mode this holds the verification code instead of the password.
     */
    private String password;
    LoginManager loginManager;
    Message message;
    Handler handler;
    String errorMessage;
    private com.tencent.qphone.base.util.g loginCallback;

    // arg1 == 0: fetch the account's bookmarks, otherwise leave the login page directly
    final void onLoginSuccess(Message message) {
        showToast(R.string.login_success);
        if (message.arg1 == 0) {
            // The bookmark request is keyed by the uin of the account that LoginManager now
            // reports as current.
            String uin = this.loginManager.getCurrentAccount().getUin();
            NetworkRequest request = AppConfig.createRequest("http://api.reader.example/novel/BookmarkServlet",
                    4367, this);
            if (request != null) {
                request.addParam("uin", uin);
                AppConfig.sendRequest(request);
            }
        } else {
            cancelProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("bookmark", false);
            // Leaving without bookmarks uses 8455 when the page was opened with
            // "dismissBackAnimation" and 8194 otherwise, the same choice message 1537 makes when
            // no bookmarks arrive.
            dispatchAction(this.dismissBackAnimation ? 8455 : 8194, bundle);
        }
    }

    public LoginActivity() {
        super(R.layout.login);
    }

    /**
     * Initialises LoginManager with the callback and starts it, then binds the inputs and the
     * history list. The verification code image starts invisible. The handler is passed to
     * LoginManager only after every view has been bound.
     */
    @Override
    protected final void onFirstInit() {
        super.onFirstInit();
        this.loginManager = LoginManager.getInstance();
        this.loginCallback = new LoginCallback(this);
        this.loginManager.init(getContext(), this.loginCallback);
        this.loginManager.startMsf();
        this.loginAll = ((RelativeLayout) findView(R.id.login_all));
        this.goneBlank = findView(R.id.gone_blank);
        this.goneBlank.setVisibility(View.GONE);
        this.goneBlank.setOnClickListener(new HidePanelClickListener(this));
        this.usernameInput = ((EditText) findView(R.id.username));
        this.usernameInput.setOnTouchListener(new DropdownToggleListener(this, usernameInput));
        this.usernameInput.setOnFocusChangeListener(new HideOnFocusLostListener(this));
        this.passwordInput = ((EditText) findView(R.id.password));
        passwordInput.setText("");
        this.passwordInput.setOnFocusChangeListener(new HideOnFocusGainedListener(this));
        this.passwordInput.setOnEditorActionListener(new PasswordSubmitListener(this));
        this.numberList = ((ListView) findView(R.id.number_list));
        this.numberList.setOnItemClickListener(this);
        this.accountAdapter = new HistoryAdapter(this);
        this.numberList.setAdapter(this.accountAdapter);
        this.verifyLayout = ((RelativeLayout) findView(R.id.verifylayout));
        this.verifyInput = ((EditText) findView(R.id.verifyinput));
        this.verifyInput.setOnEditorActionListener(new EditorSubmitListener(this));
        this.verifyInput.setOnClickListener(this);
        this.verifyCodeView = ((ImageView) findView(R.id.verifycode));
        this.verifyCodeView.setOnClickListener(this);
        this.verifyCodeView.setVisibility(View.INVISIBLE);
        this.loginButton = ((Button) findView(R.id.loginbtn));
        this.loginButton.setOnClickListener(this);
        this.backButton = ((TextView) findView(R.id.back));
        this.backButton.setOnClickListener(this);
        this.handler = new MainHandler(this);
        this.loginManager.setHandler(this.handler);
        initMenu();
    }

    /**
     * Runs on each entry to the page: it sets the out animations from the bundle, restarts the
     * manager, hides the verification widgets and refills the account history.
     */
    @Override
    protected final void onRestoreState(Bundle bundle) {
        // Only the presence of the key counts; its value is ignored.
        this.dismissBackAnimation = ((bundle != null) && (bundle.containsKey("dismissBackAnimation")));
        if (this.dismissBackAnimation) {
            setOutAnimations(0, 0);
        } else {
            setOutAnimations(R.anim.in_leftright, R.anim.out_leftright);
        }
        this.loginManager.startMsf();
        this.verifyLayout.setVisibility(View.GONE);
        this.verifyCodeView.setVisibility(View.INVISIBLE);

        // firstUid becomes the first uid in the set's iteration order. It stays empty when no
        // accounts are saved, which clears the username box.
        String firstUid = "";
        Set uids = this.loginManager.getUids();
        // When no uids exist, the adapter keeps the items an earlier restore gave it.
        if ((uids != null) && (uids.size() > 0)) {
            this.accountList = new ArrayList();
            for (String uid : (Set<String>) uids) {
                if (TextUtils.isEmpty(firstUid)) {
                    firstUid = uid;
                }
                HistoryItem historyItem = new HistoryItem(this, uid);
                this.accountList.add(historyItem);
            }
            if ((this.accountList != null) && (this.accountList.size() > 0)) {
                this.accountAdapter.setItems(this.accountList);
                this.accountAdapter.notifyDataSetChanged();
            }
        }
        this.usernameInput.setText(firstUid);
        // The password is cleared on every restore, even when a username is prefilled.
        this.passwordInput.setText("");
    }

    /**
     * Tapping the verification image asks for a new ticket for the username last submitted, not
     * the one currently typed.
     */
    @Override
    public final void onClick(View view) {
        if (view == this.loginButton) {
            login();
        } else if (view == this.verifyCodeView) {
            this.loginManager.checkTicket(this.username);
        } else if (view == this.backButton) {
            goBack();
        }
    }

    /**
     * The visibility of the verification image selects the mode. When it is visible, the code in
     * verifyInput is sent as a ticket login with no empty check and no progress dialog. Otherwise
     * both fields must be non-empty after trimming.
     */
    final void login() {
        if (!AppConfig.isNetworkAvailable()) {
            showToast(R.string.no_avail_network);
        } else {
            username = usernameInput.getText().toString().trim();
            if (verifyCodeView.getVisibility() == View.VISIBLE) {
                password = verifyInput.getText().toString().trim();
                this.loginManager.loginWithTicket(this.username, this.password);
            } else {
                password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(this.username) || TextUtils.isEmpty(this.password)) {
                    showToast(R.string.login_input_check);
                } else {
                    this.loginManager.loginWithPassword(this.username, this.password);
                    // This dialog is closed in onLoginSuccess's direct-leave branch, or in onData
                    // when the bookmark reply arrives.
                    showProgressDialog(0);
                    this.loginManager.clearAvatar();
                }
            }
        }
    }

    /**
     * Fetches any url under request id 4365, whose reply onData treats as avatar image bytes.
     * Nothing is sent when createRequest returns null.
     */
    public final void requestUrl(String url) {
        NetworkRequest request = AppConfig.createRequest(url, 4365, this);
        if (request != null) {
            AppConfig.sendRequest(request);
        }
    }

    @Override
    public final void onData(byte[] data, int requestId, int status) {
        NodeList bookmarks = null;
        if (4365 == requestId) {
            // A successful avatar reply is stored, the accounts are saved with it and status 1000
            // is reported. A failed reply is dropped without any message.
            if (status == 0) {
                loginManager.setAvatar(data);
                loginManager.saveAccounts();
                loginManager.notifyStatus(1000);
            }
        } else if (4367 == requestId) {
            cancelProgressDialog();
            if (status == 0) {
                String content = StringUtils.bytesToString(data, "utf-8");
                if (!TextUtils.isEmpty(content)) {
                    InputSource source = new InputSource(new StringReader(content));
                    NovelCacheManager manager = NovelCacheManager.getInstance(getContext());
                    // The cached bookmark list is cleared before parsing, so it stays null if
                    // parsing throws.
                    manager.setNodeList(null);
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        Document document = factory.newDocumentBuilder().parse(source);
                        bookmarks = document.getElementsByTagName("bookmark");
                        manager = NovelCacheManager.getInstance(getContext());
                        // An empty result is stored and sent as null, so message 1537 treats it
                        // the same as having no bookmarks.
                        if (bookmarks == null || bookmarks.getLength() <= 0) {
                            bookmarks = null;
                        }
                        manager.setNodeList(bookmarks);
                    } catch (Exception e) {
                        Logger.debug(e.toString());
                        e.printStackTrace();
                    } finally {
                        sendMessage(1537, bookmarks);
                    }

                } else {
                    sendMessage(1537, null);
                }
            } else {
                sendMessage(1537, null);
            }
        }
    }

    /**
     * Message 1537 picks the action for leaving. With bookmarks it always dispatches 8455 with
     * "bookmark" true; without them it dispatches 8455 or 8194 depending on dismissBackAnimation.
     * Every message, 1537 included, is then passed on to BasePage.
     */
    @Override
    protected final void onMessage(int what, Object obj) {
        switch (what) {
            default:
                break;
            case 1537:
                Bundle bundle = new Bundle();
                if (null != obj) {
                    bundle.putBoolean("bookmark", true);
                    dispatchAction(8455, bundle);
                } else {
                    bundle.putBoolean("bookmark", false);
                    if (!this.dismissBackAnimation) {
                        dispatchAction(8194, bundle);
                    } else {
                        dispatchAction(8455, bundle);
                    }
                }
                break;
        }
        super.onMessage(what, obj);
    }

    /**
     * Copies the account shown in the tapped history row into the username box and hides the list.
     * Rows without a HistoryViewHolder tag are ignored.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view,
                                  int position, long id) {
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        if (holder != null) {
            this.usernameInput.setText(holder.accountView.getText());
            this.numberList.setVisibility(View.GONE);
        }
    }


}
