/*
 * Robolectric tests that drive LoginDialog through its views against a stub account server. Each
 * test opens the dialog with a callback that records results as strings in got. It clicks and
 * types by resource name, then checks visibility, field text, toasts, saved accounts, bus events
 * and recorded callbacks. Answers arrive asynchronously on the main looper, so checks after a
 * request go through waitFor, which idles the looper and sleeps until a condition holds. setUp
 * points SdkConfig at a fresh server for every test, and tearDown stops it and resets the static
 * oversea flag.
 */
package com.lansabex.sdk.oversea.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lansabex.sdk.oversea.SdkConfig;
import com.lansabex.sdk.oversea.user.AccountStore;
import com.lansabex.sdk.oversea.user.UserInfo;
import com.lansabex.sdk.stub.AccountServer;
import com.lansabex.sdk.x.utils.base.ResUtils;
import com.lansabex.sdk.xbus.XBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import event.LoginEvent;
import event.OverseaLoginEvent;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Each recorded callback is account/password for a login, or quick, google or facebook.
     */
    private final List<String> got = new ArrayList<>();
    private AccountServer server;
    private Activity activity;
    private LoginDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer("1");
        activity = Robolectric.setupActivity(Activity.class);
        SdkConfig.init(activity);
        // commit, not apply, so the URL is stored before the dialog's first request.
        SdkConfig.getPreferences().edit().putString("server_url", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // isOversea is static, so a test that sets it must not leak it into the next test.
        LoginCallback.isOversea = false;
    }

    private void open() {
        // Each call builds and shows a new dialog; tests that call it twice then reach the second
        // one through the dialog field.
        dialog = new LoginDialog(activity, new LoginCallback() {
            @Override
            public void onLoginSuccess(String data, UserInfo user) {
                got.add(user.getAccount() + "/" + user.getPassword());
            }

            @Override
            public void onQuickGameLogin() {
                got.add("quick");
            }

            @Override
            public void onGoogleLogin() {
                got.add("google");
            }

            @Override
            public void onFacebookLogin() {
                got.add("facebook");
            }
        });
        dialog.show();
        // Runs any main-thread work queued by show before the test touches the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View view(Dialog dialog, String id) {
        // Views are found by resource name, the same way the SDK resolves them.
        return dialog.findViewById(ResUtils.getViewId(id, dialog.getContext()));
    }

    static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        // Idling after the click runs any work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of idling plus a 20 ms sleep, about 5 s. It returns quietly on
        // timeout, so the caller's assertion reports the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void register(Dialog dialog, String account, String pwd) {
        // Switches to the register view, fills it in and submits; the answer arrives later, so
        // callers wait for it.
        click(dialog, "sdk_sds_login_account_register_tv");
        type(dialog, "sdk_sds_reg_account_et", account);
        type(dialog, "sdk_sds_reg_pwd_et", pwd);
        click(dialog, "sdk_sds_reg_btn");
    }

    private String text(String id) {
        return ((EditText) view(dialog, id)).getText().toString();
    }

    private void assertVisibility(int visibility, String... ids) {
        for (String id : ids) {
            assertEquals(id, visibility, view(dialog, id).getVisibility());
        }
    }

    private String string(String name) {
        return activity.getString(ResUtils.getStringId(name, activity));
    }

    private void assertToast(String expected) throws InterruptedException {
        // Waits for the expected text, then asserts, so a timeout fails with both values shown.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private void assertGot(String... expected) throws InterruptedException {
        // Waits until at least as many results as expected have arrived, then compares the whole
        // list, so extra or misordered results fail.
        waitFor(() -> got.size() >= expected.length);
        assertEquals(List.of(expected), got);
    }

    @Test
    public void opensOnLoginViewWithNewestAccount() {
        // Saved in this order, new comes first in the store, so the dialog should prefill new and
        // pwd2.
        AccountStore.save(new UserInfo("old", "pwd1"));
        AccountStore.save(new UserInfo("new", "pwd2"));
        open();
        assertEquals("new", text("sdk_sds_login_account_et"));
        assertEquals("pwd2", text("sdk_sds_login_pwd_et"));
        assertVisibility(View.VISIBLE, "sdk_sds_login_ll", "sdk_sds_login_account_quick_game_fl",
                "sdk_sds_login_account_google_fl", "sdk_sds_login_account_fb_fl");
        assertVisibility(View.GONE, "sdk_sds_reg_ll", "sdk_sds_delete_ll", "sdk_sds_back_rl");
        // The dialog must close neither on back nor on an outside touch.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // With all three flags false, the reopened dialog should hide the three alternative login
        // buttons.
        SdkConfig.getPreferences().edit().putBoolean("quick_game_enabled", false)
                .putBoolean("facebook_enabled", false).putBoolean("google_enabled", false).commit();
        open();
        assertVisibility(View.GONE, "sdk_sds_login_account_quick_game_fl",
                "sdk_sds_login_account_google_fl", "sdk_sds_login_account_fb_fl");
    }

    @Test
    public void accountListPicksAndDeletes() {
        AccountStore.save(new UserInfo("old", "pwd1"));
        AccountStore.save(new UserInfo("new", "pwd2"));
        open();
        click(dialog, "sdk_sds_login_check_show_account_list");
        // Rows follow store order, newest first, so child 1 below is old.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) popup.getContentView()).getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertEquals("old", text("sdk_sds_login_account_et"));
        assertEquals("pwd1", text("sdk_sds_login_pwd_et"));

        click(dialog, "sdk_sds_login_check_show_account_list");
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout list = (LinearLayout) popup.getContentView();
        // Deletes the first row twice. After each click the store holds left entries, and the
        // popup stays open only while rows remain.
        for (int left = 1; left >= 0; left--) {
            list.getChildAt(0).findViewById(ResUtils.getViewId("sdk_sds_account_item_delete_iv", activity)).performClick();
            assertEquals(left, AccountStore.getAccountList().size());
            assertEquals(left > 0, popup.isShowing());
        }
        // With no accounts left, the login fields are expected to be empty.
        assertEquals("", text("sdk_sds_login_account_et"));
        assertEquals("", text("sdk_sds_login_pwd_et"));
    }

    @Test
    public void eyesTogglePasswordVisibility() {
        open();
        int open = ResUtils.getDrawableId("sdk_sds_1_e_open", activity);
        int closeIcon = ResUtils.getDrawableId("sdk_sds_1_e_close_icon", activity);
        // The login and register password fields each get the same toggle check.
        for (String field : new String[]{"login", "reg"}) {
            ImageView eye = (ImageView) view(dialog, "sdk_sds_" + field + "_check_show_pwd_iv");
            EditText pwd = (EditText) view(dialog, "sdk_sds_" + field + "_pwd_et");
            eye.performClick();
            // The first click changes the input type to 145 and the icon to the closed eye; the
            // second restores 129 and the open eye.
            assertEquals(145, pwd.getInputType());
            assertEquals(closeIcon, shadowOf(eye.getDrawable()).getCreatedFromResId());
            eye.performClick();
            assertEquals(129, pwd.getInputType());
            assertEquals(open, shadowOf(eye.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void registerAndDeleteViewsReturnWithBack() {
        open();
        // The register and delete views each replace the login view and show back; the delete view
        // also hides close.
        click(dialog, "sdk_sds_login_account_register_tv");
        assertVisibility(View.VISIBLE, "sdk_sds_reg_ll", "sdk_sds_back_rl");
        assertVisibility(View.GONE, "sdk_sds_login_ll");
        click(dialog, "sdk_sds_back_rl");
        assertVisibility(View.GONE, "sdk_sds_reg_ll", "sdk_sds_back_rl");
        click(dialog, "sdk_sds_login_account_delete_tv");
        assertVisibility(View.VISIBLE, "sdk_sds_delete_ll", "sdk_sds_back_rl");
        assertVisibility(View.GONE, "sdk_sds_login_ll", "sdk_sds_close_rl");
        click(dialog, "sdk_sds_back_rl");
        assertVisibility(View.VISIBLE, "sdk_sds_login_ll", "sdk_sds_close_rl");
        assertVisibility(View.GONE, "sdk_sds_delete_ll");
    }

    @Test
    public void hintHiddenWhileFieldHasFocus() {
        open();
        EditText pwd = (EditText) view(dialog, "sdk_sds_login_pwd_et");
        // Focus clears the hint, and losing focus restores the password prompt string.
        pwd.requestFocus();
        assertEquals("", pwd.getHint().toString());
        view(dialog, "sdk_sds_login_account_et").requestFocus();
        assertEquals(string("sdk_sds_str_1_p_input_pwd"), pwd.getHint().toString());
    }

    @Test
    public void registersThenLogsInAndDropsAnswersAfterClose() throws Exception {
        open();
        register(dialog, "bob", "secret");
        // Registering reports a login with the typed account and password.
        assertGot("bob/secret");
        click(dialog, "sdk_sds_back_rl");
        type(dialog, "sdk_sds_login_account_et", "bob");
        type(dialog, "sdk_sds_login_pwd_et", "secret");
        click(dialog, "sdk_sds_login_account_btn");
        assertGot("bob/secret", "bob/secret");
        // 应答到达前关闭
        type(dialog, "sdk_sds_reg_account_et", "bea");
        // Login, register and Google each start a request before close; none of them should reach
        // the callback afterwards.
        for (String id : new String[]{"sdk_sds_login_account_btn", "sdk_sds_reg_btn", "sdk_sds_login_account_google_iv", "sdk_sds_close_rl"}) {
            view(dialog, id).performClick();
        }
        // One second gives the stub time to answer. Idling then delivers anything posted, and got
        // must still hold only the first two logins.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
    }

    @Test
    public void saveButtonAsksForStoragePermissionsAndRegisters() throws Exception {
        open();
        click(dialog, "sdk_sds_login_account_register_tv");
        type(dialog, "sdk_sds_reg_account_et", "carol");
        type(dialog, "sdk_sds_reg_pwd_et", "secret");
        click(dialog, "sdk_sds_reg_save_btn");
        // Saving first asks for permissions with request code 2, and registration still goes ahead
        // without them.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertGot("carol/secret");
        // After both storage permissions are granted, a second save registers carl.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type(dialog, "sdk_sds_reg_account_et", "carl");
        click(dialog, "sdk_sds_reg_save_btn");
        assertGot("carol/secret", "carl/secret");
    }

    @Test
    public void accountErrorsAreToasted() throws Exception {
        open();
        // An empty account, and then an empty password, each toast the matching input prompt.
        click(dialog, "sdk_sds_login_account_btn");
        assertToast(string("sdk_sds_str_1_p_input_account"));
        type(dialog, "sdk_sds_login_account_et", "dave");
        click(dialog, "sdk_sds_login_account_btn");
        assertToast(string("sdk_sds_str_1_p_input_pwd"));
        register(dialog, "dave", "secret");
        assertGot("dave/secret");
        register(dialog, "dave", "other");
        // Rejections from the stub server are toasted with its message text.
        assertToast("account already exists");
        click(dialog, "sdk_sds_back_rl");
        type(dialog, "sdk_sds_login_pwd_et", "wrong");
        click(dialog, "sdk_sds_login_account_btn");
        assertToast("wrong account or password");
        // With the server stopped, both account login and Google show the network error string,
        // and got keeps only the single registration.
        server.stop();
        click(dialog, "sdk_sds_login_account_btn");
        assertToast(string("sdk_sds_str_1_n_exception_tips"));
        // Reset, so the second wait sees a new toast rather than the previous identical one.
        ShadowToast.reset();
        click(dialog, "sdk_sds_login_account_google_iv");
        assertToast(string("sdk_sds_str_1_n_exception_tips"));
        assertGot("dave/secret");
    }

    @Test
    public void thirdPartyLoginAcceptedByServer() throws Exception {
        open();
        // An accepted Google login only reports onGoogleLogin.
        click(dialog, "sdk_sds_login_account_google_iv");
        assertGot("google");
    }

    @Test
    public void refusedThirdPartyLoginFallsBackToSavedAccount() throws Exception {
        open();
        // A refused Facebook login with no saved Facebook account toasts an error and leaves the
        // login view showing, even when started from the delete view.
        click(dialog, "sdk_sds_login_account_delete_tv");
        click(dialog, "sdk_sds_login_account_fb_iv");
        assertToast(string("sdk_sds_str_1_f_exception_tips"));
        assertVisibility(View.VISIBLE, "sdk_sds_login_ll");

        register(dialog, "erin", "secret");
        AccountStore.save(new UserInfo("erin", "secret"));
        // Once facebook_account names a saved account, a refused Facebook tap falls back to
        // logging in with that account's stored password.
        SdkConfig.getPreferences().edit().putString("facebook_account", "erin").commit();
        assertGot("erin/secret");
        open();
        click(dialog, "sdk_sds_login_account_fb_iv");
        assertGot("erin/secret", "erin/secret");
    }

    @Test
    public void quickGameLogin() {
        open();
        click(dialog, "sdk_sds_login_account_quick_game_iv");
        assertEquals(List.of("quick"), got);
    }

    @Test
    public void agreementTicksOrUnticksAndGoesOnAfterAgree() throws Exception {
        open();
        CheckBox agreeLogin = (CheckBox) view(dialog, "sdk_sds_agree_checkbox_login");
        // Disagreeing with the agreement unticks the box; login then opens a ConfirmDialog instead
        // of showing a toast.
        click(dialog, "sdk_sds_agree_login_tv");
        click(ShadowDialog.getLatestDialog(), "sdk_sds_confirm_disagree_btn");
        assertFalse(agreeLogin.isChecked());
        click(dialog, "sdk_sds_login_account_btn");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Quick game also stops until the agree button of the latest dialog is pressed, which
        // ticks the box and lets it through.
        click(dialog, "sdk_sds_login_account_quick_game_iv");
        assertTrue(got.isEmpty());
        click(ShadowDialog.getLatestDialog(), "sdk_sds_confirm_agree_btn");
        assertTrue(agreeLogin.isChecked());
        assertGot("quick");

        // The register agreement behaves the same way, and pressing register leaves the confirm
        // dialog showing.
        click(dialog, "sdk_sds_agree_reg_tv");
        click(ShadowDialog.getLatestDialog(), "sdk_sds_confirm_disagree_btn");
        assertFalse(((CheckBox) view(dialog, "sdk_sds_agree_checkbox_reg")).isChecked());
        click(dialog, "sdk_sds_reg_btn");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closePostsUserCancel() {
        List<Object> events = new ArrayList<>();
        // The method reference records every posted event; it is unregistered before the
        // assertions so later tests are not affected.
        XBus.Subscriber subscriber = events::add;
        XBus.getInstance().register(subscriber);
        open();
        click(dialog, "sdk_sds_close_rl");
        assertFalse(dialog.isShowing());
        LoginCallback.isOversea = true;
        open();
        click(dialog, "sdk_sds_close_rl");
        XBus.getInstance().unregister(subscriber);
        // The first close posts a LoginEvent. With isOversea set, it posts an OverseaLoginEvent
        // with code 10006 and the message user cancel.
        assertEquals(LoginEvent.class, events.get(0).getClass());
        assertEquals(OverseaLoginEvent.class, events.get(1).getClass());
        assertEquals(10006, ((LoginEvent) events.get(1)).code);
        assertEquals("user cancel.", ((LoginEvent) events.get(1)).msg);
    }

    @Test
    public void noticeOpensAndCloses() {
        open();
        click(dialog, "sdk_sds_login_account_alert_tv");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof ConfirmDialog);
        // The notice has no disagree button.
        assertEquals(View.GONE, view(notice, "sdk_sds_confirm_disagree_btn").getVisibility());
        click(notice, "sdk_sds_confirm_agree_btn");
        // Advancing the main looper by one second lets any delayed dismiss, such as BaseDialog's
        // 200 ms exit fade, complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(notice.isShowing());
    }
}
