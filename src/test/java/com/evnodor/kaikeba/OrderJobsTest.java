/*
 * Drives the order flow end to end against the test server's store. PayActivity confirms a course
 * and takes a coupon, OrderActivity picks a pay method, and the fail, sign-up-fail and success
 * screens lead onward; the order list and wish list then pay, cancel or delete orders. Tests log
 * in first where the server needs a token. The helpers start each screen with the extras the app
 * itself passes, poll until a view or a store row shows the awaited state, and read the next
 * intent a screen started. Static flags that the flow sets are reset after every test.
 */
package com.evnodor.kaikeba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evnodor.kaikeba.dialog.DialogCoupon;
import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.model.OrderInfo;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/** Confirm and order, pay through the billing stand-ins, the result pages, unpaid orders and the wish list. */
public class OrderJobsTest extends AppTest {

    /**
     * Static fields can outlive a test, so the paid answer and the finish and refresh flags set by
     * one test are cleared here before the next test can read them.
     */
    @After
    public void unpaid() {
        PayTask.answerPaid = false;
        PayActivity.isFinish = false;
        OrderListActivity.isRerefresh = false;
    }

    // J36
    @Test
    public void signedUpCourseIsConfirmedWithCouponAndOrdered() {
        login();
        PayActivity pay = startPay(3, 1);
        // The price is loaded from the server, so the test waits for it before reading the other
        // fields; course 3 costs 10800.
        waitFor(() -> text(pay, R.id.tv_money).equals("￥10800.00"));
        assertEquals("Web前端就业班", text(pay, R.id.tv_coures_name));
        DialogCoupon coupon = applyCoupon(pay, "KKB100");
        // The dialog closes only once the server accepts the code.
        waitFor(() -> !coupon.isShowing());
        assertEquals("￥100.00", text(pay, R.id.tv_coupon_price));
        // The real price is the course price less the coupon: 10800 - 100 = 10700.
        assertEquals("￥10700.00", text(pay, R.id.tv_real_price));

        // Paying creates the order on the server and opens OrderActivity with its id and price.
        pay.findViewById(R.id.tv_pay).performClick();
        Intent order = started(pay, OrderActivity.class);
        // The order just made is the one appended last to the store.
        Map<String, Object> stored = lastOrder();
        assertEquals(stored.get("o_id"), order.getStringExtra(OrderActivity.Order_Id));
        assertEquals("KKB100", stored.get("cp_code"));
        assertEquals(10700f, order.getFloatExtra(OrderActivity.Order_Price, 0), 0.001);
        assertEquals("待付款", stored.get("status"));
    }

    @Test
    public void couponCodeIsCheckedBeforeItLowersThePrice() {
        login();
        PayActivity pay = startPay(3, 1);
        waitFor(() -> text(pay, R.id.tv_money).equals("￥10800.00"));
        // A code of only spaces counts as empty: it is refused on the spot with a tip, and the add
        // button stays enabled because no request is sent.
        DialogCoupon coupon = applyCoupon(pay, "  ");
        assertEquals("请输入优惠码", tip());
        assertTrue(coupon.findViewById(R.id.title_add).isEnabled());
        ((TextView) coupon.findViewById(R.id.et_coupon)).setText("PM500");
        coupon.findViewById(R.id.title_add).performClick();
        // The add button is disabled while the code is checked, so waiting for it to come back
        // waits for the server's answer.
        waitFor(() -> coupon.findViewById(R.id.title_add).isEnabled());
        assertEquals("优惠码无效", tip());
        // A rejected code clears the field, keeps the dialog open and leaves the price at 10800.
        assertEquals("", ((TextView) coupon.findViewById(R.id.et_coupon)).getText().toString());
        assertTrue(coupon.isShowing());
        assertEquals("￥10800.00", text(pay, R.id.tv_real_price));
    }

