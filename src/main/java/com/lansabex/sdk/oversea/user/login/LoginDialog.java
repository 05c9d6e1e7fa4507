/*
 * Runs a modal login dialog whose single inflated layout holds three panels (account login,
 * registration and account delete), switched by toggling their visibility. createView looks up
 * every view by resource name into fields. initView relies on those fields, so it must run after
 * createView; it wires the listeners, pre-fills the first stored account and shows or hides the
 * quick-game, Facebook and Google entries from SdkConfig flags. Clicks reach onClick or per-view
 * listeners, pass through the throttle and the agreement checks, and then send requests through
 * RequestManager. Results go to the LoginCallback, which dismiss sets to null so that late
 * responses are dropped.
 */
package com.lansabex.sdk.oversea.user.login;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lansabex.sdk.net.params.AccountLoginParams;
import com.lansabex.sdk.net.params.LoginTypeParams;
import com.lansabex.sdk.net.params.RegisterParams;
import com.lansabex.sdk.oversea.SdkConfig;
import com.lansabex.sdk.oversea.user.AccountListPopup;
import com.lansabex.sdk.oversea.user.AccountStore;
import com.lansabex.sdk.oversea.user.UserInfo;
import com.lansabex.sdk.view.EditText.ClearEditText;
import com.lansabex.sdk.view.common.ToastUtils;
import com.lansabex.sdk.view.dialog.BaseDialog;
import com.lansabex.sdk.x.RequestManager;
import com.lansabex.sdk.x.utils.DimenUtils;
import com.lansabex.sdk.x.utils.base.ResUtils;
import com.lansabex.sdk.xbus.XBus;

import enteranim.EnterAnim;
import event.LoginEvent;
import event.OverseaLoginEvent;
import exception.ApiException;
import exitanim.ExitAnim;
import http.callback.Callback;
import http.callback.ErrorInfo;
import model.Response;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick can dispatch most buttons by comparing view
 * ids. A few views get their own anonymous listeners instead.
 */
public class LoginDialog extends BaseDialog<LoginDialog> implements View.OnClickListener {

    /**
     * Action codes go from onClick through handleLoginClick to handleAction. confirmAndLogin also
     * accepts -1, meaning "only record agreement, run nothing".
     */
    private static final int ACTION_FACEBOOK = 1;
    private static final int ACTION_GOOGLE = 2;
    private static final int ACTION_QUICK_GAME = 3;
    private static final int ACTION_SHOW_LOGIN = 4;
    /**
     * Kept as an Activity, not a Context, because requestPermissions needs one for the runtime
     * permission check and request.
     */
    Activity activity;
    /**
     * Each network success handler and each social-button click checks this for null first, so
     * nothing is delivered after dismiss.
     */
    private LoginCallback callback;
    // 账户登陆布局
    private LinearLayout loginLayout;
    // 账户注册布局
    private LinearLayout regLayout;
    // 账户删除布局
    private LinearLayout deleteLayout;
    // 关闭与返回按钮
    private RelativeLayout closeLayout, backLayout;
    // 登陆协议
    private TextView agreeLoginTextView;
    // 注册协议
    private TextView agreeRegTextView;
    //===登陆界面===
    private CheckBox agreeLoginCheckBox;
    /**
     * Login-panel inputs. They are pre-filled from AccountStore and read (trimmed) by
     * loginByAccount.
     */
    private ClearEditText accountEditText, pwdEditText;
    /**
     * loginButton and registerIv are ImageViews used as buttons. deleteIv and alertIv open the
     * delete panel and a type 2 confirm dialog.
     */
    private ImageView showAccountListIv, alertIv, showPwdIv, loginButton, deleteIv, registerIv;
    // 游客一键登陆，FB，Google登陆
    private FrameLayout quickGameLayout, googleLayout, fbLayout;
    /**
     * Click targets for the third-party entries. Their parent FrameLayouts are hidden when the
     * matching SdkConfig flag is off.
     */
    private ImageView quickGameIv, googleIv, fbIv;
    // 显示与隐藏账号密码输入框
    private boolean pwdVisible = false;
    // 账号下拉框
    private AccountListPopup accountListPopup;
    // 账号注册按钮
    private ImageView registerButton;
    // 显示与隐藏账号密码输入框
    private ImageView regPwdIv;
    //保存注册
    private Button regSaveButton;
    // 注册账号
    private ClearEditText regAccountEt, regPwdEt;
    /**
     * Same inverted meaning as pwdVisible: while true, the next tap on regPwdIv reveals the
     * registration password.
     */
    private boolean regPwdVisible = false;
    //===注册界面===
    private CheckBox agreeRegCheckBox;
    // 确认弹窗
    private ConfirmDialog confirmDialog;
    // 是否同意登陆协议
    private boolean agreeLogin = true;
    // 是否同意注册协议
    private boolean agreeReg = true;
    // 记录点击时间
    private long lastClickTime = 0L;

