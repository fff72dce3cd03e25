/*
 * Robolectric tests that drive the video download flow end to end: the course study screen opens
 * the chooser dialog, VideoDownLoadManeger fetches the chosen videos from the test server, and the
 * task list, the downloaded-course dialog, local playback and the stored records are then checked.
 * Each test starts from device(), which logs in and sets up Wi-Fi plus a mounted card with free
 * blocks. Progress is read back through DBservice.isLoading, where these tests wait for 2 before
 * comparing finished files, and through the file lengths on the card. Tests that need a transfer
 * in flight call slowLink first, which points the app's server property at a relay that holds half
 * of every reply. Each of these tests calls closeLink in a finally block so that later tests reach
 * the server directly. The main looper is advanced by hand with idle, while background work is
 * awaited with waitFor.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.sqlite.DBNoteStateOpenHepler;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.DataManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Video downloads: choose (DialogDownLoad), the task list (DownLoadingActivity), downloaded courses and local play. */
public class DownloadJobsTest extends AppTest {

    /** A student on Wi-Fi with a mounted card that has room. */
    @Before
    public void device() {
        login();
        network(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks, with 50000 free and 50000 available, for the card root, so the
        // chooser's free-space check has room to report.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    // J33
    @Test
    public void choosingTwoVideosDownloadsBothIntoFilesWithTheServersBytes() throws Exception {
        Dialog chooser = openChooser();
        ListView rows = chooser.findViewById(R.id.list);
        // Module 101 has exactly two videos, v1001 and v1002, and the chooser lists both.
        assertEquals(2, rows.getAdapter().getCount());
        // The download button stays disabled until at least one row is selected.
        assertFalse(chooser.findViewById(R.id.tv_down_load).isEnabled());
        // title_add selects every row, which enables the download button and fills in the size
        // text.
        chooser.findViewById(R.id.title_add).performClick();
        assertTrue(chooser.findViewById(R.id.tv_down_load).isEnabled());
        // Only the prefix is compared because the rest of the text depends on the space that the
        // card reports.
        assertTrue(text(chooser.findViewById(R.id.tv_space)).startsWith("已选择456.7KB,可用空间"));
        chooser.findViewById(R.id.tv_down_load).performClick();

        // On Wi-Fi, the chooser closes once the jobs are queued.
        waitFor(() -> !chooser.isShowing());
        assertEquals(app.getString(R.string.down_load_ready_tip), tip());
        // Both rows of module 101 must reach state 2 before their files are compared.
        waitFor(() -> DBservice.getInstance(app).isLoading("v1001", 101) == 2 && DBservice.getInstance(app).isLoading("v1002", 101) == 2);
        // The finished file must match, byte for byte, what the server serves directly, not a
        // partial or doubled copy.
        assertArrayEquals(serverBytes("v1001"), Files.readAllBytes(file("v1001").toPath()));
        assertArrayEquals(serverBytes("v1002"), Files.readAllBytes(file("v1002").toPath()));
    }

    // J34
    @Test
    public void taskListShowsProgressAndAPausedTaskStopsUntilResumed() throws Exception {
        // While this latch is closed, every reply sent through the relay stalls at its halfway
        // point.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer link = slowLink(gate);
        try {
            Dialog chooser = chooseAll();
            waitFor(() -> !chooser.isShowing());
            Activity manager = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
            TextView banner = manager.findViewById(R.id.tv_loading);
            assertEquals("共有2个下载任务>>", text(banner));
            banner.performClick();
            // The intent that the banner click started is reused, so the task screen receives the
            // same extras as in the app.
            ActivityController<DownLoadingActivity> screen = Robolectric.buildActivity(DownLoadingActivity.class,
                    shadowOf(manager).getNextStartedActivity()).setup();
            Activity tasks = screen.get();
            ListView list = tasks.findViewById(R.id.list);
            // Waits until v1001 has written more than 100000 bytes, so the first transfer is under
            // way before the row is inspected.
            waitFor(() -> file("v1001").length() > 100000);
            screen.pause().stop().restart().start().resume(); // away and back: the rows still update
            idle(2000);
            // The ring shows a percentage, and the first half of the file is already on the card,
            // so it must read above 30.
            assertTrue(ring(list, 0).getProgress() > 30);
            // Only one task runs at a time: row 0 shows the running icon and row 1 shows the
            // waiting icon.
            assertEquals(R.drawable.ic_xz_zzxz, icon(list, 0));
            assertEquals(R.drawable.ic_xz_wait, icon(list, 1));

            // Tapping the image of the running row pauses it; its length is taken right after the
            // tap as the baseline.
            row(list, 0).findViewById(R.id.rl_img).performClick();
            long paused = file("v1001").length();
            assertEquals(R.drawable.ic_xz_zt, icon(list, 0));
            // Opening the gate lets every held reply finish; v1002 starts once v1001 is paused and
            // completes on its own.
            gate.countDown();
            idle(5000);
            waitFor(() -> DBservice.getInstance(app).isLoading("v1002", 101) == 2);
            // The paused file must not have grown, even though the relay released the rest of its
            // reply.
            assertEquals(paused, file("v1001").length());

            idle(2000);
            // The finished v1002 drops off the list, so only the paused v1001 remains.
            assertEquals(1, list.getAdapter().getCount());
            // Resuming sends a request that the relay forwards with its Range header, and the
            // full-file comparison proves that the second part was appended correctly.
            row(list, 0).findViewById(R.id.rl_img).performClick();
            waitFor(() -> DBservice.getInstance(app).isLoading("v1001", 101) == 2);
            assertArrayEquals(serverBytes("v1001"), Files.readAllBytes(file("v1001").toPath()));
            idle(4000);
            // After the last task finishes, the list is empty and the empty view shows.
            assertEquals(View.VISIBLE, tasks.findViewById(R.id.ll_empty).getVisibility());
        } finally {
            closeLink(gate, link);
        }
    }

    @Test
    public void pausingAWaitingTaskLeavesTheRunningOneCurrent() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer link = slowLink(gate);
        try {
            // a task queued paused earlier (chosen off Wi-Fi), then the two of module 101
            VideoDownLoadManeger.getInstance(app).DownLoad(new VideoInfo("产品经理就业班", null, 1005, "需求与原型", 103,
                    "需求分析与原型设计", "01 需求从哪里来", "v1005", "12:40", 1000, 1, 0, 1));
            Dialog chooser = chooseAll();
            waitFor(() -> !chooser.isShowing());
            Activity tasks = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
            ListView list = tasks.findViewById(R.id.list);
            waitFor(() -> file("v1001").length() > 100000);
            row(list, 0).findViewById(R.id.rl_img).performClick(); // resumed: it waits behind v1001
            row(list, 2).findViewById(R.id.rl_img).performClick(); // the waiting v1002 paused
            idle(2000);
            // Rows are ordered v1005, v1001, v1002: the resumed task waits, v1001 keeps running,
            // and v1002 is paused.
            assertEquals(R.drawable.ic_xz_wait, icon(list, 0));
            assertEquals(R.drawable.ic_xz_zzxz, icon(list, 1));
            assertEquals(R.drawable.ic_xz_zt, icon(list, 2));
        } finally {
            closeLink(gate, link);
        }
    }

    @Test
    public void mobileDataPausesEveryTaskWhileTheListReloads() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer link = slowLink(gate);
        try {
            Dialog chooser = chooseAll();
            waitFor(() -> !chooser.isShowing());
            VideoDownLoadManeger downloads = VideoDownLoadManeger.getInstance(app);
            synchronized (DBservice.getInstance(app)) { // the database is busy, so the pausing thread waits on it
                downloads.AllStop(); // as MyNetReceiver on mobile data
                downloads.start(); // as the chooser after more videos are chosen
            }
            // The wait passes only once every queued row has downloadstate 1, meaning the pause
            // took effect despite the start call that followed it.
            waitFor(() -> DBservice.getInstance(app).getLoadingVideos().stream().allMatch(v -> v.downloadstate == 1));
        } finally {
            closeLink(gate, link);
        }
    }

