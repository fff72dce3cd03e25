/* Stand-in server (stubs/server): sign-up, coupons, orders and the pay parameters. An order stays 待付款 until paid;
 * the billing stand-ins never pay, so only a cancel changes it here. */
package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.dbl;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.same;
import static stubserver.Store.str;

final class Orders {
    static final String UNPAID = "待付款", CANCELLED = "已取消", PAID = "已支付";
    private static final String[] FORM = {"truename", "qq", "target", "basis"};

    private Orders() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.api("POST", "/v2/students/{uid}/signup/{c}", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> k = Courses.course(st, c.p("c"));
            Map<String, Object> b = c.body();
            if (str(b.get("truename")).trim().isEmpty()) throw new StubServer.ApiError(40000, "请填写姓名");
            st.list("signups").removeIf(r -> same(r.get("uid"), u.get("id")) && same(r.get("courseid"), k.get("id")));
            Map<String, Object> form = obj("uid", u.get("id"), "courseid", k.get("id"), "time", System.currentTimeMillis() / 1000);
            for (String f : FORM) {
                form.put(f, str(b.get(f)).trim());
                if (!str(b.get(f)).trim().isEmpty()) u.put(f, str(b.get(f)).trim());
            }
            st.list("signups").add(form);
            return null;
        });
        s.api("GET", "/v2/students/signupCourse", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> k = Courses.course(st, c.q("c_id"));
            checkLevel(st, u, k);
            Map<String, Object> form = u;
            for (Map<String, Object> r : st.all("signups", "uid", u.get("id"))) if (same(r.get("courseid"), k.get("id"))) form = r;
            return obj("s_truename", str(form.get("truename")), "s_qq", str(form.get("qq")), "s_target", str(form.get("target")),
                    "s_basis", str(form.get("basis")), "c_title", k.get("name"), "c_pic", c.pic(k.get("pic")),
                    "c_price", price(k, num(c.q("c_type"))));
        });
        s.api("POST", "/v2/accounting/{c}/check", c -> {
            c.user();
            Map<String, Object> coupon = coupon(st, Courses.course(st, c.p("c")), str(c.body().get("couponcode")).trim());
            return obj("money", dbl(coupon.get("money")));
        });
        s.api("POST", "/v2/accounting/appOrder", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> b = c.body();
            Map<String, Object> k = Courses.course(st, b.get("c_id"));
            checkLevel(st, u, k);
            long type = b.get("c_type") == null ? 1 : num(b.get("c_type"));
            double price = price(k, type), off = 0;
            // o_type: bit 0 first payment, bit 1 with a coupon (OrderInfo). Text that is no coupon code is no coupon.
            long otype = type == 2 ? 1 : 0;
            String code = str(b.get("cp_code")).trim();
            if (st.find("coupons", "code", code) != null) {
                off = Math.min(dbl(coupon(st, k, code).get("money")), price - 0.01);
                otype |= 2;
            }
            Map<String, Object> o = obj("o_id", "KKB" + st.newId(), "uid", u.get("id"), "c_id", k.get("id"), "c_type", type,
                    "o_name", k.get("name") + suffix(type), "c_pic", k.get("pic"), "c_price", String.format("%.2f", price),
                    "o_price", Math.max(0.01, round(price - off)), "cp_price", round(off), "o_type", otype,
                    "cp_code", code, "status", UNPAID, "time", System.currentTimeMillis() / 1000);
            st.list("orders").add(o);
            return obj("o_id", o.get("o_id"), "o_name", o.get("o_name"), "o_price", o.get("o_price"), "cp_price", o.get("cp_price"));
        });
        s.api("GET", "/v2/accounting/{o}/orderDetail", c -> obj("status", order(st, c.user(), c.p("o")).get("status")));
        s.api("POST", "/v2/accounting/appAlipay", c -> {
            Map<String, Object> o = payable(order(st, c.user(), c.body().get("o_id")));
            String param = "partner=\"kkb-standin\"&out_trade_no=\"" + o.get("o_id") + "\"&subject=\"" + o.get("o_name")
                    + "\"&total_fee=\"" + String.format("%.2f", dbl(o.get("o_price"))) + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
            return obj("param", param + "&sign=\"" + md5(param) + "\"&sign_type=\"MD5\"");
        });
        s.api("POST", "/v2/accounting/appWeixinPay", c -> {
            Map<String, Object> o = payable(order(st, c.user(), c.body().get("o_id")));
            String nonce = md5(o.get("o_id") + ":" + System.nanoTime()).substring(0, 16);
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            Map<String, Object> p = obj("appid", "wx-kkb-standin", "noncestr", nonce, "packagevalue", "Sign=WXPay",
                    "partnerid", "1900000109", "prepayid", "wx" + o.get("o_id"), "timestamp", time);
            StringBuilder signed = new StringBuilder();
            // The signed string is taken in map order, ends in '&' and has no merchant key, unlike
            // WeChat Pay's scheme, which sorts the keys and appends key= with the merchant key
            // before hashing.
            for (Map.Entry<String, Object> e : p.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            p.put("sign", md5(signed.toString()).toUpperCase());
            return p;
        });
        s.api("GET", "/v2/accounting/appUnPay", c -> {
            Map<String, Object> u = c.user();
            long limit = c.q("limit") == null ? 100 : num(c.q("limit"));
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> mine = st.all("orders", "uid", u.get("id"));
            for (int k = mine.size() - 1; k >= 0 && out.size() < limit; k--) {
                Map<String, Object> o = mine.get(k);
                if (!UNPAID.equals(o.get("status"))) continue;
                out.add(obj("o_id", o.get("o_id"), "o_name", o.get("o_name"), "c_id", o.get("c_id"), "c_pic", c.pic(o.get("c_pic")),
                        "c_price", o.get("c_price"), "o_price", o.get("o_price"), "cp_price", o.get("cp_price"), "o_type", o.get("o_type")));
            }
            return out;
        });
        s.api("PUT", "/v2/accounting/{o}/cancel", c -> cancel(payable(order(st, c.user(), c.p("o")))));
    }

    /** 54005 when the student already has the whole employment level (buytype 1, studylevel 3) of the course. */
    private static void checkLevel(Store st, Map<String, Object> u, Map<String, Object> k) {
        Map<String, Object> e = Courses.enrolment(st, u, k.get("id"));
        if (e != null && num(e.get("buytype")) == 1 && num(e.get("studylevel")) >= 3) {
            throw new StubServer.ApiError(54005, "已购买高级别服务");
        }
    }

    /** The price of a course type: 1 full, 2 first payment, 3 the rest after it, 5 upgrade from practice level. */
    static double price(Map<String, Object> k, long type) {
        double spec = dbl(k.get("occupy_price_spec"));
        if (type == 2) return dbl(k.get("occupy_price_try"));
        if (type == 3) return round(spec - dbl(k.get("occupy_price_try")));
        if (type == 5) return round(spec - dbl(k.get("practise_price")));
        return spec;
    }

    private static String suffix(long type) {
        return type == 2 ? "（首付）" : type == 3 ? "（尾款）" : type == 5 ? "（升级就业）" : "";
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static Map<String, Object> coupon(Store st, Map<String, Object> k, String code) {
        Map<String, Object> r = st.find("coupons", "code", code);
        if (r == null || num(r.get("courseid")) != 0 && !same(r.get("courseid"), k.get("id"))) {
            throw new StubServer.ApiError(54001, "优惠码无效");
        }
        if (Boolean.TRUE.equals(r.get("used"))) throw new StubServer.ApiError(54002, "优惠码已使用");
        if (num(r.get("expire")) > 0 && num(r.get("expire")) < System.currentTimeMillis() / 1000) {
            throw new StubServer.ApiError(54003, "优惠码过期");
        }
        return r;
    }

    /** The order by id; a caller with a token must own it. */
    private static Map<String, Object> order(Store st, Map<String, Object> u, Object id) {
        Map<String, Object> o = st.find("orders", "o_id", id);
        if (o == null) throw new StubServer.ApiError(54008, "订单不存在");
        if (u != null && !same(o.get("uid"), u.get("id"))) throw new StubServer.ApiError(54009, "无权操作此订单");
        return o;
    }

    private static Map<String, Object> payable(Map<String, Object> o) {
        if (CANCELLED.equals(o.get("status"))) throw new StubServer.ApiError(54010, "订单已取消");
        if (PAID.equals(o.get("status"))) throw new StubServer.ApiError(54011, "订单已支付");
        return o;
    }

    private static Object cancel(Map<String, Object> o) {
        o.put("status", CANCELLED);
        return null;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
