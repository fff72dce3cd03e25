/*
 * Robolectric tests start MainActivity and check its reactions. These cover tabs, the exit prompt,
 * the first-run guide, the unread badge, push binding, location, network changes and server
 * answers. Most tests log in first, then change the server store or the shadowed system services,
 * then build a new MainActivity. They observe the screen, the dialogs from ShadowDialog, the last
 * tip, and the store and DataManager state. ShadowMyApplication.terminated records an exit and is
 * cleared before each test.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.dialog.DialogIndex;
import com.evnodor.kaikeba.model.NoteStudyStateInfo;
import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.service.PolyvService;
import com.evnodor.kaikeba.sqlite.DBNoteStateOpenHepler;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.DataManager;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;

/** The main screen: start, first-run guide, badge, push, location, network watcher, reply handling. */
public class MainJobsTest extends AppTest {

    @Before
    public void notTerminated() {
        // terminated is static, so an exit confirmed in one test would otherwise show as already
        // true in the next.
        ShadowMyApplication.terminated = false;
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null when the dialog has no view with that id, so callers can test a layout for a
     * title or message without throwing.
     */
    private static String text(Dialog d, int id) {
        TextView v = d.findViewById(id);
        return v == null ? null : v.getText().toString();
    }


    // J1
    @Test
    public void startShowsThreePagesSwitchedByTabsAndBackAsksBeforeLeaving() {
        MainActivity main = start();
        // Starting the main screen also sets a DRM server port on the application and starts
        // PolyvService.
        assertTrue(app.getDrmServerPort() > 0);
        assertEquals(PolyvService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // The tabs map to pager pages: My Course to 1, study to 2, Course Center to 0.
        main.findViewById(R.id.rb_My_Course).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.rb_study).performClick();
        assertEquals(2, pager.getCurrentItem());
        // A second community page on the study tab is not walked back from another tab.
        WebView web = main.findViewById(R.id.webview);
        // The community WebView is given a second history entry, so a back that walked history
        // would have something to go back to.
        shadowOf(web).pushEntryToHistory(ConnectServer.H5_IP + "/community/1");
        shadowOf(web).pushEntryToHistory(ConnectServer.H5_IP + "/community/2");
        main.findViewById(R.id.rb_Course_Center).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Back on the course tab asks to exit rather than going back in the study tab's web
        // history; that is confirmed at the end by zero goBack calls.
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DialogCustomAlert && ask.isShowing());
        assertEquals("确定要退出吗？", text(ask, R.id.message));
        // A second ask over the first outlives the first's closing.
        main.onBackPressed();
        // Pressing back while the first ask is open shows a second dialog, and closing the first
        // must leave the second up.
        Dialog again = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_left).performClick();
        assertFalse(ask.isShowing());
        assertTrue(again.isShowing());
        // tv_left cancels and leaves the app running; only tv_right on a later ask terminates it.
        again.findViewById(R.id.tv_left).performClick();
        assertFalse(ShadowMyApplication.terminated);
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(ShadowMyApplication.terminated);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }

    // J2
    @Test
    public void firstStartShowsTheGuideOnce() {
        start();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof DialogIndex && guide.isShowing());
        // The first-run flag is cleared as soon as the guide is shown.
        assertFalse(DataManager.getInstance(app).IsFrist());
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_index);
        assertEquals(5, pages.getAdapter().getCount());
        // Moving to the last of the 5 pages, index 4, closes the guide.
        pages.setCurrentItem(4);
        assertFalse(guide.isShowing());

        start();
        // A second start shows no new dialog: the latest is still the first guide.
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    // J3
    @Test
    public void badgeShowsTheServersUnreadCount() {
        login();
        MainActivity main = start();
        TextView badge = (TextView) main.findViewById(R.id.tv_tips);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The store holds 3 unread messages at the start, and the badge shows that count.
        assertEquals("3", badge.getText().toString());

        List<Map<String, Object>> messages = server.store.list("messages");
        // Adding 120 copies of the first message pushes the unread count past 99, which the badge
        // shows as "99+".
        for (int i = 0; i < 120; i++) messages.add(new java.util.HashMap<>(messages.get(0)));
        main.getUnReadMsg();
        waitFor(() -> "99+".equals(badge.getText().toString()));
        // Once every message is marked read, the badge is hidden instead of showing 0.
        for (Map<String, Object> m : messages) m.put("reading", 1);
        main.getUnReadMsg();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    // J4
    @Test
    public void pushRegistrationIdIsBoundOnceRegistered() {
        // Clearing the push preferences file below leaves no registration id at start, so binding
        // can only happen after initPush.
        login();
        // A fresh install: no registration id yet when the main screen starts.
        app.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        app.initPush();
        String id = PushAgent.getInstance(app).getRegistrationId();
        List<Map<String, Object>> devices = server.store.list("devices");
        waitFor(() -> devices.size() == 1);
        // One device record is bound to user 1 with the registration id, and the same id is saved
        // on the device.
        assertEquals(id, devices.get(0).get("deviceToken"));
        assertEquals(1L, ((Number) devices.get(0).get("uid")).longValue());
        assertEquals(id, DataManager.getInstance(app).getToken());
    }

    // J5
    @Test
    public void locationFixIsKeptAndSent() {
        login();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A fresh network fix is made available before start, so the main screen finds it as the
        // last known location.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        start();
        Map<String, Object> user = server.store.find("users", "id", 1L);
        waitFor(() -> user.get("location") != null);
        // The server receives the longitude as x, in string form.
        assertEquals("116.4", ((Map<?, ?>) user.get("location")).get("x"));
        // The device keeps the fix as "latitude,longitude".
        assertEquals("39.9,116.4", DataManager.getInstance(app).getLocation());
    }

    private void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both connection types are set before one connectivity broadcast is sent, and idling the
        // main looper delivers it to the app's receiver.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // J6
    @Test
    public void networkChangeTipsAndSyncsOfflineStudy() throws Exception {
        // A record made while another student was logged in stays in the table, but it must be
        // neither shown to nor synced for the current student.
        login("13900139000", "kkb654321"); // another student's record on this device
        DBNoteStateOpenHepler notes = DBNoteStateOpenHepler.getInstance(app);
        notes.add(new NoteStudyStateInfo(1005, 1717000000L, 0));
        login();
        start();
        notes.add(new NoteStudyStateInfo(1003, 1717000000L, 0));
        network(false, false);
        assertEquals("当前没有网络连接", tip());
        // getAll returns only the logged-in student's records: 1003 here, not 1005.
        assertEquals(1, notes.getAll().size());

        network(true, false);
        assertEquals("已连接到WiFi网络", tip());
        // Blocking on an empty task from the same pool puts the next add after the sync started on
        // reconnect was submitted.
        DBNoteStateOpenHepler.threadPool.submit(() -> { }).get();
        notes.add(new NoteStudyStateInfo(1006, 1717000100L, 0)); // made while the sync is on its way: kept for the next
        // The synced record 1003 is removed, and 1006, added after the sync began, is left for the
        // next one.
        waitFor(() -> notes.getAll().size() == 1 && notes.getAll().get(0).nodeid == 1006);
        Map<String, Object> progress = server.store.find("progress", "nodeid", 1003L);
        assertEquals(1L, ((Number) progress.get("uid")).longValue());
        // The synced progress arrives as user 1's with status 1.
        assertEquals(1L, ((Number) progress.get("status")).longValue());
        login("13900139000", "kkb654321");
        // Switching back to the other student shows the record kept at the start.
        assertEquals(1005, notes.getAll().get(0).nodeid);
    }

    @Test
    public void mobileDataStopsDownloadsUnlessAllowed() {
        start();
        VideoDownLoadManeger downloads = VideoDownLoadManeger.getInstance(app);
        downloads.DownLoad(new VideoInfo("产品经理就业班", "", 1, "入门", 101, "认识产品经理", "产品经理是做什么的",
                "v1001", "08:20", 0, 1, 0, 0));
        // loading_data is refreshed from the database so the manager sees the queued video.
        downloads.loading_data = DBservice.getInstance(app).getLoadingVideos();
        DataManager.getInstance(app).setIsAllowDownLoad(true);
        network(false, true);
        assertEquals("当前为移动网络，请注意流量", tip());
        // With mobile downloads allowed, the video stays in state 0; once they are disallowed, the
        // same broadcast moves it to state 1.
        assertEquals(0, DBservice.getInstance(app).getLoadingVideos().get(0).downloadstate);
        DataManager.getInstance(app).setIsAllowDownLoad(false);
        network(false, true);
        waitFor(() -> DBservice.getInstance(app).getLoadingVideos().get(0).downloadstate == 1);
    }

    // J7
    @Test
    public void lapsedSessionLogsOutAndForcedUpdateBlocks() {
        login();
        // Deleting the user's token on the server makes the saved session lapse. The next start
        // logs out and hides the badge.
        server.store.find("users", "id", 1L).remove("token");
        MainActivity main = start();
        waitFor(() -> !DataManager.getInstance(app).getLoginState());
        assertEquals("登录已过期，请重新登录", tip());
        assertEquals(View.GONE, main.findViewById(R.id.tv_tips).getVisibility());

        ((Map<String, Object>) server.store.data.get("version")).put("forceUpdate", true);
        // With forceUpdate set in the server's version record, a new start shows the update dialog
        // and records the update flag.
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && "发现新版本".equals(text(ShadowDialog.getLatestDialog(), R.id.title)));
        assertTrue(DataManager.getInstance(app).Is_Update());
        assertEquals("立即更新", text(ShadowDialog.getLatestDialog(), R.id.tv_left));
    }
}
