/*
 * Robolectric tests walk the login screen's flows: login, register, forgotten password and
 * third-party buttons. Each test builds a fresh LoginActivity, types into EditTexts in the
 * activity or in the dialogs reached through their static mInstance fields, and taps the buttons.
 * Verification codes are read back from the server store's verifycodes table, and results are
 * checked in the store's users table, in DataManager's login state, and in the last tip shown.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.evnodor.kaikeba.dialog.DialogEnterPhone;
import com.evnodor.kaikeba.dialog.DialogFindPass;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.DialogResetPass;
import com.evnodor.kaikeba.utils.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** Log in, register, forgot password and third-party login, from the login screen (LoginActivity). */
public class LoginJobsTest extends AppTest {
    /**
     * This number has no account before the register test creates one.
     */
    private static final String NEW_PHONE = "13912345678";
    /**
     * This number must already have an account, since the forgotten-password test resets its
     * password.
     */
    private static final String OTHER = "13900139000";

    /** A flag that an earlier test may have set. */
    @Before
    public void clearRefreshFlag() {
        // isRefresh is static, so a true value left by one test would otherwise make another
        // test's check pass on its own.
        CouresStudyActivity.isRefresh = false;
    }

    // J8
    @Test
    public void logInRemembersPhoneAndPasswordForTheNextLogin() {
        Activity login = startLogin();
        text(login, R.id.et_tel, STUDENT);
        text(login, R.id.et_pass, STUDENT_PASSWORD);
        View eye = login.findViewById(R.id.rl_hidpwd);
        // The eye toggles masking: one tap shows the password, a second hides it again.
        eye.performClick();
        assertFalse(isPassword(login));
        eye.performClick();
        assertTrue(isPassword(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login1).getVisibility());
        login.findViewById(R.id.tv_login1).performClick();
        waitFor(login::isFinishing);
        DataManager data = DataManager.getInstance(app);
        assertTrue(data.getLoginState());
        // The token saved on the device must equal the one the server stored for this user.
        assertEquals(server.store.find("users", "mobile", STUDENT).get("token"), data.getUser_Token());
        assertTrue(CouresStudyActivity.isRefresh);

        data.setLoginState(false); // logged out as the settings screen does
        // Clearing the user info while the screen comes back with the phone and password filled in
        // shows that the saved credentials survive a logout.
        data.CleanUserInfo();
        Activity again = startLogin();
        assertEquals(STUDENT, ((EditText) again.findViewById(R.id.et_tel)).getText().toString());
        assertEquals(STUDENT_PASSWORD, ((EditText) again.findViewById(R.id.et_pass)).getText().toString());
        again.findViewById(R.id.tv_login1).performClick();
        waitFor(again::isFinishing);
        assertTrue(data.getLoginState());
    }

    @Test
    public void loginRefusesWrongPasswordAndStopsBadInputBeforeAnyRequest() {
        Activity login = startLogin();
        // "12345" fails the phone check, and a 5-character password fails the password check. Both
        // are refused on the device.
        text(login, R.id.et_tel, "12345");
        text(login, R.id.et_pass, STUDENT_PASSWORD);
        login.findViewById(R.id.tv_login1).performClick();
        assertEquals(app.getString(R.string.write_right_mobile_phone), tip());
        text(login, R.id.et_tel, STUDENT);
        text(login, R.id.et_pass, "12345");
        login.findViewById(R.id.tv_login1).performClick();
        assertEquals(app.getString(R.string.hint_input_pass), tip());
        // No progress dialog was ever shown, so neither bad input got as far as a request.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof DialogProgress);

        text(login, R.id.et_pass, "wrong-password");
        login.findViewById(R.id.tv_login1).performClick();
        // The wrong password does reach the server, and its error text is shown as the tip.
        waitFor(() -> "账号或密码错误".equals(tip()));
        assertFalse(login.isFinishing());
        assertFalse(DataManager.getInstance(app).getLoginState());
    }