    /**
     * Keeps the Activity separately from the base dialog's context, and holds the callback until
     * dismiss.
     */
    public LoginDialog(Activity context, LoginCallback callback) {
        super(context, false);
        activity = context;
        this.callback = callback;
    }

    /**
     * The callback is cleared after the base dismiss. Responses still in flight then hit the null
     * checks and return without notifying anyone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        callback = null;
    }

    /**
     * Dispatches by view id. The social and quick-game buttons act only while callback is
     * non-null, so they go quiet once the dialog has been dismissed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == fbIv.getId()) {
            if (callback != null) {
                handleLoginClick(ACTION_FACEBOOK);
            }
        } else if (v.getId() == googleIv.getId()) {
            if (callback != null) {
                handleLoginClick(ACTION_GOOGLE);
            }
        } else if (v.getId() == quickGameIv.getId()) {
            if (callback != null) {
                handleLoginClick(ACTION_QUICK_GAME);
            }
        } else if (v.getId() == closeLayout.getId()) {
            if (callback != null) {
                // LoginCallback.isOversea decides which event type goes on the XBus. Both carry
                // the same code and the message "user cancel.".
                if (!LoginCallback.isOversea) {
                    XBus.getInstance().post(LoginEvent.create(10006, "user cancel."));
                } else {
                    XBus.getInstance().post(OverseaLoginEvent.create(10006, "user cancel."));
                }
                // The event is posted before dismiss. Listeners therefore see the cancel while
                // this dialog is still the one on screen.
                dismiss();
            }
        } else if (v.getId() == agreeLoginTextView.getId()) {
            // Tapping the agreement text always shows the type 1 confirmation. The answer sets
            // both the flag and the checkbox; setChecked also fires the checkbox listener, which
            // writes the same value again.
            showConfirmDialog(1, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onDisagree() {
                    agreeLogin = false;
                    agreeLoginCheckBox.setChecked(false);
                }

                @Override
                public void onAgree() {
                    agreeLogin = true;
                    agreeLoginCheckBox.setChecked(true);
                }
            });
        } else if (v.getId() == agreeRegTextView.getId()) {
            showConfirmDialog(1, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onDisagree() {
                    agreeReg = false;
                    agreeRegCheckBox.setChecked(false);
                }

                @Override
                public void onAgree() {
                    agreeReg = true;
                    agreeRegCheckBox.setChecked(true);
                }
            });
        } else if (v.getId() == deleteIv.getId()) {
            showDeleteView();
        } else if (v.getId() == alertIv.getId()) {
            // Opens the type 2 confirm dialog with a null listener, so no answer changes any state
            // here.
            showConfirmDialogNoListener(2);
        } else if (v.getId() == regSaveButton.getId()) {
            // Registration from the save button first goes through the storage permission check.
            // The listener ignores its null View argument.
            requestPermissions(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerAccount();
                }
            });
        }
    }

    // 设置提示词
    private void bindFocusHint(final EditText editText) {
        // On focus gain the current hint is stashed in the view's tag and blanked. On focus loss
        // it is restored from that tag, so the loss branch depends on a prior gain having filled
        // the tag, and the tag slot of these fields must not be used for anything else.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    editText.setHint(editText.getTag().toString());
                } else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint("");
                }
            }
        });
    }

    /**
     * Clicks less than 1000 ms after the last accepted one are ignored, and only accepted clicks
     * move lastClickTime. Example: accepted at 5000 ms; a click at 5800 is dropped (800 < 1000); a
     * click at 6000 is accepted (1000 is not < 1000).
     */
    private void handleLoginClick(int action) {
        if (System.currentTimeMillis() - lastClickTime < 1000) return;
        lastClickTime = System.currentTimeMillis();

        // Without agreement the action is deferred until the user agrees in the confirmation
        // dialog. Disagreeing cancels it.
        if (!agreeLogin) {
            confirmAndLogin(action);
        } else {
            handleAction(action);
        }
    }

