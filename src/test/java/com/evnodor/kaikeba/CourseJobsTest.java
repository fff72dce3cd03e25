package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.model.inmodel.statistics.MainVisitsInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Course intro, course home, sign-up, the H5 video and consult pages, usage statistics (issue 9). */
public class CourseJobsTest extends AppTest {

    /** A dialog an earlier test left showing belongs to that test's window manager: dismissing it would fail. */
    // J24
    @Test
    public void courseIntroShowsBothPagesAndStartsABoughtCourse() {
        login();
        // Course 1 is bought by the seeded student, so the start button shows and the bottom bar
        // is hidden.
        Activity intro = intro(1, "产品经理就业班");
        waitFor(() -> intro.findViewById(R.id.tv_start).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, intro.findViewById(R.id.ll_bottom).getVisibility());
        List<String> pages = new ArrayList<>();
        // The intro holds two WebViews; their last loaded URLs show which pages it asked for, in
        // either order.
        for (WebView w : webViews(intro.getWindow().getDecorView())) pages.add(shadowOf(w).getLastLoadedUrl());
        assertTrue(pages.contains(ConnectServer.H5_IP + "/course/1"));
        assertTrue(pages.contains(ConnectServer.H5_IP + "/course/1/info"));
        intro.findViewById(R.id.tv_start).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(CouresActivity.class.getName(), next.getComponent().getClassName());
        // The course id reaches the course home under CouresActivity.Coures_ID.
        assertEquals(1, next.getIntExtra(CouresActivity.Coures_ID, 0));

        // Course 3 is not bought: the job-class button opens the sign-up form, titled with the
        // course name.
        Activity notBought = intro(3, "Web前端就业班");
        notBought.findViewById(R.id.tv_job_class).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof DialogSignUp);
        assertEquals("报名Web前端就业班就业班", text(form.findViewById(R.id.tv_name)));
    }

    @Test
    public void guestsAreSentToLoginAndPageLinksOpenTheirScreens() throws Exception {
        // As a guest, both buttons send the user to LoginActivity.
        Activity intro = intro(3, "Web前端就业班");
        for (int id : new int[]{R.id.tv_free_study, R.id.tv_job_class}) {
            intro.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        }
        WebView main = coursePage(intro, 3);
        String html = page(shadowOf(main).getLastLoadedUrl());
        shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, link(html, "kkb://coursestudy/"));
        Intent study = shadowOf(intro).getNextStartedActivity();
        assertEquals(CouresStudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(301, study.getIntExtra("Sub_ID", 0));
        shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, link(html, "kkb://coursemain/"));
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    // J25
    @Test
    public void courseHomeShowsRoadmapAndGridWhoseCellsOpenStudyAndPractice() {
        login();
        // Course 1's home: stage 2 shows, stage 3 is hidden and the list has two stage groups.
        CouresActivity home = home(1);
        ExpandableListView list = home.findViewById(R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals("产品经理就业班第8期", text(home.findViewById(R.id.tv_class_name)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_stage_2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_stage_3).getVisibility());
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The grid is taken from a freshly drawn child of the stage group, not from what the list
        // shows.
        GridView grid = grid(list, 0);
        assertEquals(2, grid.getAdapter().getCount());
        // The practice cells: 501 is reviewed (88 points), 502 handed in and waiting for review.
        assertEquals("88分", text(grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_status)));
        GridView second = grid(list, 1);
        assertEquals("等待点评", text(second.getAdapter().getView(1, null, second).findViewById(R.id.tv_status)));

        // Position 0 is a module cell and opens the study screen for module 101; position 1 is the
        // practice cell and opens practice 501 in class 101.
        grid.performItemClick(grid, 0, 0);
        Intent study = shadowOf(home).getNextStartedActivity();
        assertEquals(CouresStudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(101, study.getIntExtra("Sub_ID", 0));
        grid.performItemClick(grid, 1, 1);
        Intent practice = shadowOf(home).getNextStartedActivity();
        assertEquals(CouresPractiseActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(501, practice.getIntExtra("Practise_ID", 0));
        assertEquals(101, practice.getIntExtra("Class_ID", 0));

        // The last-played shortcut opens module 101 again.
        home.findViewById(R.id.tv_go_last_play).performClick();
        Intent last = shadowOf(home).getNextStartedActivity();
        assertEquals(CouresStudyActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(101, last.getIntExtra("Sub_ID", 0));
    }

    @Test
    public void courseHomeRoutesByBuyType() {
        login();
        // Course 2 is bought in instalments: the first-pay label shows and the pay row opens
        // PayActivity with Coures_Type 3.
        CouresActivity firstInstalment = home(2);
        waitFor(() -> firstInstalment.findViewById(R.id.tv_frist_pay).getVisibility() == View.VISIBLE);
        firstInstalment.findViewById(R.id.rl_pay).performClick();
        Intent pay = shadowOf(firstInstalment).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("Coures_Type", 0));
        ExpandableListView list = firstInstalment.findViewById(R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        GridView grid = grid(list, 0);
        // Cell 1 of stage 0 is not open yet, so nothing starts and the p_not_start tip shows.
        grid.performItemClick(grid, 1, 1);
        assertEquals(null, shadowOf(firstInstalment).getNextStartedActivity());
        assertEquals(app.getString(R.string.p_not_start), tip());

        // Course 3 is not bought: the pay row opens the sign-up form instead.
        CouresActivity notBought = home(3);
        waitFor(() -> notBought.findViewById(R.id.tv_sign_up).getVisibility() == View.VISIBLE);
        notBought.findViewById(R.id.rl_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSignUp);
    }

    // J26
    @Test
    public void signUpFormSignsUpAndOpensThePaymentConfirmation() {
        login();
        CouresActivity home = home(3);
        waitFor(() -> home.findViewById(R.id.rl_pay).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rl_pay).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.et_name)).setText("张三");
        ((TextView) form.findViewById(R.id.et_qq)).setText("123456");
        // Item 1 of the target chooser and item 0 of the basis chooser give the values checked on
        // the stored sign-up below.
        choose(form, R.id.tv_target, 1);
        choose(form, R.id.tv_basis, 0);
        form.findViewById(R.id.tv_sign_up).performClick();
        // The payment screen starts only after the server answers the sign-up, hence peeking until
        // it appears.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("Coures_ID", 0));
        // Coures_Type 1 is what a fresh sign-up passes to PayActivity.
        assertEquals(1, pay.getIntExtra("Coures_Type", 0));
        assertFalse(form.isShowing());
        Map<String, Object> signup = server.store.list("signups").get(0);
        assertEquals("张三", signup.get("truename"));
        assertEquals("转行", signup.get("target"));
        assertEquals("零基础", signup.get("basis"));
    }

    @Test
    public void signUpChecksItsFieldsAndOpensTheRefusalOn54005() {
        login();
        // A bare Activity hosts the form, so only the dialog's own checks and requests are
        // exercised.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The form's title is filled from the server, hence the wait for it.
        DialogSignUp form = DialogSignUp.show(host, 1, null, 1);
        waitFor(() -> text(form.findViewById(R.id.tv_name)).equals("报名产品经理就业班就业班"));
        // Each step gives name, QQ and the string resource name the tip must show: an empty name,
        // a one-character name, an empty QQ and a four-digit QQ are refused; a five-digit QQ
        // passes to the target check.
        String[][] steps = {{"", "", "hint_input_your_name"}, {"张", "", "write_right_name"}, {"张三", "", "hint_input_your_qq"},
                {"张三", "1234", "write_right_qq"}, {"张三", "12345", "choose_target"}};
        for (String[] s : steps) {
            ((TextView) form.findViewById(R.id.et_name)).setText(s[0]);
            ((TextView) form.findViewById(R.id.et_qq)).setText(s[1]);
            form.findViewById(R.id.tv_sign_up).performClick();
            // The resource name is turned into its id at run time so the table can hold names.
            assertEquals(app.getString(app.getResources().getIdentifier(s[2], "string", app.getPackageName())), tip());
        }
        choose(form, R.id.tv_target, 0);
        form.findViewById(R.id.tv_sign_up).performClick();
        assertEquals(app.getString(R.string.choose_basis), tip());
        // No request reached the server while any field was missing.
        assertTrue(server.store.list("signups").isEmpty());

        // With every field valid the form is sent, and the server's answer for course 1 opens
        // SignUpFailActivity with the course id.
        choose(form, R.id.tv_basis, 0);
        form.findViewById(R.id.tv_sign_up).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent refused = shadowOf(host).getNextStartedActivity();
        assertEquals(SignUpFailActivity.class.getName(), refused.getComponent().getClassName());
        assertEquals(1, refused.getIntExtra(SignUpFailActivity.Coures_ID, 0));
    }

    // J31
    @Test
    public void videoAndConsultPagesComeFromTheServer() throws Exception {
        login();
        Activity intro = intro(3, "Web前端就业班");
        WebView main = coursePage(intro, 3);
        shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, link(page(shadowOf(main).getLastLoadedUrl()), "kkb://video/"));
        Intent video = shadowOf(intro).getNextStartedActivity();
        ActivityController<H5PlayActivity> play = Robolectric.buildActivity(H5PlayActivity.class, video).setup();
        WebView web = play.get().findViewById(R.id.webview);
        String videoUrl = shadowOf(web).getLastLoadedUrl();
        // The video page is the server's H5 page for video 33, and its HTML holds a video element.
        assertEquals(ConnectServer.H5_IP + "/video/33", videoUrl);
        assertTrue(page(videoUrl).contains("<video"));
        // the page shows; away and back it stays as it was, not loaded again
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        play.pause().stop().restart().start().resume();
        assertEquals(View.GONE, play.get().findViewById(R.id.ll_loading).getVisibility());
        // a secure address is loaded as it is
        String secure = videoUrl.replace("http://", "https://");
        // Built from a bare intent holding only the URL extra.
        H5PlayActivity securePlay = Robolectric.buildActivity(H5PlayActivity.class, new Intent().putExtra(H5PlayActivity.URL, secure)).setup().get();
        assertEquals(secure, shadowOf((WebView) securePlay.findViewById(R.id.webview)).getLastLoadedUrl());

        // The title's add button opens the consult screen, built from the intent it started.
        intro.findViewById(R.id.title_add).performClick();
        Activity consult = Robolectric.buildActivity(H5ConsultActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        String consultUrl = shadowOf((WebView) consult.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(consultUrl.startsWith(ConnectServer.H5_IP + "/consult?"));
        // The consult page is expected to carry the kcjs value after APP_.
        assertTrue(page(consultUrl).contains("APP_" + H5ConsultActivity.kcjs));
        consult.findViewById(R.id.img_call).performClick();
        // The call button starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(consult).getNextStartedActivity().getAction());
    }

    // J32
    @Test
    public void statisticsPastOneHundredArePostedThenCleared() throws Exception {
        login();
        DBStatisticsOpenHepler stats = new DBStatisticsOpenHepler(app);
        // A record with total 100 is written through the helper's shared thread pool.
        stats.addStatistic(DBStatisticsOpenHepler.TYPE_4_main_visits_u, new MainVisitsInfo(1, 100, 1L));
        // Waiting on an empty task on the same pool is how the test lets the queued write happen
        // before reading.
        DBStatisticsOpenHepler.threadPool.submit(() -> { }).get();
        assertEquals(100, stats.getAll().total);
        assertTrue(server.store.list("stats").isEmpty());

        // Opening a course home is what sends the upload; nothing was posted before it.
        home(1);
        waitFor(() -> !server.store.list("stats").isEmpty());
        Map<String, Object> posted = server.store.list("stats").get(0);
        // The posted total is 101, one more than the 100 stored, and the local table is then
        // emptied.
        assertEquals(101L, ((Number) posted.get("total")).longValue());
        assertEquals(1L, ((Number) posted.get("uid")).longValue());
        waitFor(() -> stats.getAll().total == 0);

        // a visit recorded on another screen while the next upload is on its way is kept for the one after
        stats.addStatistic(DBStatisticsOpenHepler.TYPE_4_main_visits_u, new MainVisitsInfo(1, 101, 2L));
        // While the upload of the 101 record is under way, a second helper writes a visit of 1;
        // that record is expected to survive the clear.
        new DBStatisticsOpenHepler(app).addStatistic(DBStatisticsOpenHepler.TYPE_4_main_visits_u, new MainVisitsInfo(1, 1, 3L));
        DBStatisticsOpenHepler.threadPool.submit(() -> { }).get();
        // Only the total of 1 is left, and two uploads reached the server.
        waitFor(() -> stats.getAll().total == 1);
        assertEquals(2, server.store.list("stats").size());
    }

    /**
     * The H5 intro screen as a course list opens it, with course id and name.
     */
    private Activity intro(int course, String name) {
        Intent i = new Intent(app, H5CouresInfoActivity.class);
        i.putExtra(H5CouresInfoActivity.Coures_ID, course);
        i.putExtra(H5CouresInfoActivity.Coures_Name, name);
        return Robolectric.buildActivity(H5CouresInfoActivity.class, i).setup().get();
    }

    /** As My courses opens a course. */
    private CouresActivity home(int course) {
        Intent i = new Intent(app, CouresActivity.class);
        i.putExtra(CouresActivity.Coures_ID, course);
        return Robolectric.buildActivity(CouresActivity.class, i).setup().get();
    }

    /** The module grid of a stage, as the list draws it. */
    private static GridView grid(ExpandableListView list, int stage) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // getChildView draws the stage's single child, the row holding the module grid; the null
        // convertView makes a fresh view.
        return adapter.getChildView(stage, 0, true, null, list).findViewById(R.id.gridview);
    }

    /**
     * Opens a field's chooser, clicks an item by index, and waits for the chooser to close so the
     * choice has been applied.
     */
    private static void choose(Dialog form, int field, int item) {
        form.findViewById(field).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(item);
        waitFor(() -> !chooser.isShowing());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The intro's first page, the course page. */
    private static WebView coursePage(Activity intro, int course) {
        for (WebView w : webViews(intro.getWindow().getDecorView())) {
            // Matched by URL ending because the intro's WebViews come back in view-tree order, not
            // page order.
            if (shadowOf(w).getLastLoadedUrl().endsWith("/course/" + course)) return w;
        }
        throw new AssertionError("no course page");
    }

    /**
     * Collects every WebView under v, v included, depth first.
     */
    private static List<WebView> webViews(View v) {
        List<WebView> out = new ArrayList<>();
        if (v instanceof WebView) out.add((WebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(webViews(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static String page(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body; an empty body makes next()
            // throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private static String link(String html, String prefix) {
        // Finds the first href starting with the prefix, quoted so its characters match literally,
        // and fails with the prefix as message when there is none.
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        assertTrue(prefix, m.find());
        return m.group(1);
    }
}
