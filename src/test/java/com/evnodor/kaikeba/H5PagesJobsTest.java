package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnodor.kaikeba.dialog.DialogAboutUs;
import com.evnodor.kaikeba.dialog.DialogH5Exercise;
import com.evnodor.kaikeba.dialog.DialogFindPass;
import com.evnodor.kaikeba.dialog.DialogSetting;
import com.evnodor.kaikeba.dialog.DialogShareCourser;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.net.ConnectServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web pages: articles, activities and lectures with their share, the pages' link commands, about and agreement. */
public class H5PagesJobsTest extends AppTest {

    // J43
    @Test
    public void anActivityOpenedFromTheCommunityPageIsSharedWithItsServerDetail() {
        H5WZActivity community = open(new Intent().putExtra("url", ConnectServer.H5_IP + "/community/1"));
        // The communityDetail link is taken from the HTML the server serves for this community
        // page, so its ids come from the server's data rather than from the test.
        H5WZActivity page = open(startedBy(community, link("/h5/community/1", "kkb://communityDetail/2/21")));
        // No one has logged in, and the activity page is expected to load with token=0 appended to
        // the server path.
        assertEquals(ConnectServer.H5_IP + "/activity/21?token=0", shadowOf(web(page)).getLastLoadedUrl());

        page.findViewById(R.id.img_share).performClick();
        // mInstance is static, so the test waits for the section name that came from the server's
        // activity detail rather than for the instance alone.
        waitFor(() -> DialogShareCourser.mInstance != null && "产品经理线下沙龙·北京站".equals(DialogShareCourser.mInstance.sectionname));
        assertTrue(DialogShareCourser.mInstance.isShowing());
        DialogShareCourser.mInstance.findViewById(R.id.tv_wx).performClick();
        // Choosing the tv_wx target is expected to end with a success tip, the only sign the share
        // went through.
        waitFor(() -> "分享成功".equals(tip()));
        page.findViewById(R.id.img_share).performClick();
        // The dialog closed after the first share, so a second tap on img_share must show it again
        // before tv_copy can be reached.
        waitFor(() -> DialogShareCourser.mInstance != null && DialogShareCourser.mInstance.isShowing());
        DialogShareCourser.mInstance.findViewById(R.id.tv_copy).performClick();
        // The copied link keeps the page path but drops the ?token=0 query the WebView loaded
        // with.
        assertEquals(ConnectServer.H5_IP + "/activity/21", clipboard());
    }

    @Test // J43: the page keeps its place when left and come back to, loads again after a login, shares no session
    public void anArticleKeepsItsPlaceAndItsSharedLinkCarriesNoSession() {
        // An ActivityController is kept, not just the activity, so the test can drive pause, stop,
        // restart and resume on the same instance.
        ActivityController<H5WZActivity> controller = Robolectric.buildActivity(H5WZActivity.class,
                new Intent(app, H5WZActivity.class).putExtra("url", ConnectServer.H5_IP + "/article/1")
                        .putExtra("type", "location").putExtra("name", "产品经理如何写好需求文档")).setup();
        WebView web = web(controller.get());
        String place = ConnectServer.H5_IP + "/article/1?token=0#comments";
        // Pushing a history entry stands for the reader having moved to the comments anchor with
        // the guest token.
        shadowOf(web).pushEntryToHistory(place);
        // A full stop-and-restart cycle must leave that entry as the current URL, showing the page
        // was not reloaded.
        controller.pause().stop().restart().start().resume();
        assertEquals(place, web.getUrl());

        // login returns the server's user record, and its token is what the page must load with
        // next.
        String token = (String) login().get("token");
        controller.pause().resume();
        // A plain pause and resume after the login is enough to reload the page: the #comments
        // place is gone and the new token replaces 0.
        assertEquals(ConnectServer.H5_IP + "/article/1?token=" + token, web.getUrl());
        controller.get().findViewById(R.id.img_share).performClick();
        DialogShareCourser.mInstance.findViewById(R.id.tv_copy).performClick();
        // The share link carries neither the new token nor the fragment.
        assertEquals(ConnectServer.H5_IP + "/article/1", clipboard());
    }