    // J35
    @Test
    public void downloadedCourseIsGroupedPlaysLocallyAndDeletesWithItsFile() {
        Dialog chooser = chooseAll();
        waitFor(() -> !chooser.isShowing());
        // Both videos must finish before the manager screen is built, otherwise the task banner
        // would still show.
        waitFor(() -> DBservice.getInstance(app).isLoading("v1002", 101) == 2 && DBservice.getInstance(app).isLoading("v1001", 101) == 2);
        Activity manager = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
        ListView courses = manager.findViewById(R.id.list);
        assertEquals(View.GONE, manager.findViewById(R.id.tv_loading).getVisibility());
        assertEquals("产品经理就业班", text(row(courses, 0).findViewById(R.id.tv_coures_name)));
        // The course row counts the downloaded videos of that course.
        assertEquals("已下载2课程", text(row(courses, 0).findViewById(R.id.tv_number)));

        // Tapping a course opens a dialog whose expandable list holds a group header at child 0
        // and one child per video after it.
        courses.performItemClick(row(courses, 0), 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        ExpandableListView modules = info.findViewById(R.id.list);
        idle(0);
        assertEquals("阶段01", text(modules.getChildAt(0).findViewById(R.id.tv_stage)));
        assertEquals("认识产品经理", text(modules.getChildAt(0).findViewById(R.id.tv_module)));
        assertEquals("02 产品经理的一天", text(modules.getChildAt(2).findViewById(R.id.tv_name)));

        // Child 2 is v1002, so tapping it must start the local player with that vid.
        modules.performItemClick(modules.getChildAt(2), 2, 0);
        Intent play = shadowOf(manager).getNextStartedActivity();
        assertEquals("v1002", play.getStringExtra(DownLoadPlayActivity.Vid));
        ActivityController<DownLoadPlayActivity> playing = Robolectric.buildActivity(DownLoadPlayActivity.class, play).setup();
        Activity player = playing.get();
        idle(300);
        // The server's progress row for node 1002 turns to 1 once playback has begun.
        waitFor(() -> status(1002) == 1);
        idle(30000);
        playing.pause().stop(); // away: the screen may go dark
        // Leaving the screen releases the wake lock, and coming back takes it again.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        playing.restart().start().resume(); // back: the video goes on from where it was
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        idle(300);
        idle(30000);
        // After a further 30 seconds of looper time, the server records node 1002 as 2 and the
        // player closes itself.
        waitFor(() -> status(1002) == 2 && player.isFinishing());

        // title_add switches the dialog into edit mode, in which tapping a child checks it.
        info.findViewById(R.id.title_add).performClick();
        idle(0);
        modules.performItemClick(modules.getChildAt(1), 1, 0);
        idle(0);
        info.findViewById(R.id.tv_del).performClick();
        // Deletion ends when v1001's file is gone and the static progress dialog is either never
        // created or hidden.
        waitFor(() -> !file("v1001").exists() && (DialogProgress.mInstance == null || !DialogProgress.mInstance.isShowing()));
        assertTrue(file("v1002").exists());
        // The manager reloads its course list when it regains window focus, so the count drops to
        // one.
        manager.onWindowFocusChanged(true);
        assertEquals("已下载1课程", text(row(courses, 0).findViewById(R.id.tv_number)));
    }

    @Test
    public void aDownloadedVideoWhoseFileIsLostIsNotPlayed() {
        VideoInfo video = new VideoInfo("产品经理就业班", null, 1001, "01 产品入门", 101, "认识产品经理",
                "01 产品经理是做什么的", "v1001", "05:00", 1000, 1, 0, 0);
        VideoDownLoadManeger.getInstance(app).DownLoad(video);
        // Marking the task 100% makes it count as downloaded, although nothing was written to the
        // card.
        DBservice.getInstance(app).updatePercent(video, 100);
        Activity manager = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
        ListView courses = manager.findViewById(R.id.list);
        courses.performItemClick(row(courses, 0), 0, 0);
        ExpandableListView modules = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        idle(0);
        modules.performItemClick(modules.getChildAt(1), 1, 0);
        assertEquals("视频文件丢失或者损坏,请重新下载后观看", tip());
        // The missing file is caught before launch, so no player activity is started.
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    @Test
    public void deletingTasksStopsTheirTransfersAndRemovesTheirFiles() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer link = slowLink(gate);
        try {
            Dialog chooser = chooseAll();
            waitFor(() -> !chooser.isShowing());
            Activity tasks = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
            ListView list = tasks.findViewById(R.id.list);
            waitFor(() -> file("v1001").length() > 100000);

            // Swipe "del" on the running task: its transfer ends, its file goes, the next one starts.
            ((ViewGroup) row(list, 0)).getChildAt(1).performClick();
            // This is checked at once with no wait, so the click itself must end the transfer
            // thread.
            assertFalse(transferRunning("v1001"));
            assertFalse(file("v1001").exists());
            assertEquals(1, list.getAdapter().getCount());
            // Deleting the running task lets the next queued one start.
            waitFor(() -> file("v1002").length() > 100000);

            // Edit mode: check the remaining task and delete it.
            tasks.findViewById(R.id.title_add).performClick();
            list.performItemClick(row(list, 0), 0, 0);
            tasks.findViewById(R.id.tv_del).performClick();
            waitFor(() -> app.getString(R.string.del_succes).equals(tip()));
            assertFalse(transferRunning("v1002"));
            assertFalse(file("v1002").exists());
            // The task query gives null rather than an empty list once no rows are left.
            assertNull(DBservice.getInstance(app).getLoadingVideos());
            // Held replies are released only after both deletions, so any late bytes must not
            // recreate the files.
            gate.countDown();
            idle(2000);
            assertFalse(file("v1001").exists() || file("v1002").exists());
            assertEquals(View.VISIBLE, tasks.findViewById(R.id.ll_empty).getVisibility());
        } finally {
            closeLink(gate, link);
        }
    }

    @Test
    public void chooserRefusesGuestsAndHoldsDownloadsOffWifi() {
        // A guest is sent to log in instead.
        DataManager.getInstance(app).setLoginState(false);
        Activity study = openStudy();
        study.findViewById(R.id.tv_down_load).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());

        // Off Wi-Fi with mobile downloads not allowed: the videos are queued paused and an alert says so.
        DataManager.getInstance(app).setLoginState(true);
        // network(false) leaves no active network and a disconnected Wi-Fi entry.
        network(false);
        chooseAll();
        waitFor(() -> DialogCustomAlert_Title.mInstance != null && DialogCustomAlert_Title.mInstance.isShowing());
        List<VideoInfo> queued = DBservice.getInstance(app).getLoadingVideos();
        assertEquals(2, queued.size());
        // The videos are queued with state 1, paused, and no bytes are written; length() also
        // gives 0 for a file that does not exist.
        assertEquals(1, queued.get(0).downloadstate);
        assertEquals(0, file("v1001").length());
    }

