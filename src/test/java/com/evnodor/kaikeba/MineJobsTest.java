/*
 * Robolectric tests for each screen the Mine tab opens: the large avatar, profile editing and its
 * editors, avatar capture and crop, phone and password changes, messages, collections, the
 * check-in calendar, and settings. Every test logs in first, then acts through the UI and checks
 * both what the screens show and the rows in the server store, so a change is proved on both ends.
 * Shared helpers do the setup for them. They open the Mine tab only after the user data is cached,
 * rebuild an activity from the Intent a click started, pick labels in list dialogs, read TextViews
 * and type verify codes taken from the store. A raw login call shows which credentials the server
 * now accepts.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnodor.kaikeba.dialog.DialogBigHeader;
import com.evnodor.kaikeba.dialog.DialogChangePass;
import com.evnodor.kaikeba.dialog.DialogCollected;
import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.dialog.DialogEnterNewPhone;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.DialogSetting;
import com.evnodor.kaikeba.dialog.DialogUserInfo;
import com.evnodor.kaikeba.fragment.main.MyUserFragment;
import com.evnodor.kaikeba.library.PullToRefreshScrollView;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.view.SwipeMenuView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.Store;

/** The screens the Mine tab (MyUserFragment) opens: J13–J21. */
public class MineJobsTest extends AppTest {