    @Test
    public void aCourseTheServerRefusesShowsTheErrorPanelWhoseRefreshAsksAgain() {
        login();
        Map<String, Object> course = server.store.find("courses", "id", 3);
        server.store.list("courses").remove(course); // taken off line: 课程未上线
        PayActivity pay = startPay(3, 1);
        // A refused course swaps the loading panel for the error panel.
        waitFor(() -> pay.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pay.findViewById(R.id.ll_loading).getVisibility());
        // The course is put back before refresh so that the second request succeeds.
        server.store.list("courses").add(course);
        pay.findViewById(R.id.tv_error_refresh).performClick();
        waitFor(() -> text(pay, R.id.tv_money).equals("￥10800.00"));
        assertEquals(View.GONE, pay.findViewById(R.id.ll_error).getVisibility());
    }

    // J37
    @Test
    public void bothPayMethodsEndUnpaidAndTheOrderStaysUnpaid() {
        login();
        // The order is made through the API, as PayActivity would make it, and OrderActivity is
        // opened on it.
        ActivityController<OrderActivity> page = startOrder(newOrder(3));
        OrderActivity order = page.get();
        assertEquals("￥10800.00", text(order, R.id.tv_money));
        // With the unpaid answer left in place by the reset, the Alipay path ends on
        // PayFailActivity carrying course 3.
        assertEquals(3, payWith(order, R.id.rl_aliy_pay, PayFailActivity.class).getIntExtra("Coures_ID", 0));
        Intent wx = payWith(order, R.id.rl_wx_pay, WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        // Building WXPayEntryActivity and then pausing and resuming OrderActivity plays the return
        // from WeChat, on which OrderActivity opens PayFailActivity.
        page.pause().resume();
        assertEquals(3, started(order, PayFailActivity.class).getIntExtra("Coures_ID", 0));
        // Neither failed payment changes the stored order.
        assertEquals("待付款", lastOrder().get("status"));
    }

    @Test
    public void onlyAnUnpaidOrderIsPaid() {
        login();
        // KKB0001 is stored as paid, so the page closes at once, shows a tip and asks the order
        // list to refresh.
        OrderActivity paid = startOrder("KKB0001").get();
        assertTrue(paid.isFinishing());
        assertEquals("订单已支付", tip());
        assertTrue(OrderListActivity.isRerefresh);

        OrderActivity order = startOrder("KKB0002").get();
        assertFalse(order.isFinishing());
        // The order is cancelled on the server while the page is open; tapping pay checks its
        // state again, closes the page, sets PayActivity.isFinish and starts no other screen.
        call("PUT", "/v2/accounting/KKB0002/cancel", null, DataManager.getInstance(app).getUser_Token());
        order.findViewById(R.id.tv_pay).performClick();
        waitFor(order::isFinishing);
        assertEquals("订单已取消", tip());
        assertTrue(PayActivity.isFinish);
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void paidByTheTestTheSuccessPageOpensTheCourse() {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is left stopped underneath so that, when restarted, it can act on the
        // course chosen on the success page.
        main.pause().stop();
        // Makes the Alipay path report the payment as made, so it ends on SuccessActivity.
        PayTask.answerPaid = true;
        OrderActivity order = startOrder(newOrder(3)).get();
        Intent success = payWith(order, R.id.rl_aliy_pay, SuccessActivity.class);
        SuccessActivity page = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        assertEquals("欢迎您加入开课吧(Web前端就业班)", text(page, R.id.tv_coures_name));
        // Starting the course closes both the success page and the order page; the restarted main
        // screen then opens course 3.
        page.findViewById(R.id.rl_start).performClick();
        assertTrue(page.isFinishing() && order.isFinishing());
        main.restart().start().resume();
        assertEquals(3, started(main.get(), CouresActivity.class).getIntExtra("Coures_ID", 0));
    }

    // J38
    @Test
    public void resultPagesLeadToOrdersPayAgainConsultAndCall() {
        // The result pages are built straight from their extras, with no login or order needed.
        Intent in = new Intent(app, PayFailActivity.class).putExtra("Coures_ID", 3);
        PayFailActivity fail = Robolectric.buildActivity(PayFailActivity.class, in).setup().get();
        fail.findViewById(R.id.tv_see_order).performClick();
        started(fail, OrderListActivity.class);
        fail.findViewById(R.id.tv_zx_mm).performClick();
        // Each result page passes its own Location code to the consult page: zfsb-android here,
        // bmsb-android and sfxfcg-android below.
        assertEquals("zfsb-android", started(fail, H5ConsultActivity.class).getStringExtra("Location"));
        fail.findViewById(R.id.tv_call_mm).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(fail).getNextStartedActivity().getAction());
        // Paying again just closes the fail page, going back to the order.
        fail.findViewById(R.id.tv_re_pay).performClick();
        assertTrue(fail.isFinishing());

        in = new Intent(app, SignUpFailActivity.class).putExtra("Coures_ID", 1);
        SignUpFailActivity signUp = Robolectric.buildActivity(SignUpFailActivity.class, in).setup().get();
        signUp.findViewById(R.id.tv_zx_mm).performClick();
        assertEquals("bmsb-android", started(signUp, H5ConsultActivity.class).getStringExtra("Location"));
        signUp.findViewById(R.id.rl_start).performClick();
        assertEquals(1, MainActivity.GotoCoures_ID);
        // The static course target set by the sign-up fail page is cleared, so it cannot send a
        // later test's main screen to course 1.
        MainActivity.GotoCoures_ID = 0;
        assertTrue(signUp.isFinishing());

        in = new Intent(app, SuccessActivity.class).putExtra("Coures_ID", 2).putExtra("Type", SuccessActivity.Type_Renew);
        SuccessActivity renew = Robolectric.buildActivity(SuccessActivity.class, in).setup().get();
        assertEquals(app.getString(R.string.renew_ok), text(renew, R.id.tv_success));
        renew.findViewById(R.id.tv_zx_mm).performClick();
        assertEquals("sfxfcg-android", started(renew, H5ConsultActivity.class).getStringExtra("Location"));
    }

    // J39
    @Test
    public void unpaidOrdersArePaidOrCancelled() {
        login();
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // The list holds only unpaid orders: just KKB0002, 10700 after a 100 coupon.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The row is built directly from the adapter so that its buttons can be tapped.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Web前端就业班", ((TextView) row.findViewById(R.id.tv_coures_name)).getText().toString());
        assertEquals("￥10700.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("已优惠￥100.00", ((TextView) row.findViewById(R.id.tv_coupon)).getText().toString());
        row.findViewById(R.id.tv_pay).performClick();
        assertEquals("KKB0002", started(list, OrderActivity.class).getStringExtra(OrderActivity.Order_Id));

        row.findViewById(R.id.tv_cancle_pay).performClick();
        // Cancelling asks first; tv_right confirms.
        DialogCustomAlert.mInstance.findViewById(R.id.tv_right).performClick();
        // Once cancelled, the row leaves the list and the empty panel shows.
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals("已取消", server.store.find("orders", "o_id", "KKB0002").get("status"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_msg).getVisibility());
    }

    // J40
    @Test
    public void wishListDeletesTheCheckedRows() {
        login();
        String kept = newOrder(4);
        // With KKB0002, these two new orders make three unpaid rows.
        newOrder(3);
        MyOrderActivity wish;
        synchronized (server.store) { // a slow server: Edit is tapped and 2 s pass before the list is in
            wish = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
            wish.findViewById(R.id.title_add).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        ListView rows = wish.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null && rows.getCount() == 3);
        assertEquals(View.GONE, wish.findViewById(R.id.ll_empty).getVisibility());
        // Edit is tapped again once the rows are in, then title_left, and row 1's check is toggled
        // before delete.
        wish.findViewById(R.id.title_add).performClick();
        wish.findViewById(R.id.title_left).performClick();
        rows.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        wish.findViewById(R.id.tv_del).performClick();
        waitFor(() -> app.getString(R.string.del_succes).equals(tip()));
        // Three rows less the deleted ones leave one: the course 4 order.
        assertEquals(1, rows.getCount());
        assertEquals("产品经理入门单课", ((OrderInfo) rows.getItemAtPosition(0)).o_name);
        // Deleting from the wish list leaves the server's orders alone: all three stay unpaid.
        assertEquals(3, server.store.all("orders", "status", "待付款").size());

        // A row's 取消订单, confirmed, cancels its order on the server.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_cancle_pay).performClick();
        DialogCustomAlert.mInstance.findViewById(R.id.tv_right).performClick();
        // The cancel request runs in the background, so the test waits for the store to change.
        waitFor(() -> "已取消".equals(server.store.find("orders", "o_id", kept).get("status")));
    }

    /**
     * setup() runs the whole start-up lifecycle, so the price request is already sent when this
     * returns.
     */
    private PayActivity startPay(int course, int type) {
        Intent in = new Intent(app, PayActivity.class).putExtra("Coures_ID", course).putExtra("Coures_Type", type);
        return Robolectric.buildActivity(PayActivity.class, in).setup().get();
    }

    /**
     * Tapping the coupon row opens the dialog, which is reached through its static instance.
     */
    private static DialogCoupon applyCoupon(PayActivity pay, String code) {
        pay.findViewById(R.id.ll_coupon).performClick();
        DialogCoupon coupon = DialogCoupon.mInstance;
        ((TextView) coupon.findViewById(R.id.et_coupon)).setText(code);
        coupon.findViewById(R.id.title_add).performClick();
        return coupon;
    }

    /** An order as PayActivity asks for one; its id. */
    private String newOrder(int course) {
        String token = DataManager.getInstance(app).getUser_Token();
        // The ids go as strings in the JSON body, e.g. {"c_id":"3","c_type":"1"} for course 3.
        Map<?, ?> data = (Map<?, ?>) call("POST", "/v2/accounting/appOrder", "{\"c_id\":\"" + course + "\",\"c_type\":\"1\"}", token).get("data");
        return (String) data.get("o_id");
    }

    /** OrderActivity as PayActivity starts it, once the order's state is checked. */
    private ActivityController<OrderActivity> startOrder(String id) {
        Map<String, Object> o = server.store.find("orders", "o_id", id);
        // The extras come from the stored row; the price is a float, as OrderActivity reads it.
        Intent in = new Intent(app, OrderActivity.class).putExtra("Coures_Id", ((Number) o.get("c_id")).intValue())
                .putExtra("Order_id", id).putExtra("Order_Name", (String) o.get("o_name"))
                .putExtra("Order_Price", ((Number) o.get("o_price")).floatValue()).putExtra("Buy_Type", 1);
        ActivityController<OrderActivity> order = Robolectric.buildActivity(OrderActivity.class, in).setup();
        // The page checks the order's state behind a progress dialog; waiting until no dialog is
        // showing lets that answer land, whether it keeps the page open or closes it.
        waitFor(() -> DialogProgress.mInstance == null || !DialogProgress.mInstance.isShowing());
        return order;
    }

    private static Intent payWith(OrderActivity order, int method, Class<?> next) {
        // The method is chosen first, then pay is tapped; the order matters, since pay uses
        // whichever method is selected.
        order.findViewById(method).performClick();
        order.findViewById(R.id.tv_pay).performClick();
        return started(order, next);
    }

    private Map<String, Object> lastOrder() {
        java.util.List<Map<String, Object>> all = server.store.list("orders");
        // Throws if the store holds no orders.
        return all.get(all.size() - 1);
    }

    /** The next screen started, skipping others the app started before it. */
    private static Intent started(Activity a, Class<?> screen) {
        // A one-element array lets the lambda store the intent it read.
        Intent[] next = new Intent[1];
        // Each poll takes one started intent off the queue, so intents for other screens are
        // dropped until the wanted one appears.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
