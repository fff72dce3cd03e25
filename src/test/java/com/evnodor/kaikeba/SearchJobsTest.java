/*
 * Exercises both search screens through their real views: a word is typed into et_text and Enter
 * is sent, then the tests poll the lists' adapters until the awaited number of result rows
 * arrives. SearchActivity fills a courses fragment and an articles fragment from one word, while
 * SearchActivity1 lists articles alone. Counts leave out a header and a footer, and a row is
 * scrolled into view and laid out before it is tapped. Counting NetworkDispatcher threads before
 * and after later searches checks that those searches and loads of more add no network threads.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.evnodor.kaikeba.net.ConnectServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The search screens: courses and articles by word (SearchActivity) and articles alone (SearchActivity1). */
public class SearchJobsTest extends AppTest {

    // J41
    @Test
    public void wordFillsCourseAndArticleTabsLoadsMoreAndOpensACourse() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView courses = list(activity.kechengFragment.getView()), articles = list(activity.wenZhangFragment.getView());
        // Before any word is entered, the screen loads 2 courses and a first page of 10 articles.
        waitFor(() -> rows(courses) == 2 && rows(articles) == 10);
        assertEquals("产品经理就业班", title(courses, 0));
        // The thread count after the first loads is the baseline that later searches must not
        // exceed.
        long threads = networkThreads();

        // Scrolling far past the end loads the next page, bringing the count from 10 to 11.
        articles.scrollBy(0, 100000);
        waitFor(() -> rows(articles) == 11);

        enter(activity, "设计");
        waitFor(() -> rows(courses) == 1 && rows(articles) == 1);
        assertTrue(networkThreads() <= threads);
        assertEquals("设计师如何做好配色", title(articles, 0));
        // Tapping course row 0 opens the course page for course id 2.
        row(courses, 0).findViewById(R.id.rl_content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5CouresInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(H5CouresInfoActivity.Coures_ID, 0));
    }

    @Test
    public void emptyWordIsRefusedAndAWordWithoutHitsShowsTheEmptyView() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView articles = list(activity.wenZhangFragment.getView());
        waitFor(() -> rows(articles) == 10);
        // An empty word is refused with a tip, and no search is sent.
        enter(activity, "");
        assertEquals("搜索内容不为空", tip());

        // With no hits, each tab shows its empty panel in place of the list.
        enter(activity, "区块链");
        waitFor(() -> activity.kechengFragment.getView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                && activity.wenZhangFragment.getView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void turnedScreenShowsTheLastWordsResultsAgain() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        enter(controller.get(), "设计");
        waitFor(() -> rows(list(controller.get().wenZhangFragment.getView())) == 1);
        // Recreating rebuilds the activity and its fragments; each restored tab must show the one
        // result for 设计 again without a new word being typed.
        controller.recreate();
        for (Fragment tab : controller.get().getSupportFragmentManager().getFragments()) {
            waitFor(() -> rows(list(tab.getView())) == 1);
        }
    }

    // J42
    @Test
    public void articleSearchPagesAndOpensTheArticlePage() {
        SearchActivity1 activity = Robolectric.buildActivity(SearchActivity1.class).setup().get();
        // SearchActivity1 has no fragments, so its list is found from the window's root view.
        RecyclerView articles = list(activity.getWindow().getDecorView());
        long threads = networkThreads();
        enter(activity, "产品经理");
        waitFor(() -> rows(articles) == 10);
        // A load of more that fails (a record the server cannot read: it answers 500) is asked for again.
        server.store.list("articles").add(null);
        articles.scrollBy(0, 100000);
        // The failed load of more shows the no-network tip.
        waitFor(() -> app.getString(R.string.no_net).equals(tip()));
        server.store.list("articles").remove(null);
        // Scrolling up a little and down again makes the list ask for the same page again.
        articles.scrollBy(0, -100);
        articles.scrollBy(0, 100000);
        waitFor(() -> rows(articles) == 11);
        assertTrue(networkThreads() <= threads);

        row(articles, 0).findViewById(R.id.rl_content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5WZActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConnectServer.H5_IP + "/article/1", next.getStringExtra("url"));
        // One tap starts exactly one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(((TextView) row(articles, 0).findViewById(R.id.tv_title)).getText().toString().contains("产品经理"));
    }

    private static void enter(Activity activity, String word) {
        EditText text = (EditText) activity.findViewById(R.id.et_text);
        text.requestFocus();
        // Focus is set on both the view and the shadow activity, so the key handler sees the field
        // as focused.
        shadowOf(activity).setCurrentFocus(text);
        text.setText(word);
        // A down and up pair makes one whole Enter press.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The running network threads of the app's request queues. */
    private static long networkThreads() {
        // Counts live threads across the whole JVM that are NetworkDispatcher instances, that is,
        // the dispatchers of every request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.list);
    }

    /** The result rows the list holds (header and footer left out). */
    private static int rows(RecyclerView list) {
        // Subtracts the header and footer; a list with no results gives 2 - 2 = 0.
        return list.getAdapter().getItemCount() - 2;
    }

    /** A result row, laid out at the top of the list. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(0);
        // Idling the main looper lets the scroll lay the rows out, so their view holders exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Position + 1 skips the header row.
        return list.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }
}
