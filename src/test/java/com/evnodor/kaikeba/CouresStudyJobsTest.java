/*
 * Drives the module study screen, built by open() as the course grid opens it, against the seeded
 * server. It covers a student playing a node until the server records it started and then
 * finished, a download deleted while the screen is open, which nodes a guest or a student who has
 * not bought may play, sharing a section, and the exercise page. The tests advance the main looper
 * while network threads answer, and status() reads the server's progress rows directly.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.dialog.DialogH5Exercise;
import com.evnodor.kaikeba.dialog.DialogShare;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.sqlite.DBservice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The module study screen: playing and reporting nodes, who may play what, sharing a section, the exercise. */
public class CouresStudyJobsTest extends AppTest {

    // J27
    @Test
    public void aStudentPlaysTheNextNodeToItsEndAndTheServerRecordsIt() {
        login();
        // Course 1, module 101 is one the seeded student may play; the tip names the next node.
        CouresStudyActivity a = open(1, 101);
        assertEquals("下一节：产品经理的一天", text(a, R.id.tv_tip));

        a.findViewById(R.id.tv_play).performClick();
        // Before playback a confirmation about mobile data is shown; its right button accepts.
        assertEquals(app.getString(R.string.is_3G_play), text(DialogCustomAlert_Title.mInstance.getWindow().getDecorView(), R.id.message));
        DialogCustomAlert_Title.mInstance.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(((IjkVideoView) a.findViewById(R.id.videoview)).isPlaying());
        // Soon after playback starts the server should hold node 1002 at status 1.
        waitFor(() -> status(1002) == 1);

        // Sixty seconds of looper time run the node to its end: the tip moves to the following
        // node and the server records status 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("下一节：随堂练习：角色认知", text(a, R.id.tv_tip));
        waitFor(() -> status(1002) == 2);
        ListView list = a.findViewById(R.id.list);
        // The second row's icon only turns to the finished drawable after the list redraws, hence
        // the wait.
        waitFor(() -> shadowOf(list.getChildAt(1).findViewById(R.id.iv_status).getBackground())
                .getCreatedFromResId() == R.drawable.ic_status_finish);
        screen.pause().stop(); // away: the screen may go dark, and is kept bright again on return
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.restart().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aNodeWhoseDownloadIsDeletedShowsItsStatusAgain() {
        // A stored download of node v1001 makes the first row hide its status icon.
        DBservice.getInstance(app).addDownloadFile(new VideoInfo("产品经理就业班", null, 1, "阶段01", 101, "认识产品经理",
                "产品经理是做什么的", "v1001", "08:20", 0, 1, 0, 0));
        CouresStudyActivity a = open(1, 101);
        ListView list = a.findViewById(R.id.list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_status).getVisibility());
        DBservice.getInstance(app).deleteDownloadFile("v1001", 1, 101);
        // Regaining window focus makes the screen look at its downloads again; the 600 ms idle
        // lets the row update.
        a.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_status).getVisibility());
    }

    @Test
    public void guestsPlayOnlyTheFirstNodeAndStudentsWhoDidNotBuyOnlyFreeNodes() {
        // Not logged in, so the user is a guest.
        CouresStudyActivity a = open(1, 101);
        assertEquals(app.getString(R.string.start_play_tip), text(a, R.id.tv_tip));
        // Row 1, a later node, is closed to a guest: the tip asks for login.
        click(a, 1);
        assertEquals(app.getString(R.string.login_tip), text(a, R.id.tv_tip));
        // Row 0 plays for a guest once the confirmation is accepted; after 61 s of looper time the
        // tip is back at login_tip and the play button opens LoginActivity.
        click(a, 0);
        DialogCustomAlert_Title.mInstance.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.login_tip), text(a, R.id.tv_tip));
        a.findViewById(R.id.tv_play).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login();
        // Course 3 is not bought by the seeded student: a later node asks for sign-up and the play
        // button opens DialogSignUp.
        CouresStudyActivity b = open(3, 301);
        click(b, 1);
        assertEquals(app.getString(R.string.no_sigin_up_tip), text(b, R.id.tv_tip));
        b.findViewById(R.id.tv_play).performClick();
        assertTrue(DialogSignUp.mInstance.isShowing());
    }

    // J28
    @Test
    public void aSectionIsSharedAndItsLinkCopied() {
        CouresStudyActivity a = open(1, 101);
        a.findViewById(R.id.img_share).performClick();
        // The share dialog appears only after a request, so the test waits for mInstance to exist
        // and show.
        waitFor(() -> DialogShare.mInstance != null && DialogShare.mInstance.isShowing());
        DialogShare.mInstance.findViewById(R.id.tv_wx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.share_success), tip());

        a.findViewById(R.id.img_share).performClick();
        waitFor(() -> DialogShare.mInstance != null && DialogShare.mInstance.isShowing());
        DialogShare.mInstance.findViewById(R.id.tv_copy).performClick();
        // The copied link is the server's address with the H5 path of course 1.
        assertEquals(server.url() + "/h5/course/1",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(app.getString(R.string.copy_success), tip());
    }

    // J29
    @Test
    public void theExerciseOpensAndItsBackLinkClosesIt() throws Exception {
        // The token from login is part of the exercise URL, so it is kept for the comparison.
        String token = (String) login().get("token");
        CouresStudyActivity a = open(1, 101);
        // Row 2 is the exercise node 1003, which opens DialogH5Exercise instead of the player.
        click(a, 2);
        DialogH5Exercise dialog = DialogH5Exercise.mInstance;
        assertEquals("随堂练习：角色认知", text(dialog.getWindow().getDecorView(), R.id.title_content));
        WebView web = dialog.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // H5_Exercise is filled with course 1, the session token and node 1003.
        assertEquals(String.format(ConnectServer.H5_Exercise, 1, token, 1003), url);

        String html;
        // The page is fetched over HTTP to find the back link a user would tap; the \A delimiter
        // makes next() return the whole body.
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        Matcher back = Pattern.compile("href=\"(kkb://goback[^\"]*)\"").matcher(html);
        assertTrue(html, back.find());
        // Handing the back link to the dialog's WebViewClient as a navigation is expected to close
        // the dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
        assertFalse(dialog.isShowing());
    }

    /** The last screen open() built. */
    private ActivityController<CouresStudyActivity> screen;

    /** The module screen as the course index grid opens it, loaded. */
    private CouresStudyActivity open(int course, int sub) {
        Intent intent = new Intent(app, CouresStudyActivity.class);
        intent.putExtra("videoId", course);
        intent.putExtra("Coures_ID", course);
        intent.putExtra("Sub_ID", sub);
        intent.putExtra("subids", sub + "/");
        // The controller is kept so a test can pause and resume the same screen later.
        screen = Robolectric.buildActivity(CouresStudyActivity.class, intent).setup();
        CouresStudyActivity a = screen.get();
        // open() returns only after the tip row is visible, the point the tests treat as loaded.
        waitFor(() -> a.findViewById(R.id.ll_tip).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void click(CouresStudyActivity a, int row) {
        ListView list = a.findViewById(R.id.list);
        // Clicks the row's child view; child index and position match only while the first row is
        // at the top.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** The seeded student's status of a node on the server (the server answers requests under the store's lock). */
    private long status(int node) {
        // Locked on the store, as the server's handlers are, so rows are not read while a request
        // changes them.
        synchronized (server.store) {
            for (Map<String, Object> r : server.store.all("progress", "uid", 1)) {
                if (((Number) r.get("nodeid")).intValue() == node) return ((Number) r.get("status")).longValue();
            }
        }
        // 0 when the seeded student has no progress row for that node.
        return 0;
    }

    private static String text(CouresStudyActivity a, int id) {
        // Searches from the window's decor view, so views of the whole window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

}