    /** The main screen with the Mine tab chosen, once it shows the server's data for the logged-in student. */
    private View mineTab() {
        // Every fragment is scanned with no early exit, so if several are MyUserFragment the last
        // one's view is used. Waiting for the extra user info means the tab already shows the
        // server's data when it is returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_My_Course).performClick();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyUserFragment) tab = f.getView();
        }
        assertNotNull(tab);
        waitFor(() -> CacheData.getInstance().getUserMoreInfo() != null);
        return tab;
    }

    /** The activity the last click started, built from that Intent as the system would. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Consumes the queued Intent and checks its target class. The shadow only records the
        // start, so the test builds the activity itself with that very Intent, which carries its
        // extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The profile page, opened from the Mine tab. */
    private static UserInfoActivity profile(View tab) {
        // The tab's context is the hosting MainActivity, so the next started Intent is read from
        // that activity.
        tab.findViewById(R.id.tv_user_info).performClick();
        return started((Activity) tab.getContext(), UserInfoActivity.class);
    }

    /** Picks a label in the DialogChooes list shown last. */
    private static void pick(String label) {
        // Expects the dialog shown last to be an AlertDialog with a list. Every item equal to the
        // label is clicked, and the loop does not stop at the first match; a label that appears
        // nowhere clicks nothing and fails nothing.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
    }

    /** The text of a TextView in an Activity, Dialog or View. */
    private static String text(Object viewHolder, int id) {
        // Looks the id up in an Activity or a Dialog; any other holder is cast to View. The found
        // view must be a TextView, or the cast fails.
        View v = viewHolder instanceof Activity ? ((Activity) viewHolder).findViewById(id) : viewHolder instanceof Dialog
                ? ((Dialog) viewHolder).findViewById(id) : ((View) viewHolder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Asks for a verify code with the dialog's tv_ic and types the code the server made. */
    private void typeCode(Dialog dialog, String phone) {
        // tv_ic asks the server for a code. The store's verifycodes row for that phone appears
        // only when the request lands, so the code is copied into et_ic after the wait.
        dialog.findViewById(R.id.tv_ic).performClick();
        waitFor(() -> server.store.find("verifycodes", "phone", phone) != null);
        ((EditText) dialog.findViewById(R.id.et_ic)).setText((String) server.store.find("verifycodes", "phone", phone).get("code"));
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The error code the server answers a login with (0: logged in). */
    private Object loginError(String phone, String password) {
        // The JSON body is built by string concatenation, so the phone and password must not
        // contain quotes or backslashes. The returned error_code is compared as a Long: 0L means
        // logged in, and any other value means the server refused.
        return call("POST", "/v2/users/login", "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}",
                null).get("error_code");
    }

    /** The collection rows (SwipeMenuView) the list shows now. */
    private static List<View> rows(View v, List<View> out) {
        // Depth-first walk that collects each SwipeMenuView and does not look inside it. Only rows
        // currently attached as children are found, so the count follows what the list has laid
        // out. Callers pass a fresh list each time.
        if (v instanceof SwipeMenuView) out.add(v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Whether the calendar page shown now marks today's cell. */
    private static boolean todayMarked(MonthPager pager) {
        // The adapter reuses a small set of Calendar pages, and the current item modulo their
        // count picks the one on screen. With three pages and item 1000, 1000 % 3 = 1 selects the
        // second page.
        CalendarViewAdapter adapter = (CalendarViewAdapter) pager.getAdapter();
        Calendar page = adapter.getPagers().get(pager.getCurrentItem() % adapter.getPagers().size());
        for (int i = 0; i < page.getChildCount(); i++) {
            View day = page.getChildAt(i);
            // A cell counts as today's when its day label equals today's day of month and its
            // v_mark is visible.
            if (text(day, R.id.tv_day).equals(String.valueOf(LocalDate.now().getDayOfMonth()))
                    && day.findViewById(R.id.v_mark).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    /** What the push stand-in logged last: the push switch the app asked for. */
    private static String lastPushLog() {
        // Returns the newest message logged under the PushAgent tag, or null if none was logged.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PushAgent");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** The settings page opened from the Mine tab (the version check's update notice may show over it). */
    private static DialogSetting settings(View tab) {
        // DialogSetting keeps the shown instance in its static mInstance, so the dialog is read
        // from there rather than from ShadowDialog, because an update notice may have opened on
        // top of it.
        tab.findViewById(R.id.tv_setting).performClick();
        assertTrue(DialogSetting.mInstance.isShowing());
        return DialogSetting.mInstance;
    }

    @Test // J13
    public void bigAvatarShowsTheServersPicture() {
        login();
        // The avatar preview loads its picture from the server, so the drawable is checked only
        // after waiting.
        mineTab().findViewById(R.id.img_header).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big instanceof DialogBigHeader && big.isShowing());
        ImageView image = big.findViewById(R.id.img_header);
        waitFor(() -> image.getDrawable() != null);
        // A tap on the big picture closes the dialog.
        image.performClick();
        assertFalse(big.isShowing());
    }

    @Test // J14
    public void profileEditsAreKeptByTheServer() {
        login();
        UserInfoActivity profile = profile(mineTab());
        // Before any edit, the page shows the real name and the identity the server holds for this
        // student.
        assertEquals("王小开", text(profile, R.id.tv_username));
        assertEquals("已经工作", text(profile, R.id.tv_shenfen));
        profile.findViewById(R.id.ll_nickname).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_name)).setText("开开");
        // title_add confirms the nickname editor.
        edit.findViewById(R.id.title_add).performClick();
        profile.findViewById(R.id.ll_sex).performClick();
        pick("女");
        profile.findViewById(R.id.ll_shenfen).performClick();
        pick("学生");
        profile.findViewById(R.id.ll_target).performClick();
        pick("提升技能");
        shadowOf(Looper.getMainLooper()).idle(); // the picks reach the page through its Handler
        // Going back sends the edits to the server, and the page finishes once the save is done.
        profile.onBackPressed();
        waitFor(profile::isFinishing);

        Map<String, Object> user = server.store.find("users", "mobile", STUDENT);
        assertEquals("开开", user.get("nickname"));
        // The test expects 女 stored as sex 1 and 学生 as idtype 0. The real name is untouched by
        // these edits.
        assertEquals(1L, user.get("sex"));
        assertEquals(0L, user.get("idtype"));
        assertEquals("提升技能", user.get("target"));
        assertEquals("王小开", user.get("truename"));
        // After a restart the Mine tab fetches the profile again, and the page shows the edits.
        CacheData.getInstance().setUserInfo(null);
        CacheData.getInstance().setUserMoreInfo(null);
        View tab = mineTab();
        assertEquals("开开", text(tab, R.id.tv_name));
        profile = profile(tab);
        assertEquals("女", text(profile, R.id.tv_sex));
        assertEquals("学生", text(profile, R.id.tv_shenfen));
        assertEquals("提升技能", text(profile, R.id.tv_target));
    }

    @Test // J15
    public void newAvatarIsUploadedAndShown() throws Exception {
        login();
        UserInfoActivity profile = profile(mineTab());
        ImageView header = profile.findViewById(R.id.img_header);
        waitFor(() -> header.getDrawable() != null);
        // Clearing the drawable makes the final wait prove that the uploaded avatar was drawn, not
        // the one loaded at the start.
        header.setImageDrawable(null);
        profile.findViewById(R.id.rl_change_heard).performClick();
        // tv_camera in the chooser dialog starts the camera for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera app writes its photo where the page asked (a file the app's FileProvider names).
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The photo is written under external storage at kaikeba/image, using the Uri's last path
        // segment as its name. A 300 by 200 PNG is enough for the crop screen to open.
        File photo = new File(Environment.getExternalStorageDirectory(), "kaikeba/image/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the camera result makes the profile start the crop screen, which the test
        // builds from that Intent.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        HeadEditorActivity editor = Robolectric.buildActivity(HeadEditorActivity.class, crop.intent).setup().get();
        // tv_ok sets RESULT_OK and a result Intent, which is handed back to the profile to start
        // the upload.
        editor.findViewById(R.id.tv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // The save counts as finished once the server row has an avatar and DialogProgress has
        // cleared its static instance.
        waitFor(() -> server.store.find("users", "mobile", STUDENT).get("avatar") != null
                && DialogProgress.mInstance == null);
        String avatar = (String) server.store.find("users", "mobile", STUDENT).get("avatar");
        assertTrue(avatar.startsWith(server.url() + "/static/upload/avatar_"));
        assertEquals(1, server.store.list("uploads").size());
        // The new URL is also stored locally as the big avatar, and a success tip is shown.
        assertEquals(avatar, DataManager.getInstance(app).getUser_Big_Avatar());
        assertEquals(app.getString(R.string.update_succes), tip());
        waitFor(() -> header.getDrawable() != null);
    }

    @Test // J16
    public void changedPhoneNumberLogsIn() {
        login();
        UserInfoActivity profile = profile(mineTab());
        profile.findViewById(R.id.ll_phone).performClick();
        Dialog old = ShadowDialog.getLatestDialog();
        // The old-number dialog opens with the student's current phone already filled in.
        assertEquals(STUDENT, ((EditText) old.findViewById(R.id.et_tel)).getText().toString());
        typeCode(old, STUDENT);
        String code = text(old, R.id.et_ic);
        // Builds a wrong code by adding one modulo a million and padding to six digits: "123456"
        // becomes "123457" and "999999" becomes "000000", so it never equals the real code.
        type(old, R.id.et_ic, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        old.findViewById(R.id.tv_update_pass).performClick();
        // A refused code keeps the dialog open and does not move on to the new-number step.
        waitFor(() -> "验证失败".equals(tip()));
        assertTrue(old.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogEnterNewPhone);
        type(old, R.id.et_ic, code);
        old.findViewById(R.id.tv_update_pass).performClick();
        // With the right code, the dialog for the new number is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogEnterNewPhone);
        Dialog next = ShadowDialog.getLatestDialog();
        ((EditText) next.findViewById(R.id.et_tel)).setText("13700137000");
        typeCode(next, "13700137000");
        next.findViewById(R.id.tv_update_pass).performClick();
        waitFor(() -> !next.isShowing());
        // Once the new number is confirmed, the profile shows it, and the server accepts the new
        // number and rejects the old one with the same password.
        assertEquals("13700137000", text(profile, R.id.tv_phone));
        assertEquals(0L, loginError("13700137000", STUDENT_PASSWORD));
        assertEquals(51005L, loginError(STUDENT, STUDENT_PASSWORD));
    }

    @Test // J17
    public void changedPasswordReplacesTheOldOne() {
        login();
        mineTab().findViewById(R.id.tv_change_pass).performClick();
        Dialog pass = ShadowDialog.getLatestDialog();
        type(pass, R.id.et_old_pass, STUDENT_PASSWORD);
        type(pass, R.id.et_new_pass, "newpass99");
        type(pass, R.id.et_new_pass_two, "newpass99");
        pass.findViewById(R.id.title_add).performClick();
        // The dialog closes only after the server confirms the change.
        waitFor(() -> !pass.isShowing());
        assertEquals(app.getString(R.string.change_succes), tip());
        // The old password is now refused, and the new one logs in.
        assertEquals(51006L, loginError(STUDENT, STUDENT_PASSWORD));
        assertEquals(0L, loginError(STUDENT, "newpass99"));
    }

    @Test // J18
    public void messagesAreListedReadAndDeleted() {
        login();
        View tab = mineTab();
        tab.findViewById(R.id.tv_messege).performClick();
        MessegeActivity messages = started((Activity) tab.getContext(), MessegeActivity.class);
        ListView list = messages.findViewById(R.id.list);
        // Opening the list makes the server mark every message read, so no row with reading 0 is
        // left.
        waitFor(() -> list.getAdapter() != null && server.store.all("messages", "reading", 0L).isEmpty());
        assertEquals(6, list.getCount());
        // The last (oldest) message shows above the footer.
        View last = list.getAdapter().getView(5, null, list);
        assertEquals("欢迎加入开课吧！点击了解产品经理就业班。", text(last, R.id.tv_messege));
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_nomore).getVisibility());
        // Swipe the newest one away: its menu item 删除.
        waitFor(() -> list.getChildCount() > 0);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> list.getCount() == 5);
        assertNull(server.store.find("messages", "id", 6L));
        // title_add asks to clear everything, and tv_right in the confirm dialog agrees. The empty
        // view then shows, and no message rows for uid 1 remain.
        messages.findViewById(R.id.title_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.ll_no_msg).getVisibility());
        assertTrue(server.store.all("messages", "uid", 1L).isEmpty());
    }

    @Test // J18: a tap opens the screen the message's url names
    public void messageTapsRouteByUrl() {
        login();
        // Built directly, with no Intent: the list loads from the logged-in state alone.
        MessegeActivity messages = Robolectric.buildActivity(MessegeActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Item i opens targets[i], following each message's url. Each click's Intent is consumed
        // before the next click.
        Class<?>[] targets = {CouresActivity.class, H5ConsultActivity.class, CouresActivity.class, H5WZActivity.class,
                CouresStudyActivity.class, H5CouresInfoActivity.class};
        for (int i = 0; i < targets.length; i++) {
            list.performItemClick(null, i, i);
            assertEquals(targets[i].getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        }
        // Once logged out, the same study item at position 4 sends the student to log in instead.
        DataManager.getInstance(app).setLoginState(false);
        list.performItemClick(null, 4, 4);
        assertEquals(LoginActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // J19
    public void uncollectedItemIsGone() {
        login();
        View tab = mineTab();
        tab.findViewById(R.id.tv_collect).performClick();
        CollectedSwipeDeleteActivity collected = started((Activity) tab.getContext(), CollectedSwipeDeleteActivity.class);
        View list = collected.findViewById(R.id.list1);
        waitFor(() -> rows(list, new ArrayList<>()).size() == 3);
        List<View> rows = rows(list, new ArrayList<>());
        assertEquals("产品经理如何写好需求文档", text(rows.get(0), R.id.tv_title));
        // Deleting the second row removes collection 21 on the server and leaves two rows on both
        // ends.
        rows.get(1).findViewById(R.id.rl_delete).performClick();
        waitFor(() -> rows(list, new ArrayList<>()).size() == 2);
        assertEquals(2, server.store.all("collections", "uid", 1L).size());
        assertNull(server.store.find("collections", "id", 21L));
        // A tap on a row's content opens the article page, and the url extra ends with the article
        // path.
        rows(list, new ArrayList<>()).get(0).findViewById(R.id.ll_content).performClick();
        Intent page = shadowOf(collected).getNextStartedActivity();
        assertEquals(H5WZActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/h5/article/1"));
    }

    @Test // J19: two quick un-collects take their own rows; a refresh the server fails ends, so a second pull loads
    public void quickUncollectsAndAFailedRefresh() {
        login();
        View tab = mineTab();
        tab.findViewById(R.id.tv_collect).performClick();
        CollectedSwipeDeleteActivity collected = started((Activity) tab.getContext(), CollectedSwipeDeleteActivity.class);
        LRecyclerView list = collected.findViewById(R.id.list1);
        waitFor(() -> rows(list, new ArrayList<>()).size() == 3);
        List<View> rows = rows(list, new ArrayList<>());
        // Both rows come from the same snapshot, taken before any delete. Each click must still
        // remove its own record, leaving only the third collection.
        rows.get(0).findViewById(R.id.rl_delete).performClick();
        rows.get(1).findViewById(R.id.rl_delete).performClick();
        waitFor(() -> server.store.all("collections", "uid", 1L).size() == 1 && rows(list, new ArrayList<>()).size() == 1);
        assertEquals("公开课：从0到1做一款产品", text(rows(list, new ArrayList<>()).get(0), R.id.tv_title));

        // a record of a kind the server cannot show: it answers 500
        Map<String, Object> unreadable = Store.obj("uid", 1L, "id", 99L, "flag", 9L);
        // With this row present, the server refuses the list, and the failed refresh shows the
        // no_net tip.
        server.store.list("collections").add(unreadable);
        list.forceToRefresh();
        waitFor(() -> app.getString(R.string.no_net).equals(tip()));
        server.store.list("collections").remove(unreadable);
        // The second refresh loading normally proves the failed one ended its refreshing state.
        list.forceToRefresh();
        waitFor(() -> rows(list, new ArrayList<>()).size() == 1);
    }

    @Test // J20
    public void checkInMarksTodayOnce() {
        login();
        View tab = mineTab();
        tab.findViewById(R.id.tv_qiandao).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        MonthPager pager = sign.findViewById(R.id.calendar_view);
        // Opening the dialog signs today. The count shows 1 and today's cell is marked, and the
        // store then holds two signs for uid 1.
        waitFor(() -> "1".equals(text(sign, R.id.tv_day_num)) && todayMarked(pager));
        assertEquals(2, server.store.all("signs", "uid", 1L).size());
        String month = String.valueOf(LocalDate.now().getMonthValue());
        // iv_pre moves to last month. back_today_button posts its move, so the looper must run
        // before the label is read.
        sign.findViewById(R.id.iv_pre).performClick();
        assertEquals(String.valueOf(LocalDate.now().minusMonths(1).getMonthValue()), text(sign, R.id.show_month_view));
        sign.findViewById(R.id.back_today_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(month, text(sign, R.id.show_month_view));
        sign.findViewById(R.id.scroll_switch).performClick();
        // scroll_switch turns the calendar to week view. After theme_switch, today's mark must
        // still show.
        assertEquals(CalendarAttr.CalendayType.WEEK, ((CalendarViewAdapter) pager.getAdapter()).getCalendarType());
        sign.findViewById(R.id.theme_switch).performClick();
        assertTrue(todayMarked(pager));
        // A second visit finds today signed and signs no more.
        sign.findViewById(R.id.title_back).performClick();
        tab.findViewById(R.id.tv_qiandao).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        waitFor(() -> "1".equals(text(again, R.id.tv_day_num)));
        assertEquals(2, server.store.all("signs", "uid", 1L).size());
    }

    @Test // J21
    public void settingsClearTheCacheAndLogOut() throws Exception {
        login();
        // Puts 300 * 1024 bytes in the cache folder; the settings page is expected to show them as
        // "300KB".
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "old.bin"))) {
            out.write(new byte[300 * 1024]);
        }
        View tab = mineTab();
        DialogSetting setting = settings(tab);
        assertEquals("300KB", text(setting, R.id.tv_cache));
        setting.findViewById(R.id.ll_clean_cache).performClick();
        // The clear asks first, and tv_right confirms it.
        DialogCustomAlert.mInstance.findViewById(R.id.tv_right).performClick();
        assertEquals("0KB", text(setting, R.id.tv_cache));

        // Each toggle of cb_msg is stored in DataManager and passed on to the push agent, whose
        // log line the test reads.
        setting.findViewById(R.id.cb_msg).performClick();
        assertFalse(DataManager.getInstance(app).isPush());
        assertEquals("push disabled", lastPushLog());
        setting.findViewById(R.id.cb_msg).performClick();
        assertEquals("push enabled", lastPushLog());
        setting.findViewById(R.id.cb_play_vido_tip).performClick();
        // Turning off the play tip asks for confirmation first.
        DialogCustomAlert_Title.mInstance.findViewById(R.id.tv_right).performClick();
        assertFalse(DataManager.getInstance(app).isPlayTip());

        setting.findViewById(R.id.tv_logout).performClick();
        // After the confirm, settings closes, the Mine tab goes back to its logged-out look, and
        // the server drops the token.
        DialogCustomAlert.mInstance.findViewById(R.id.tv_right).performClick();
        assertFalse(setting.isShowing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_user_entries).getVisibility());
        waitFor(() -> server.store.find("users", "mobile", STUDENT).get("token") == null);
    }

    @Test // J21: feedback, about and the hotline
    public void settingsSendFeedbackAndShowAboutAndCall() {
        login();
        View tab = mineTab();
        Activity main = (Activity) tab.getContext();
        DialogSetting setting = settings(tab);
        setting.findViewById(R.id.ll_feed_back).performClick();
        IdeaBackActivity idea = started(main, IdeaBackActivity.class);
        // An empty submit is refused with a tip and sends nothing.
        idea.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您的意见或建议", tip());
        ((EditText) idea.findViewById(R.id.et_content)).setText("视频能倍速播放吗");
        ((EditText) idea.findViewById(R.id.et_contact)).setText("qq 10001");
        idea.findViewById(R.id.tv_submit).performClick();
        waitFor(idea::isFinishing);
        assertEquals("提交成功，感谢您的反馈", tip());
        // The first feedback row holds the typed content and the student's uid.
        Map<String, Object> sent = server.store.list("feedback").get(0);
        assertEquals("视频能倍速播放吗", sent.get("content"));
        assertEquals(1L, sent.get("uid"));

        setting.findViewById(R.id.ll_about_we).performClick();
        WebView about = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("file:///android_asset/about.html", shadowOf(about).getLastLoadedUrl());

        setting.findViewById(R.id.ll_call_sever).performClick();
        // The hotline asks first, then starts ACTION_DIAL with the tel: Uri, so nothing is called
        // until the user dials.
        DialogCustomAlert.mInstance.findViewById(R.id.tv_right).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-12345678", dial.getDataString());
    }

    @Test // J21: version check, update notice and download from the server
    public void versionCheckDownloadsTheUpdate() throws Exception {
        login();
        DialogSetting setting = settings(mineTab());
        // Opening settings checks the version. When the server offers a newer one, the notice
        // opens and the red dot shows.
        waitFor(() -> DialogCustomAlert_Title.mInstance != null && setting.findViewById(R.id.v_red).getVisibility() == View.VISIBLE);
        DialogCustomAlert_Title notice = DialogCustomAlert_Title.mInstance;
        assertEquals("发现新版本", text(notice, R.id.title));
        TextView update = notice.findViewById(R.id.tv_right);
        // A save folder that cannot be made fails the download, and the button offers it again.
        String folder = MyApplication.downLoadUrl;
        // The static download folder is pointed at a nested path that does not exist, so this
        // download fails. The folder is put back before the retry.
        MyApplication.downLoadUrl = new File(folder, "gone/apk").getPath();
        update.performClick();
        waitFor(() -> "重新下载".equals(update.getText().toString()));
        MyApplication.downLoadUrl = folder;
        update.performClick();
        waitFor(() -> "立即安装".equals(update.getText().toString()));
        HttpURLConnection served = (HttpURLConnection) new URL(server.url() + "/static/kaikeba.apk").openConnection();
        // The saved file's length must equal the Content-Length the server sends for the same
        // package.
        assertEquals(served.getContentLengthLong(), new File(MyApplication.downLoadUrl, "kaikeba.apk").length());
        // The stand-in's bytes are no package signed like this app: the install check refuses them.
        update.performClick();
        // The install check refuses the downloaded bytes, shows the apk_bad tip and offers the
        // download again.
        assertEquals(app.getString(R.string.apk_bad), tip());
        assertEquals("重新下载", update.getText().toString());
        // Without a newer release, a manual check says so.
        server.store.data.remove("version");
        setting.findViewById(R.id.ll_verson).performClick();
        waitFor(() -> setting.findViewById(R.id.v_red).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.new_verson), tip());
    }

    @Test // J17: what stops a password change
    public void passwordChangeRefusals() {
        login();
        DialogChangePass pass = DialogChangePass.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The old password "123" is refused on the phone with write_right_old_pass, before any
        // request.
        type(pass, R.id.et_old_pass, "123");
        pass.findViewById(R.id.title_add).performClick();
        assertEquals(app.getString(R.string.write_right_old_pass), tip());
        type(pass, R.id.et_old_pass, "wrongpass");
        type(pass, R.id.et_new_pass, "newpass99");
        // New passwords that differ are refused with write_right_new_pass_two, also before any
        // request.
        type(pass, R.id.et_new_pass_two, "newpass98");
        pass.findViewById(R.id.title_add).performClick();
        assertEquals(app.getString(R.string.write_right_new_pass_two), tip());
        type(pass, R.id.et_new_pass_two, "newpass99");
        pass.findViewById(R.id.title_add).performClick();
        // The wrong old password reaches the server. title_add is enabled again when the answer is
        // back, so the tip can be checked after waiting for that.
        waitFor(() -> pass.findViewById(R.id.title_add).isEnabled());
        assertEquals(app.getString(R.string.change_fail), tip());
        assertTrue(pass.isShowing());
        // The dialog stays open, and the unchanged password still logs in.
        assertEquals(0L, loginError(STUDENT, STUDENT_PASSWORD));
    }

    @Test // J14, J16: what the profile's editors refuse
    public void profileEditorsRefuseBadInput() {
        login();
        UserInfoActivity profile = profile(mineTab());
        profile.findViewById(R.id.ll_email).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        // "xiaokai@" is refused with a format tip, and the editor stays open.
        type(email, R.id.et_name, "xiaokai@");
        email.findViewById(R.id.title_add).performClick();
        assertEquals("你输入的格式有误", tip());
        assertTrue(email.isShowing());
        email.findViewById(R.id.title_back).performClick();
        profile.findViewById(R.id.ll_birthday_num).performClick();
        Dialog id = ShadowDialog.getLatestDialog();
        // The first ID number is refused and the editor stays open. The second, ending in X, is
        // accepted and shown on the page.
        type(id, R.id.et_name, "110101199003071234");
        id.findViewById(R.id.title_add).performClick();
        assertTrue(id.isShowing());
        type(id, R.id.et_name, "11010519491231002X");
        id.findViewById(R.id.title_add).performClick();
        assertEquals("11010519491231002X", text(profile, R.id.tv_birthday_num));
        // Opened again, the editor shows that number, its X included.
        profile.findViewById(R.id.ll_birthday_num).performClick();
        assertEquals("11010519491231002X", text(ShadowDialog.getLatestDialog(), R.id.et_name));
        ShadowDialog.getLatestDialog().findViewById(R.id.title_back).performClick();
        // A wrong code for the new number changes nothing.
        DialogEnterNewPhone next = DialogEnterNewPhone.show(profile, profile, "000000", STUDENT);
        type(next, R.id.et_tel, "13700137000");
        type(next, R.id.et_ic, "999999");
        next.findViewById(R.id.tv_update_pass).performClick();
        waitFor(() -> "验证失败".equals(tip()));
        // After the verify failure, the server row keeps the student's phone.
        assertEquals(STUDENT, server.store.find("users", "id", 1L).get("mobile"));
    }

    @Test // J14: 保存 checks the sign-up details, then the server keeps them (and the rest of the profile) and the page closes
    public void saveButtonChecksAndSavesTheSignUpDetails() {
        login();
        UserInfoActivity profile = profile(mineTab());
        ((EditText) profile.findViewById(R.id.et_name)).setText("王");
        ((EditText) profile.findViewById(R.id.et_qq)).setText("123456");
        profile.findViewById(R.id.title_add).performClick();
        assertEquals(app.getString(R.string.write_right_name), tip());
        assertFalse(profile.isFinishing());
        ((EditText) profile.findViewById(R.id.et_name)).setText("王大开");
        ((EditText) profile.findViewById(R.id.et_email)).setText("dakai@example.com");
        // Saving sends the sign-up details along with the rest of the profile, and the page
        // finishes once the server has them.
        profile.findViewById(R.id.title_add).performClick();
        waitFor(profile::isFinishing);
        Map<String, Object> user = server.store.find("users", "mobile", STUDENT);
        assertEquals("王大开", user.get("truename"));
        assertEquals("123456", user.get("qq"));
        assertEquals("dakai@example.com", user.get("email"));
        // The identity stays as it was, since it was not edited here.
        assertEquals(1L, user.get("idtype"));
    }

    @Test // J14: 退出登录 on the profile asks, then logs out here and on the server and closes the page
    public void profileLogsOut() {
        login();
        UserInfoActivity profile = profile(mineTab());
        // The logout asks first. After tv_right, the page finishes, the local login state is
        // cleared and the server drops the token.
        profile.findViewById(R.id.tv_logout).performClick();
        DialogCustomAlert.mInstance.findViewById(R.id.tv_right).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(DataManager.getInstance(app).getLoginState());
        waitFor(() -> server.store.find("users", "mobile", STUDENT).get("token") == null);
    }

    @Test // J14: leaving the page untouched changes nothing (a new student has no education yet)
    public void untouchedProfileStaysAsItWas() {
        login();
        Map<String, Object> user = server.store.find("users", "mobile", STUDENT);
        // Sets education to 0 on the server row before the profile is fetched, as for a new
        // student. The snapshot is a copy, while `user` stays the live row.
        user.put("education", 0L);
        Map<String, Object> before = new java.util.HashMap<>(user);
        UserInfoActivity profile = profile(mineTab());
        // Leaving with title_back and no edits must change none of the listed fields. Each
        // assertion names its key in the failure message.
        profile.findViewById(R.id.title_back).performClick();
        waitFor(profile::isFinishing);
        for (String k : new String[]{"nickname", "truename", "sex", "city", "email", "education", "idtype", "job",
                "company", "target", "basis"}) {
            assertEquals(k, before.get(k), user.get(k));
        }
    }

    @Test // J14, J21: the profile dialog fills in from the cache; the refreshing dialog ends a pull without a login tip and checks the version
    public void profileDialogFillsInAndRefreshDialogPullsAndChecksTheVersion() {
        login();
        // The birthday is set on the server row before mineTab runs, so the cached profile holds
        // it when DialogUserInfo fills in.
        server.store.find("users", "mobile", STUDENT).put("birthday", "1990-03-07");
        Activity main = (Activity) mineTab().getContext();
        DialogUserInfo info = DialogUserInfo.show(main);
        assertNotNull(info);
        assertEquals("1990-03-07", text(info, R.id.tv_birthday));
        assertEquals("10001", text(info, R.id.et_qq));
        info.dismiss();

        DialogCollected refresh = DialogCollected.show(main);
        PullToRefreshScrollView pull = refresh.findViewById(R.id.pull);
        // The pull view's first child is its header TextView, whose text tells the refresh state.
        TextView header = (TextView) pull.getChildAt(0);
        // Sends a down, two moves and an up at x=100, all with time 0. The drag from y=10 to y=600
        // is long enough to start a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        // The header reads 正在刷新… right after the gesture and goes back to 下拉刷新 when the refresh
        // ends. No login-timeout tip may have shown.
        assertEquals("正在刷新…", header.getText().toString());
        waitFor(() -> "下拉刷新".equals(header.getText().toString()));
        assertNotEquals(app.getString(R.string.err_login_out_time), tip());
        // CheckVerson runs the version check from this dialog, and the update notice shows.
        refresh.CheckVerson();
        waitFor(() -> DialogCustomAlert_Title.mInstance != null);
    }
}