    @Test
    public void loginAnsweredAfterTheScreenTurnedIsSentAgainFromTheNewScreen() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup();
        text(controller.get(), R.id.et_tel, STUDENT);
        text(controller.get(), R.id.et_pass, STUDENT_PASSWORD);
        controller.get().findViewById(R.id.tv_login1).performClick();
        // The progress dialog is kept before recreate because the new activity has no link to it.
        Dialog progress = DialogProgress.mInstance;
        controller.recreate();
        // The answer arrives after the old screen is gone; the old screen's progress dialog still
        // closes.
        waitFor(() -> !progress.isShowing());
        // Nothing is typed again, so the rebuilt screen must still hold the phone and password
        // when the login is sent a second time.
        controller.get().findViewById(R.id.tv_login1).performClick();
        waitFor(controller.get()::isFinishing);
        assertTrue(DataManager.getInstance(app).getLoginState());
    }

    // J9
    @Test
    public void newPhoneGetsCodeRegistersAndLandsLoggedIn() {
        Activity login = startLogin();
        login.findViewById(R.id.tv_regist).performClick();
        Dialog enter = DialogEnterPhone.mInstance;
        text(enter, R.id.et_tel, NEW_PHONE);
        // tv_ic asks the server for a code, and the code is then read straight from the server
        // store rather than from a message.
        enter.findViewById(R.id.tv_ic).performClick();
        waitFor(() -> app.getString(R.string.send_success).equals(tip()));
        String code = code(NEW_PHONE);
        enter.findViewById(R.id.title_add).performClick();

        Dialog regist = DialogFindPass.mInstance;
        // Tapping next closes the phone dialog and passes the number on to the register dialog.
        assertFalse(enter.isShowing());
        assertEquals(NEW_PHONE, ((EditText) regist.findViewById(R.id.et_tel)).getText().toString());
        regist.findViewById(R.id.tv_agreement).performClick();
        Activity agreement = Robolectric.buildActivity(H5AgreementActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/agrement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        text(regist, R.id.et_ic, code);
        text(regist, R.id.et_pass_one, "newpass1");
        text(regist, R.id.et_pass_two, "newpass1");
        regist.findViewById(R.id.tv_update_pass).performClick();
        waitFor(login::isFinishing);

        Map<String, Object> user = server.store.find("users", "mobile", NEW_PHONE);
        assertEquals("newpass1", user.get("password"));
        DataManager data = DataManager.getInstance(app);
        assertTrue(data.getLoginState());
        assertEquals(user.get("token"), data.getUser_Token());
        assertTrue(CouresStudyActivity.isRefresh);
    }

    @Test
    public void registerRefusesBadPasswordsAWrongCodeAndATakenPhone() {
        Activity login = startLogin();
        text(login, R.id.et_tel, STUDENT);
        Dialog regist = codeDialog(login, R.id.tv_regist);
        // A sure-to-be-wrong code: the real one plus 1, wrapped at one million and padded to 6
        // digits. "012345" becomes "012346", and "999999" becomes "000000".
        text(regist, R.id.et_ic, String.format("%06d", (Integer.parseInt(code(STUDENT)) + 1) % 1000000));
        text(regist, R.id.et_pass_one, "12345");
        text(regist, R.id.et_pass_two, "12345");
        regist.findViewById(R.id.tv_update_pass).performClick();
        // Both passwords are "12345", so the length check fires first; only once one is valid does
        // the mismatch tip appear.
        assertEquals(app.getString(R.string.hint_input_pass), tip());
        text(regist, R.id.et_pass_one, "newpass1");
        regist.findViewById(R.id.tv_update_pass).performClick();
        assertEquals(app.getString(R.string.write_right_pass), tip());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof DialogProgress);
        text(regist, R.id.et_pass_two, "newpass1");
        regist.findViewById(R.id.tv_update_pass).performClick();
        // With valid passwords, the wrong code is refused by the server.
        waitFor(() -> "验证失败".equals(tip()));
        text(regist, R.id.et_ic, code(STUDENT));
        regist.findViewById(R.id.tv_update_pass).performClick();
        // The right code then passes, but the phone already has an account.
        waitFor(() -> "账号已存在".equals(tip()));
        assertFalse(login.isFinishing());
        // Every refusal left the existing user's password untouched.
        assertEquals(STUDENT_PASSWORD, server.store.find("users", "mobile", STUDENT).get("password"));
        assertFalse(DataManager.getInstance(app).getLoginState());
    }

    // J10
    @Test
    public void forgotPasswordSetsANewPasswordThatLogsIn() {
        Activity login = startLogin();
        text(login, R.id.et_tel, STUDENT);
        Dialog find = codeDialog(login, R.id.tv_find_pass);
        text(find, R.id.et_ic, code(STUDENT));
        text(find, R.id.et_pass_one, "changed9");
        text(find, R.id.et_pass_two, "changed9");
        find.findViewById(R.id.tv_update_pass).performClick();
        waitFor(() -> !find.isShowing());
        // The dialog closes after a successful reset; the tip and the stored password are checked
        // after that.
        assertEquals(app.getString(R.string.reset_success), tip());
        assertEquals("changed9", server.store.find("users", "mobile", STUDENT).get("password"));

        text(login, R.id.et_pass, "changed9");
        login.findViewById(R.id.tv_login1).performClick();
        waitFor(login::isFinishing);
        assertTrue(DataManager.getInstance(app).getLoginState());

        // Another number typed into the dialog gets its code and is the one whose password is reset.
        Activity again = startLogin();
        // The screen's number is only the starting value; a different number typed into the dialog
        // before the code is requested is the one that counts.
        text(again, R.id.et_tel, STUDENT);
        again.findViewById(R.id.tv_find_pass).performClick();
        DialogEnterPhone.mInstance.findViewById(R.id.title_add).performClick();
        Dialog other = DialogFindPass.mInstance;
        text(other, R.id.et_tel, OTHER);
        other.findViewById(R.id.tv_ic).performClick();
        // The wait is on the code record for the other number, which is there only once the
        // request for that number has gone through.
        waitFor(() -> server.store.find("verifycodes", "phone", OTHER) != null);
        text(other, R.id.et_ic, code(OTHER));
        text(other, R.id.et_pass_one, "other99");
        text(other, R.id.et_pass_two, "other99");
        other.findViewById(R.id.tv_update_pass).performClick();
        waitFor(() -> !other.isShowing());
        assertEquals("other99", server.store.find("users", "mobile", OTHER).get("password"));
        // The first student's password stays as set earlier in this test.
        assertEquals("changed9", server.store.find("users", "mobile", STUDENT).get("password"));
    }

    @Test
    public void resetPassDialogChecksBothEntriesThenResetsAndClosesTheFindDialog() {
        Activity login = startLogin();
        text(login, R.id.et_tel, STUDENT);
        Dialog find = codeDialog(login, R.id.tv_find_pass);
        text(find, R.id.et_ic, code(STUDENT));
        // With the code entered, next opens DialogResetPass instead of resetting in place.
        find.findViewById(R.id.title_add).performClick();
        waitFor(() -> DialogResetPass.mInstance != null);
        Dialog reset = DialogResetPass.mInstance;
        text(reset, R.id.et_pass_one, "abcdef");
        text(reset, R.id.et_pass_two, "abcdeg");
        // The two entries differ by one letter and are refused on the device.
        reset.findViewById(R.id.title_add).performClick();
        assertEquals(app.getString(R.string.write_right_pass), tip());
        text(reset, R.id.et_pass_two, "abcdef");
        reset.findViewById(R.id.title_add).performClick();
        waitFor(() -> !reset.isShowing());
        // A successful reset closes both dialogs: the reset dialog and the find dialog under it.
        assertFalse(find.isShowing());
        assertEquals("abcdef", server.store.find("users", "mobile", STUDENT).get("password"));
    }

    // J11
    @Test
    public void thirdPartyButtonsRunThroughTheSignInStandIn() {
        Activity login = startLogin();
        for (int id : new int[]{R.id.rl_wx_login, R.id.rl_qq_login, R.id.rl_wb_login}) {
            login.findViewById(id).performClick();
        }
        // Idling the main looper runs whatever each click posted before the log is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three buttons writes exactly one entry under this log tag, and none of them
        // logs anyone in.
        assertEquals(3, ShadowLog.getLogsForTag("UMShareAPI").size());
        assertFalse(login.isFinishing());
        assertFalse(DataManager.getInstance(app).getLoginState());
    }

    private Activity startLogin() {
        // Each call builds a new LoginActivity and brings it to resumed, so it reads whatever
        // credentials DataManager holds at that moment.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    /** From the login screen's link through "next" to DialogFindPass, which then sends a code. */
    private Dialog codeDialog(Activity login, int link) {
        // The screen's link opens DialogEnterPhone; its next button passes the number on to
        // DialogFindPass.
        login.findViewById(link).performClick();
        DialogEnterPhone.mInstance.findViewById(R.id.title_add).performClick();
        Dialog dialog = DialogFindPass.mInstance;
        dialog.findViewById(R.id.tv_ic).performClick();
        // The dialog is returned only after the send-success tip, so the code record exists when a
        // test reads it.
        waitFor(() -> app.getString(R.string.send_success).equals(tip()));
        return dialog;
    }

    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void text(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    private static boolean isPassword(Activity a) {
        // The field counts as masked only while its transformation method is a
        // PasswordTransformationMethod.
        return ((EditText) a.findViewById(R.id.et_pass)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    /** The text of the app's tip toast shown last. */

    private String code(String phone) {
        Map<String, Object> r = server.store.find("verifycodes", "phone", phone);
        // A phone for which no code was ever requested fails here instead of returning null.
        assertNotNull(r);
        return (String) r.get("code");
    }
}