    /**
     * On agree the flag and checkbox are set and the pending action runs, unless it is -1. The
     * login button passes -1, so after agreeing the user must tap login again.
     */
    private void confirmAndLogin(final int action) {
        showConfirmDialog(1, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onDisagree() {
                agreeLogin = false;
                agreeLoginCheckBox.setChecked(false);
            }

            @Override
            public void onAgree() {
                agreeLogin = true;
                agreeLoginCheckBox.setChecked(true);
                if (action != -1) {
                    handleAction(action);
                }
            }
        });
    }

    // 根据不同情况的点击进行处理
    private void handleAction(int action) {
        // Maps actions to work. Facebook sends type "2" and Google sends type "1" to loginByType.
        // Quick game is handed straight to the callback with no request from this class. Unknown
        // codes fall through and do nothing.
        switch (action) {
            case ACTION_FACEBOOK:
                loginByType("2");
                break;
            case ACTION_GOOGLE:
                loginByType("1");
                break;
            case ACTION_QUICK_GAME:
                callback.onQuickGameLogin();
                break;
            case ACTION_SHOW_LOGIN:
                showLoginView();
                break;
        }
    }

    /**
     * Both fields are trimmed before the check, so whitespace-only input counts as empty: a toast
     * is shown and no request is sent. The account is checked before the password, so only one
     * toast appears per attempt.
     */
    private void loginByAccount() {
        String account = accountEditText.getText().toString().trim();
        String pwd = pwdEditText.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_p_input_account", mContext)));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_p_input_pwd", mContext)));
            return;
        }

        AccountLoginParams params = new AccountLoginParams(account, pwd);
        RequestManager.getInstance().request(params, new Callback<Response>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // An ApiException carries a server message that is shown as is. Any other failure
                // gets the generic network-error string.
                if (throwable instanceof ApiException) {
                    ToastUtils.show(mContext, ((ApiException) throwable).getErrorMsg());
                } else {
                    ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_n_exception_tips", mContext)));
                }
            }

            @Override
            public void onSuccess(Response response) {
                // Dropped if the dialog was dismissed while the request was pending.
                if (callback == null) return;
                // response.data is parsed into a UserInfo. The raw data is passed to the callback
                // together with the parsed user, and a failed parse (null) only shows a toast and
                // leaves the dialog open.
                UserInfo user = UserInfo.parse(response.data);
                if (user != null) {
                    callback.onLoginSuccess(response.data, user);
                } else {
                    ToastUtils.show(mContext, "user data parse error, please try again.");
                }
            }

            @Override
            public void onCancelled(ErrorInfo e) {
            }
        });
    }

    /**
     * 注册账号
     */
    private void registerAccount() {
        // If the registration agreement is off, this reuses onClick on the agreement text to show
        // the confirmation and then returns. Agreeing there does not resume registration; the user
        // must submit again.
        if (!agreeReg) {
            onClick(agreeRegTextView);
            return;
        }
        // Validation and result handling match loginByAccount. A successful registration is
        // reported through onLoginSuccess, like a login.
        String account = regAccountEt.getText().toString().trim();
        String pwd = regPwdEt.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_p_input_account", mContext)));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_p_input_pwd", mContext)));
            return;
        }

        RegisterParams params = new RegisterParams(account, pwd);
        RequestManager.getInstance().request(params, new Callback<Response>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof ApiException) {
                    ToastUtils.show(mContext, ((ApiException) throwable).getErrorMsg());
                } else {
                    ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_n_exception_tips", mContext)));
                }
            }

            @Override
            public void onSuccess(Response response) {
                if (callback == null) return;
                UserInfo user = UserInfo.parse(response.data);
                if (user != null) {
                    callback.onLoginSuccess(response.data, user);
                } else {
                    ToastUtils.show(mContext, "user data parse error, please try again.");
                }
            }

            @Override
            public void onCancelled(ErrorInfo e) {
            }
        });
    }

    /**
     * Back replaces close, so from the delete panel the user can only return to login, not cancel.
     */
    private void showDeleteView() {
        loginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.GONE);
    }

    // 注册账号显示
    private void showRegView() {
        // closeLayout is left as it was. Coming from the login panel, close stays visible beside
        // back.
        loginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the initial state: login panel, close shown, back hidden. The back button and the
     * social-login failure paths use it.
     */
    private void showLoginView() {
        loginLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("sdk_sds_n_login_dialog_l", mContext),
                null);

        loginLayout = view.findViewById(ResUtils.getViewId("sdk_sds_login_ll", mContext));
        regLayout = view.findViewById(ResUtils.getViewId("sdk_sds_reg_ll", mContext));
        deleteLayout = view.findViewById(ResUtils.getViewId("sdk_sds_delete_ll", mContext));
        backLayout = view.findViewById(ResUtils.getViewId("sdk_sds_back_rl", mContext));
        closeLayout = view.findViewById(ResUtils.getViewId("sdk_sds_close_rl", mContext));
        // 账号登陆
        accountEditText = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_et", mContext));
        pwdEditText = view.findViewById(ResUtils.getViewId("sdk_sds_login_pwd_et", mContext));
        showAccountListIv = view.findViewById(ResUtils.getViewId("sdk_sds_login_check_show_account_list", mContext));
        showPwdIv = view.findViewById(ResUtils.getViewId("sdk_sds_login_check_show_pwd_iv", mContext));
        agreeLoginCheckBox = view.findViewById(ResUtils.getViewId("sdk_sds_agree_checkbox_login", mContext));
        agreeLoginTextView = view.findViewById(ResUtils.getViewId("sdk_sds_agree_login_tv", mContext));
        loginButton = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_btn", mContext));
        registerIv = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_register_tv", mContext));
        deleteIv = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_delete_tv", mContext));
        alertIv = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_alert_tv", mContext));
        quickGameLayout = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_quick_game_fl", mContext));
        googleLayout = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_google_fl", mContext));
        fbLayout = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_fb_fl", mContext));
        quickGameIv = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_quick_game_iv", mContext));
        googleIv = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_google_iv", mContext));
        fbIv = view.findViewById(ResUtils.getViewId("sdk_sds_login_account_fb_iv", mContext));

        // Hint handling is bound right after lookup, before any field can gain focus.
        bindFocusHint(accountEditText);
        bindFocusHint(pwdEditText);
        // 账号注册
        regAccountEt = view.findViewById(ResUtils.getViewId("sdk_sds_reg_account_et", mContext));
        regPwdEt = view.findViewById(ResUtils.getViewId("sdk_sds_reg_pwd_et", mContext));
        regPwdIv = view.findViewById(ResUtils.getViewId("sdk_sds_reg_check_show_pwd_iv", mContext));
        agreeRegCheckBox = view.findViewById(ResUtils.getViewId("sdk_sds_agree_checkbox_reg", mContext));
        agreeRegTextView = view.findViewById(ResUtils.getViewId("sdk_sds_agree_reg_tv", mContext));
        registerButton = view.findViewById(ResUtils.getViewId("sdk_sds_reg_btn", mContext));
        regSaveButton = view.findViewById(ResUtils.getViewId("sdk_sds_reg_save_btn", mContext));

        bindFocusHint(regAccountEt);
        bindFocusHint(regPwdEt);
        return view;
    }

    // 点击事件加载
    @Override
    public void initView() {
        //不可点击
        setCanceledOnTouchOutside(false);
        // Together with the outside-touch setting, this stops the back key from closing the
        // dialog. Cancelling goes through the close button, which also posts the cancel event.
        setCancelable(false);
        loginLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        // 点击事件
        closeLayout.setOnClickListener(this);
        agreeLoginTextView.setOnClickListener(this);
        agreeRegTextView.setOnClickListener(this);
        quickGameIv.setOnClickListener(this);
        googleIv.setOnClickListener(this);
        fbIv.setOnClickListener(this);
        // The listener set on registerIv further down replaces this one, because a view keeps a
        // single click listener. Tapping it therefore shows the registration panel.
        registerIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        alertIv.setOnClickListener(this);
        regSaveButton.setOnClickListener(this);
        quickGameLayout.setVisibility(SdkConfig.isQuickGameEnabled() ? View.VISIBLE : View.GONE);
        fbLayout.setVisibility(SdkConfig.isFacebookEnabled() ? View.VISIBLE : View.GONE);
        googleLayout.setVisibility(SdkConfig.isGoogleEnabled() ? View.VISIBLE : View.GONE);
        // Pre-fills from the head of the stored list and puts each cursor at the end of its text.
        // A null or empty list leaves both fields blank.
        LinkedList<UserInfo> userInfos = AccountStore.getAccountList();
        if (userInfos != null && !userInfos.isEmpty()) {
            accountEditText.setText(userInfos.getFirst().getAccount());
            pwdEditText.setText(userInfos.getFirst().getPassword());
            accountEditText.setSelection(accountEditText.getText().length());
            pwdEditText.setSelection(pwdEditText.getText().length());
        }
        showAccountListIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when accounts are stored. It is rebuilt on each tap, with a
                // width derived from twice the account field's current pixel width through
                // DimenUtils.convertSize.
                if (AccountStore.getAccountList() != null && !AccountStore.getAccountList().isEmpty()) {
                    accountListPopup = new AccountListPopup(mContext, DimenUtils.convertSize(accountEditText.getWidth() * 2),
                            AccountStore.getAccountList(), new AccountListPopup.AccountSelectListener() {

                        @Override
                        public void onSelect(UserInfo user) {
                            // Picking an entry overwrites both fields and moves each cursor to the
                            // end of its text.
                            accountEditText.setText(user.getAccount());
                            pwdEditText.setText(user.getPassword());
                            accountEditText.setSelection(accountEditText.getText().length());
                            pwdEditText.setSelection(pwdEditText.getText().length());

                        }

                        @Override
                        public void onDismiss() {
                            // If the stored list is empty when the popup closes, both fields are
                            // cleared. A null list leaves them as they are.
                            if (AccountStore.getAccountList() != null && AccountStore.getAccountList().isEmpty()) {
                                accountEditText.getText().clear();
                                pwdEditText.getText().clear();
                            }
                        }
                    }
                    );
                    accountListPopup.show(accountEditText);
                }
            }
        });

        // The checkbox starts from the flag, and its listener keeps the flag in step with user
        // taps and with setChecked calls from the confirmation dialogs.
        agreeLoginCheckBox.setChecked(agreeLogin);
        agreeLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeLogin = isChecked;
            }
        });

        agreeRegCheckBox.setChecked(agreeReg);
        agreeRegCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeReg = isChecked;
            }
        });

        // 注册返回按钮
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used from both the registration and delete panels. Either way the user lands
                // back on the login panel.
                showLoginView();
            }
        });
        //注册账号状态
        registerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegView();
            }
        });
        //登陆账号显示与隐藏
        pwdVisible = true;
        // pwdVisible starts true with the "open" icon. Trace: first tap (true) switches to
        // visible-password input, the close icon and false; second tap (false) switches back to
        // hidden input, the open icon and true.
        showPwdIv.setImageResource(ResUtils.getDrawableId("sdk_sds_1_e_open", mContext));
        showPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pwdVisible) {
                    pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwdIv.setImageResource(ResUtils.getDrawableId("sdk_sds_1_e_open", mContext));
                } else {
                    pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwdIv.setImageResource(ResUtils.getDrawableId("sdk_sds_1_e_close_icon", mContext));
                }
                // After the input type changes, the cursor is moved to the end of any existing
                // text.
                if (!TextUtils.isEmpty(pwdEditText.getText())) {
                    pwdEditText.setSelection(pwdEditText.getText().length());
                }
                if (pwdVisible) {
                    pwdVisible = false;
                } else {
                    pwdVisible = true;
                }
            }
        });
        //注册账号显示与隐藏
        regPwdVisible = true;
        // Same toggle logic as the login password, applied to the registration password field and
        // its icon.
        regPwdIv.setImageResource(ResUtils.getDrawableId("sdk_sds_1_e_open", mContext));
        regPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!regPwdVisible) {
                    regPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    regPwdIv.setImageResource(ResUtils.getDrawableId("sdk_sds_1_e_open", mContext));
                } else {
                    regPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regPwdIv.setImageResource(ResUtils.getDrawableId("sdk_sds_1_e_close_icon", mContext));
                }
                if (!TextUtils.isEmpty(regPwdEt.getText())) {
                    regPwdEt.setSelection(regPwdEt.getText().length());
                }
                if (regPwdVisible) {
                    regPwdVisible = false;
                } else {
                    regPwdVisible = true;
                }
            }
        });
        //账号登陆
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With agreement given, the account login goes straight out. Otherwise the
                // confirmation is shown with -1, so agreeing does not submit by itself.
                if (agreeLogin) {
                    loginByAccount();
                    return;
                }
                confirmAndLogin(-1);
            }
        });
        //注册账号
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button registers directly, without the storage permission step that the
                // save button goes through.
                registerAccount();
            }
        });
    }

    /**
     * Below API 23 there are no runtime permissions, so the listener runs at once. Otherwise
     * ungranted storage permissions are collected and requested with request code 2 if there are
     * any. The listener then runs right away without waiting for the user's answer; that answer
     * goes to the Activity's own permission result handling.
     */
    public void requestPermissions(final Activity activity, final View.OnClickListener listener) {
        List<String> permissionList = new ArrayList<>();
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onClick(null);
            return;
        }
        for (String every : permissions) {
            int storageSelfPermission = ContextCompat.checkSelfPermission(activity, every);
            if (storageSelfPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(every);
            }
        }
        if (permissionList.size() != 0) {
            ActivityCompat.requestPermissions(
                    activity,
                    permissionList.toArray(new String[permissionList.size()]),
                    2);
        }
        listener.onClick(null);
    }

    // 第三方登陆
    private void loginByType(final String type) {

        // On success the callback only learns which provider succeeded ("1" Google, "2" Facebook);
        // no response data is passed. An ApiException falls back to a stored account for that
        // provider. Any other error shows the generic toast.
        LoginTypeParams params = new LoginTypeParams(type);
        RequestManager.getInstance().request(params, new Callback<Response>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof ApiException) {
                    UserInfo user = null;
                    // The two type checks exclude each other. For any type other than "1" or "2"
                    // user stays null, and the else branch below shows the Facebook message.
                    if (type.equals("2")) {  // FB登陆情况处理
                        user = UserInfo.fromStore(SdkConfig.getFacebookAccount());
                    }
                    if (type.equals("1")) {
                        user = UserInfo.fromStore(SdkConfig.getGoogleAccount());
                    }
                    // With no stored account, the dialog returns to the login panel and shows a
                    // provider-specific toast, so the user can sign in manually.
                    if (user == null) {
                        showLoginView();
                        // 直接提示没登陆过，让用户手动去登陆
                        if (type.equals("1")) {
                            ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_g_exception_tips", mContext)));
                        } else {
                            ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_f_exception_tips", mContext)));
                        }
                        return;

                    }
                    // 使用本地保存的账号自动登陆
                    loginAccount(user.getAccount(), user.getPassword());
                } else {
                    ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_n_exception_tips", mContext)));
                }
            }

            @Override
            public void onSuccess(Response response) {
                if (callback == null) return;
                // 登陆成功，调用回调
                switch (type) {
                    case "1":
                        callback.onGoogleLogin();
                        break;
                    case "2":
                        callback.onFacebookLogin();
                        break;
                }

            }

            @Override
            public void onCancelled(ErrorInfo e) {
            }
        });
    }

    /**
     * Background login with stored credentials. Unlike loginByAccount it does no empty-field
     * checks. An ApiException or a failed parse quietly returns to the login panel without a
     * toast; only non-API errors show the generic message.
     */
    private void loginAccount(String account, String pwd) {
        AccountLoginParams params = new AccountLoginParams(account, pwd);
        RequestManager.getInstance().request(params, new Callback<Response>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof ApiException) {
                    showLoginView();
                } else {
                    ToastUtils.show(mContext, mContext.getString(ResUtils.getStringId("sdk_sds_str_1_n_exception_tips", mContext)));
                }

            }

            @Override
            public void onSuccess(Response response) {
                if (callback == null) return;
                UserInfo user = UserInfo.parse(response.data);
                if (user != null) {
                    callback.onLoginSuccess(response.data, user);
                } else {
                    showLoginView();
                }
            }

            @Override
            public void onCancelled(ErrorInfo e) {
            }
        });
    }

    /**
     * Any confirm dialog still showing is dismissed first, so only one is up and its listener is
     * replaced. The cast requires mContext to be an Activity. With auto-dismiss set, the dialog
     * closes itself after an answer.
     */
    private void showConfirmDialog(int type, ConfirmDialog.ConfirmListener listener) {
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        confirmDialog = new ConfirmDialog((Activity) mContext, type, listener);
        confirmDialog.setShowAnim(new EnterAnim())
                .setDismissAnim(new ExitAnim())
                .setAutoDismiss(true)
                .show();
    }

    /**
     * Passes a null listener. The alert icon uses this for the type 2 dialog, whose answer changes
     * nothing in this class.
     */
    private void showConfirmDialogNoListener(int type) {
        showConfirmDialog(type, null);
    }

}