    @Test
    public void aSiteArticleOrLectureIsFetchedFromTheServerAndSharedWithItsOwnDetail() {
        H5WZActivity community = open(new Intent().putExtra("url", ConnectServer.H5_IP + "/community/1"));
        H5WZActivity article = open(startedBy(community, link("/h5/community/1", "kkb://article/")));
        H5WZActivity lecture = open(startedBy(community, link("/h5/community/1", "kkb://auditorium/")));
        // Both links were picked by prefix only, yet they lead to article 1 and auditorium 31, so
        // those ids come from the server's community page.
        assertEquals(ConnectServer.H5_IP + "/article/1?token=0", shadowOf(web(article)).getLastLoadedUrl());
        assertEquals(ConnectServer.H5_IP + "/auditorium/31?token=0", shadowOf(web(lecture)).getLastLoadedUrl());

        article.findViewById(R.id.img_share).performClick();
        // The share dialog's section name must match each page's own server detail; the article is
        // checked first, then the lecture.
        waitFor(() -> DialogShareCourser.mInstance != null && "产品经理如何写好需求文档".equals(DialogShareCourser.mInstance.sectionname));
        lecture.findViewById(R.id.img_share).performClick();
        waitFor(() -> DialogShareCourser.mInstance != null && "公开课：从0到1做一款产品".equals(DialogShareCourser.mInstance.sectionname));
    }

    // J44
    @Test
    public void eachLinkCommandOfTheServedPagesOpensItsScreenForAGuest() {
        H5WZActivity page = open(new Intent().putExtra("url", ConnectServer.H5_IP + "/community/1"));
        // links returns an ArrayList, so the course page's links can be added to it.
        List<String> links = links("/h5/community/1");
        links.addAll(links("/h5/course/1"));
        Map<String, String> opened = new HashMap<>();
        for (String link : links) {
            Intent next = startedBy(page, link);
            opened.putIfAbsent(link.split("/")[2], next == null ? null : next.getComponent().getShortClassName()
                    + " " + next.getStringExtra("url") + next.getStringExtra(H5ConsultActivity.Consult_URL)
                    + next.getStringExtra(H5PlayActivity.URL) + next.getIntExtra("Coures_ID", 0));
        }
        String host = ConnectServer.SERVER.substring("http://".length());
        assertEquals(".H5CouresInfoActivity nullnullnull1", opened.get("course"));
        assertEquals(".CouresStudyActivity nullnullnull1", opened.get("coursestudy"));
        assertEquals(".SearchActivity nullnullnull0", opened.get("search"));
        assertEquals(".H5WZActivity " + ConnectServer.H5_IP + "/article/1nullnull0", opened.get("communityDetail"));
        assertEquals(".H5WZActivity " + ConnectServer.H5_IP + "/article/1nullnull0", opened.get("article"));
        assertEquals(".H5WZActivity " + ConnectServer.H5_IP + "/auditorium/31nullnull0", opened.get("auditorium"));
        assertEquals(".H5WZActivity " + ConnectServer.H5_IP + "/article/1nullnull0", opened.get("swipe"));
        assertEquals(".H5ConsultActivity null" + host + "/h5/consultnull0", opened.get("zixun"));
        assertEquals(".H5PlayActivity nullnull" + host + "/h5/video/31" + "0", opened.get("video"));
        // For a guest, each of these four commands leads to LoginActivity instead of its own
        // screen.
        for (String guestOnly : new String[]{"login", "coursepractise", "coursesignup", "coursemain"}) {
            assertEquals(".LoginActivity nullnullnull0", opened.get(guestOnly));
        }
        // The message command is recorded with a null value, so it started no screen, and the tip
        // checked next is what it shows instead.
        assertTrue(opened.containsKey("message"));
        assertEquals(null, opened.get("message"));
        assertEquals("已是最新内容", tip());
        // A link short of its arguments opens nothing; a course link's tag reaches the course intro.
        for (String link : new String[]{"kkb://communityDetail/1", "kkb://article/1/0", "kkb://auditorium/31", "kkb://swipe", "kkb://message"}) {
            // Each of these links has fewer segments than its served form, and none of them may
            // start a screen.
            assertEquals(null, startedBy(page, link));
        }
        // The last path segment of a course link is passed on as the course intro's Coures_Tag
        // extra.
        assertEquals("1", startedBy(page, "kkb://course/1/产品经理就业班/1").getStringExtra(H5CouresInfoActivity.Coures_Tag));
    }