    @Test
    public void offlineStudyRecordsArePostedWhenTheNetworkIsBack() {
        network(false);
        // Note_id 1002 is the node whose study state the server stores under progress.
        Intent play = new Intent(app, DownLoadPlayActivity.class).putExtra(DownLoadPlayActivity.Vid, "v1002")
                .putExtra(DownLoadPlayActivity.Note_id, 1002);
        Activity player = Robolectric.buildActivity(DownLoadPlayActivity.class, play).setup().get();
        idle(300);
        // Sixty seconds of looper time let the player run to its end and finish itself.
        idle(60000);
        assertTrue(player.isFinishing());
        // With no network, the study records stay in the local note store, and the server has no
        // row for the node.
        assertEquals(2, DBNoteStateOpenHepler.getInstance(app).getAll().size());
        assertEquals(0, status(1002));

        network(true);
        // The connectivity broadcast is what makes the app post the stored records and then clear
        // them.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> status(1002) == 2 && DBNoteStateOpenHepler.getInstance(app).getAll().isEmpty());
    }

    private Activity openStudy() {
        // Opens course 1 at module 101, the module whose two videos the other tests download.
        Intent intent = new Intent(app, CouresStudyActivity.class).putExtra(CouresStudyActivity.Coures_ID, 1)
                .putExtra(CouresStudyActivity.Sub_ID, 101);
        Activity study = Robolectric.buildActivity(CouresStudyActivity.class, intent).setup().get();
        View button = study.findViewById(R.id.tv_down_load);
        // the module, then the student's state in it (what a bought course lets download)
        waitFor(() -> button.isEnabled() && study.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return study;
    }

    /**
     * Returns the latest dialog, which the download button is expected to have just shown.
     */
    private Dialog openChooser() {
        openStudy().findViewById(R.id.tv_down_load).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        return chooser;
    }

    /** Chooses every video of module 101 and starts the download; on Wi-Fi the chooser then closes. */
    private Dialog chooseAll() {
        Dialog chooser = openChooser();
        chooser.findViewById(R.id.title_add).performClick();
        chooser.findViewById(R.id.tv_down_load).performClick();
        return chooser;
    }

    private void network(boolean wifi) {
        // With wifi set, the active network is a connected Wi-Fi entry; otherwise there is no
        // active network, and Wi-Fi reads as disconnected. The mobile entry is null in both cases.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi ? info : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? info : off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** Lets the held replies go, stops the relay and points the downloads back at the server. */
    private void closeLink(CountDownLatch gate, HttpServer link) {
        // The latch is opened before the server stops, so handler threads blocked in await return
        // instead of timing out.
        gate.countDown();
        link.stop(0);
        // Later requests go straight to the test server again.
        System.setProperty("kaikeba.server", server.url());
    }

    /**
     * A slow link to the server for the downloader: each reply stops after its first half until the gate opens
     * (or the app hangs up).
     */
    private HttpServer slowLink(CountDownLatch gate) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        HttpServer link = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The cached pool gives each exchange its own thread, so several held replies can wait at
        // once without blocking new requests.
        link.setExecutor(Executors.newCachedThreadPool());
        link.createContext("/", ex -> {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + ex.getRequestURI()).openConnection();
            // The Range header is forwarded so that a resumed download gets only its missing part
            // from the server.
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null) c.setRequestProperty("Range", range);
            byte[] body;
            // The whole upstream body is read first, so the reply can be sent with a fixed length
            // and split exactly in half.
            try (InputStream in = c.getInputStream()) {
                body = in.readAllBytes();
            }
            // The upstream status, such as a partial-content code for a range, is passed through
            // unchanged.
            ex.sendResponseHeaders(c.getResponseCode(), body.length);
            try (OutputStream out = ex.getResponseBody()) {
                // For a 200000-byte body, 100000 bytes go out now and the other 100000 go out
                // after the gate opens.
                out.write(body, 0, body.length / 2);
                out.flush();
                // The wait is capped at 10 seconds, after which the rest is sent anyway.
                gate.await(10, TimeUnit.SECONDS);
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (Exception e) {
                // the app hung up
            }
        });
        link.start();
        // The app reads this property for its server address, so the downloads go through the
        // relay from now on.
        System.setProperty("kaikeba.server", "http://127.0.0.1:" + link.getAddress().getPort());
        return link;
    }

