/*
 * Robolectric tests that drive the main screen's three pages: the Mine tab (MyUserFragment), the
 * bought courses (MyCouresFragment) and the study tab (Product100Fragment). Three helpers support
 * them: one finds a page's view among the activity's fragments, one reports what a click opened,
 * and one fakes a pull-down gesture. Logging in must happen before MainActivity is built or
 * resumed, because the pages read the login state and the cached user data when they show. The
 * expected counts and names come from the rows in the inherited server store. Several tests edit
 * those rows mid-test to check that each page fetches again.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnodor.kaikeba.dialog.DialogBigHeader;
import com.evnodor.kaikeba.dialog.DialogChangePass;
import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.dialog.DialogQianDao;
import com.evnodor.kaikeba.dialog.DialogSetting;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.fragment.main.MyUserFragment;
import com.evnodor.kaikeba.fragment.main.Product100Fragment;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.utils.CacheData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The main screen's pages: Mine, My courses, Study. */
public class MainTabsJobsTest extends AppTest {

    /**
     * Walks every fragment attached to the support FragmentManager and returns the view of the
     * first one of the asked type. If the page's fragment has not been added yet, the test fails
     * with the page's class name.
     */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Clicks, then prefers an activity the click started. Only when no Intent is queued does it
     * fall back to the class of the dialog shown last. getNextStartedActivity consumes the Intent,
     * so callers drain earlier starts to keep one click's result from leaking into the next check.
     */
    private static Class<?> clickOpens(Activity main, View v) {
        v.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? ShadowDialog.getLatestDialog().getClass() : classOf(next);
    }