    // J44
    @Test
    public void aStudentsLinksSignUpOpenTheCourseAndLeaveTheExercise() {
        // Logging in first makes the course links open their own screens, where a guest was sent
        // to login.
        String token = (String) login().get("token");
        H5WZActivity page = open(new Intent().putExtra("url", ConnectServer.H5_IP + "/course/1"));
        Intent main = startedBy(page, link("/h5/course/1", "kkb://coursemain/"));
        assertEquals(CouresActivity.class.getName(), main.getComponent().getClassName());
        Intent practise = startedBy(page, link("/h5/course/1", "kkb://coursepractise/"));
        assertEquals(CouresActivity.class.getName(), practise.getComponent().getClassName());
        assertEquals(1, practise.getIntExtra(CouresActivity.Coures_ID, 0));
        startedBy(page, link("/h5/course/1", "kkb://coursesignup/"));
        // Sign-up opens a dialog rather than an activity, so the intent startedBy returns is
        // ignored and the latest shown dialog is checked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSignUp);
        assertTrue(DialogSignUp.mInstance.isShowing());

        // The exercise dialog is shown directly. Its goback link is then taken from the served
        // exercise page, whose path carries the student's token.
        DialogH5Exercise exercise = DialogH5Exercise.show(page, 1, 1003, "练习");
        WebView web = (WebView) exercise.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("/h5/exercise/1/1003?token=" + token, "kkb://goback"));
        assertFalse(exercise.isShowing());
    }

    // J45
    @Test
    public void aboutFromSettingsAndAgreementFromRegisterShowTheirAssets() throws Exception {
        // A bare Activity is enough to host the settings and register dialogs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogSetting.show(host, null).findViewById(R.id.ll_about_we).performClick();
        WebView about = (WebView) DialogAboutUs.mInstance.findViewById(R.id.webview);
        assertTrue(DialogAboutUs.mInstance.isShowing());
        assertEquals("file:///android_asset/about.html", shadowOf(about).getLastLoadedUrl());
        assertTrue(asset("about.html").contains("关于我们"));

        DialogFindPass.show(host, "", "regist").findViewById(R.id.tv_agreement).performClick();
        // The agreement link starts an activity from the host, and that intent is then built into
        // a live H5AgreementActivity.
        Intent next = shadowOf(host).getNextStartedActivity();
        H5AgreementActivity agreement = Robolectric.buildActivity(H5AgreementActivity.class, next).setup().get();
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title_content)).getText().toString());
        assertEquals("file:///android_asset/agrement.html", shadowOf(web(agreement)).getLastLoadedUrl());
        assertTrue(asset("agrement.html").contains("用户协议"));
    }

    private H5WZActivity open(Intent intent) {
        // setClass changes the intent it is given to target H5WZActivity and returns it. setup()
        // runs the activity through create, start and resume.
        return Robolectric.buildActivity(H5WZActivity.class, intent.setClass(app, H5WZActivity.class)).setup().get();
    }

    private String clipboard() {
        // If nothing was copied, getText returns null and toString throws, failing the test at
        // this point.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.webview);
    }

    /** A link tapped on the page, as the WebView hands it to the page's client; the screen it starts. */
    private static Intent startedBy(Activity page, String link) {
        // A WebView under Robolectric loads nothing. Calling the client directly is the only way a
        // link reaches the page's handling.
        shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), link);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // what this link started, or null if it started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    /** The app links (kkb://...) of a page the server serves. */
    private List<String> links(String path) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"(kkb://[^\"]+)\"").matcher(get(path));
        while (m.find()) out.add(m.group(1).replace("&amp;", "&"));
        return out;
    }

    private String link(String path, String start) {
        for (String link : links(path)) if (link.startsWith(start)) return link;
        // A page without the expected link fails the test here rather than with a
        // NullPointerException later.
        throw new AssertionError("no " + start + " on " + path);
    }

    private String get(String path) {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // The "\A" delimiter makes the whole stream one token. An empty body makes next()
            // throw, and that is rethrown as an AssertionError like any fetch failure.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            // The asset is read whole in the same way, but exceptions propagate to the test
            // method, which declares throws Exception.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