    /**
     * Reads straight from the server, bypassing the relay, to get the expected file contents.
     */
    private byte[] serverBytes(String vid) throws Exception {
        try (InputStream in = new URL(server.url() + "/video/" + vid).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Resolves where the downloader writes a video: CCDownload/<vid>.pcm under the card root.
     */
    private static File file(String vid) {
        return new File(Environment.getExternalStorageDirectory(), "CCDownload/" + vid + ".pcm");
    }

    /** The CC downloader stand-in runs each transfer on a thread named after the video. */
    private static boolean transferRunning(String vid) {
        // Looks for a live thread named "Downloader " followed by the vid among all threads of the
        // JVM.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Downloader " + vid) && t.isAlive());
    }

    /**
     * Scans user 1's progress rows for the node and returns its status, or 0 when the server has
     * no row for it.
     */
    private long status(int nodeid) {
        for (Map<String, Object> r : server.store.all("progress", "uid", 1L)) {
            if (((Number) r.get("nodeid")).intValue() == nodeid) return ((Number) r.get("status")).longValue();
        }
        return 0;
    }

    private static View row(ListView list, int position) {
        // Running the looper first lets pending layout finish, so the list's children match the
        // adapter.
        idle(0);
        // Children exist only for visible rows, so the position is offset by the first visible
        // position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static CircularProgressBar ring(ListView list, int position) {
        return row(list, position).findViewById(R.id.pb);
    }

    private static int icon(ListView list, int position) {
        // Returns the resource id the row's pause image was created from, so the state icons can
        // be compared by id.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.img_pause)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given milliseconds and runs each task that falls
        // due; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