    /**
     * Turns the Intent's explicit component name into a Class, so results compare with
     * assertEquals against activity classes. A name that cannot be loaded becomes an
     * AssertionError, so callers need no throws clause.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // J12
    @Test
    public void mineTabOffersLoginThenShowsTheUserAndOpensEachScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Drains whatever MainActivity started during setup, so the login screen found below is
        // the one tv_login opened.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.rb_My_Course).performClick();
        View mine = page(main, MyUserFragment.class);
        // Logged out, the row of user entries stays hidden and only the login link is offered.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_user_entries).getVisibility());
        assertEquals(LoginActivity.class, clickOpens(main, mine.findViewById(R.id.tv_login)));

        login();
        // Pausing and resuming makes the existing fragment show again with the new login state;
        // the same view `mine` is read afterwards.
        controller.pause().resume();
        TextView name = (TextView) mine.findViewById(R.id.tv_name);
        // The name is filled only once the extra user info reaches CacheData, so the assertions
        // wait for that cache.
        waitFor(() -> CacheData.getInstance().getUserMoreInfo() != null);
        assertEquals("小开", name.getText().toString());
        // The tab shows the nickname, while the cached user info keeps the real name.
        assertEquals("王小开", CacheData.getInstance().getUserInfo().data.truename);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_user_entries).getVisibility());

        // Each clickOpens consumes its own Intent, so this chain of checks can run back to back
        // without draining in between.
        assertEquals(DialogBigHeader.class, clickOpens(main, mine.findViewById(R.id.img_header)));
        assertEquals(UserInfoActivity.class, clickOpens(main, name));
        assertEquals(MessegeActivity.class, clickOpens(main, mine.findViewById(R.id.tv_messege)));
        assertEquals(CollectedSwipeDeleteActivity.class, clickOpens(main, mine.findViewById(R.id.tv_collect)));
        assertEquals(DialogQianDao.class, clickOpens(main, mine.findViewById(R.id.tv_qiandao)));
        assertEquals(OrderListActivity.class, clickOpens(main, mine.findViewById(R.id.tv_order_list)));
        assertEquals(MyOrderActivity.class, clickOpens(main, mine.findViewById(R.id.tv_wish_list)));
        assertEquals(DialogChangePass.class, clickOpens(main, mine.findViewById(R.id.tv_change_pass)));
        assertEquals(DownLoadManagerActivity.class, clickOpens(main, mine.findViewById(R.id.tv_down_load_manager)));
        assertEquals(DialogSetting.class, clickOpens(main, mine.findViewById(R.id.tv_setting)));
        mine.findViewById(R.id.tv_my_course).performClick();
        // The page switch is posted to the main looper, so it must run before the pager's current
        // item is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * Sends one touch sequence at x=10, all stamped with the same time: a down at y=0, a small
     * move to 60, a long move to 600, then an up. The long drag is what lets the pull view cross
     * its refresh distance and start a reload.
     */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    // J22
    @Test
    public void myCoursesListsTheBoughtCoursesAndRefreshes() {
        // Logging in before the activity is built lets the courses page ask the server for this
        // student's list on its first load.
        login();
        MainActivity main = start();
        View courses = page(main, MyCouresFragment.class);
        GridView system = (GridView) courses.findViewById(R.id.gv_my_course);
        GridView single = (GridView) courses.findViewById(R.id.gv_my_sigle_course);
        waitFor(() -> system.getAdapter() != null);
        // The server's rows give two system courses and one single course, so the empty-state view
        // stays hidden.
        assertEquals(2, system.getAdapter().getCount());
        assertEquals(1, single.getAdapter().getCount());
        assertEquals(View.GONE, courses.findViewById(R.id.rl_no_source).getVisibility());

        shadowOf(main).getNextStartedActivity();
        // Position 1 of the system grid is the course with id 2, which the Intent carries as
        // Coures_ID.
        system.performItemClick(null, 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CouresActivity.class, classOf(open));
        assertEquals(2, open.getIntExtra("Coures_ID", 0));

        // Copies the student's first enrolment into a new HashMap, so the original row stays as it
        // was. The copy is pointed at course 3, and the next pull must then show three system
        // courses.
        Map<String, Object> bought = new java.util.HashMap<>(server.store.all("enrolments", "uid", 1L).get(0));
        bought.put("courseid", 3L);
        server.store.list("enrolments").add(bought);
        pullDown(courses.findViewById(R.id.pull));
        waitFor(() -> system.getAdapter().getCount() == 3);

        // a course taken off-line: the server refuses the list, and the pull ends all the same
        server.store.list("courses").removeIf(k -> ((Number) k.get("id")).intValue() == 3);
        // With course 3 gone, the server refuses the list. The error view must show, and a scrollY
        // of 0 proves the pull header closed instead of staying stuck open.
        pullDown(courses.findViewById(R.id.pull));
        waitFor(() -> courses.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals(0, courses.findViewById(R.id.pull).getScrollY());
    }

    @Test
    public void myCoursesComeBackFreshAfterAnotherScreen() {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first load must finish before the server data changes, or the count check below
        // could pass on an empty initial state.
        GridView single = (GridView) page(controller.get(), MyCouresFragment.class).findViewById(R.id.gv_my_sigle_course);
        waitFor(() -> single.getAdapter() != null);
        // Changed on the server while another screen is on top, then back on the main screen.
        server.store.list("enrolments").removeIf(e -> ((Number) e.get("courseid")).intValue() == 4);
        // Stop and restart stand for another screen covering the main one. The page must fetch
        // again on return, dropping the single course whose enrolment was removed.
        controller.pause().stop();
        controller.restart().resume();
        waitFor(() -> single.getAdapter().getCount() == 0);
    }

    // J23
    @Test
    public void studyTabShowsCommunityPagesAndBackWalksTheirHistory() {
        MainActivity main = start();
        // No login is needed: the study page loads its community pages anyway.
        main.findViewById(R.id.rb_study).performClick();
        View study = page(main, Product100Fragment.class);
        WebView web = (WebView) study.findViewById(R.id.webview);
        // Fires the WebView client's success callbacks, which the page waits for before it moves
        // on.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        waitFor(() -> (ConnectServer.H5_IP + "/community/1").equals(shadowOf(web).getLastLoadedUrl()));
        // The host's WebView keeps no history of its own: record each page as a browser does.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());

        study.findViewById(R.id.tv_title).performClick();
        // The title opens a PopupWindow listing three tags. Clicking position 1 loads community
        // page 2 and renames the title.
        ListView tags = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        assertEquals(3, tags.getAdapter().getCount());
        tags.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ConnectServer.H5_IP + "/community/2", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        assertEquals("设计", ((TextView) study.findViewById(R.id.tv_title)).getText().toString());

        // Keeping the latest dialog shows that the first back press only walks the WebView history
        // and opens no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // With the history used up, the back press goes to the activity, which asks through
        // DialogCustomAlert.
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCustomAlert);
        assertFalse(web.canGoBack());
    }

    @Test
    public void studyTabLoadsItsFirstPageAgainWhenTheScreenTurns() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() stands for a configuration change. controller.get() then returns the new
        // activity, whose fresh fragment must load community page 1 again.
        controller.recreate();
        WebView web = (WebView) page(controller.get(), Product100Fragment.class).findViewById(R.id.webview);
        waitFor(() -> (ConnectServer.H5_IP + "/community/1").equals(shadowOf(web).getLastLoadedUrl()));
    }

    /**
     * Builds MainActivity and runs it through setup() (create, start, resume and show), so its
     * pages exist before the test looks them up.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
