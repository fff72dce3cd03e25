/*
 * Opens the practice screen for the seeded student with the extras the course grid sends, checks
 * the task details, plays a task video, then walks the evaluation dialog from an empty submission
 * to an accepted one. After each submission the server's stored practice state is read to see what
 * the screen sent.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.evnodor.kaikeba.dialog.DialogCommend;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.view.MyRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Map;

/** The practice screen: the teacher's task, its videos and resources, the review and the student's evaluation. */
public class CouresPractiseJobsTest extends AppTest {

    // J30
    @Test
    public void theStudentSeesTheTaskAndEvaluatesTheReview() {
        // The screen's requests carry the session that login stores.
        login();
        Intent intent = new Intent(app, CouresPractiseActivity.class);
        intent.putExtra("Coures_ID", 1);
        intent.putExtra("Sub_ID", 102);
        intent.putExtra("Note_ID", 1004);
        intent.putExtra("Practise_ID", 501);
        intent.putExtra("Class_ID", 101);
        ActivityController<CouresPractiseActivity> screen = Robolectric.buildActivity(CouresPractiseActivity.class, intent).setup();
        CouresPractiseActivity a = screen.get();
        // Waiting for the evaluation button to show gives the network threads time to answer
        // before any view is read.
        waitFor(() -> a.findViewById(R.id.tv_go_commend).getVisibility() == View.VISIBLE);
        assertEquals("实训：竞品分析", text(a.findViewById(R.id.tv_title)));
        assertEquals("1/2", text(a.findViewById(R.id.tv_index)));
        assertEquals("竞品分析模板.docx", text(a.findViewById(R.id.tv_name)));
        assertEquals("88", text(a.findViewById(R.id.tv_point)));

        LinearLayout videos = a.findViewById(R.id.ll_tip);
        assertEquals(app.getString(R.string.practise_task_tip), text(videos.getChildAt(0)));
        // The first tip row asks for confirmation in DialogCustomAlert_Title; its right button
        // starts the video, which needs some looper time before isPlaying holds.
        videos.getChildAt(0).performClick();
        DialogCustomAlert_Title.mInstance.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(((IjkVideoView) a.findViewById(R.id.videoview)).isPlaying());
        screen.pause().stop(); // away: the screen may go dark, and is kept bright again on return
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.restart().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        a.findViewById(R.id.tv_go_commend).performClick();
        DialogCommend dialog = DialogCommend.mInstance;
        // Submitting with no ratings and no text is refused with the write_commend tip, and the
        // stored status stays at 2.
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals(app.getString(R.string.write_commend), tip());
        // The same map is read again after the accepted submission, where the test expects its
        // status, feedback and content to have changed.
        Map<String, Object> state = server.store.find("practiseStates", "practiseid", 501);
        assertEquals(2L, state.get("status"));
        // With all four ratings at 4, the test expects the server to store feedback 80.
        for (int id : new int[]{R.id.rb_seed, R.id.rb_major, R.id.rb_manner, R.id.rb_results}) {
            ((MyRatingBar) dialog.findViewById(id)).setRating(4);
        }
        ((EditText) dialog.findViewById(R.id.et_commend)).setText("讲得清楚");
        dialog.findViewById(R.id.tv_submit).performClick();
        // The dialog closes once the server has answered, so waiting for that keeps the tip and
        // state checks from racing the request.
        waitFor(() -> !dialog.isShowing());
        assertEquals(app.getString(R.string.commend_success_info), tip());
        assertEquals(3L, state.get("status"));
        assertEquals(80L, state.get("feedback"));
        assertEquals("讲得清楚", state.get("content"));
        // classid is expected as the text "101", though the Class_ID extra was the int 101.
        assertEquals("101", state.get("classid"));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

}
