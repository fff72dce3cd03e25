/* Stand-in server (stubs/server): accounts: verify codes, register, login, passwords, phone, the student's profile
 * and avatar upload, push binding, location, feedback. */
package stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

/**
 * A verify code is only printed to the server's standard output, and nothing is sent to the phone.
 * The register and password flows can then be run by reading that output.
 */
final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] INFO = {"qq", "city", "truename", "sex", "pushswitch", "nickname", "badgeid", "email",
            "avatar", "birthday", "avatar_small", "mobile", "target", "basis", "isinfo"};
    private static final String[] MORE = {"speciality", "cv", "city", "education", "idCard", "job", "sex", "company",
            "idtype", "school", "knowSource", "isinfo", "intentionCity"};
    private static final String[] TEXTS = {"truename", "nickname", "email", "city", "qq", "birthday", "basis", "target",
            "knowSource", "school", "speciality", "company", "job", "cv", "idCard"};
    private static final String[] NUMBERS = {"sex", "education", "pushswitch", "idtype"};

    private Accounts() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.api("POST", "/v2/users/{phone}/verifycode", c -> {
            String phone = phone(c.p("phone"));
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.list("verifycodes").removeIf(r -> phone.equals(r.get("phone")));
            st.list("verifycodes").add(obj("phone", phone, "code", code));
            System.out.println("stand-in server: verify code for " + phone + ": " + code);
            return null;
        });
        s.api("GET", "/v2/users/{phone}/verifycode", c -> {
            checkCode(st, c.p("phone"), c.q("code"));
            return null;
        });
        s.api("POST", "/v2/users/register", c -> {
            Map<String, Object> b = c.body();
            String phone = phone(str(b.get("username")));
            if (st.find("users", "mobile", phone) != null) throw new StubServer.ApiError(51001, "账号已存在");
            String password = password(b.get("password"));
            checkCode(st, phone, str(b.get("verifycode")));
            useCode(st, phone);
            Map<String, Object> u = obj("id", st.newId(), "mobile", phone, "password", password,
                    "nickname", "学员" + phone.substring(7), "sex", 0L, "pushswitch", 1L, "education", 0L, "idtype", 0L,
                    "badgeid", "KKB" + phone.substring(5), "location", b.get("location"), "device_token", b.get("device_token"));
            st.list("users").add(u);
            for (Map<String, Object> m : st.list("messageTemplate")) {
                Map<String, Object> copy = new LinkedHashMap<>(m);
                copy.put("id", st.newId());
                copy.put("uid", u.get("id"));
                copy.put("reading", 0L);
                copy.put("sendtime", System.currentTimeMillis() / 1000);
                st.list("messages").add(copy);
            }
            return session(c, u);
        });
        s.api("POST", "/v2/users/login", c -> {
            Map<String, Object> b = c.body();
            Map<String, Object> u = st.find("users", "mobile", str(b.get("username")).trim());
            if (u == null) throw new StubServer.ApiError(51005, "账号不存在");
            if (!str(u.get("password")).equals(str(b.get("password")))) throw new StubServer.ApiError(51006, "账号或密码错误");
            if (b.get("device_token") != null) u.put("device_token", b.get("device_token"));
            return session(c, u);
        });
        s.api("PUT", "/v2/users/{phone}/pwdbycode", c -> {
            Map<String, Object> u = st.find("users", "mobile", c.p("phone"));
            if (u == null) throw new StubServer.ApiError(51005, "账号不存在");
            Map<String, Object> b = c.body();
            String password = password(b.get("password"));
            checkCode(st, c.p("phone"), str(b.get("verify")));
            useCode(st, c.p("phone"));
            u.put("password", password);
            return null;
        });
        s.api("PUT", "/v2/users/pwdbyold", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> b = c.body();
            if (!str(u.get("password")).equals(str(b.get("verify")))) throw new StubServer.ApiError(51006, "账号或密码错误");
            u.put("password", password(b.get("password")));
            return null;
        });
        s.api("PUT", "/v2/users/{phone}/resetphone", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> b = c.body();
            if (!c.p("phone").equals(u.get("mobile"))) throw new StubServer.ApiError(51004, "验证失败");
            String newphone = phone(str(b.get("newphone")).trim());
            if (st.find("users", "mobile", newphone) != null) throw new StubServer.ApiError(51001, "账号已存在");
            checkCode(st, c.p("phone"), str(b.get("oldcode")));
            checkCode(st, newphone, str(b.get("newcode")));
            useCode(st, c.p("phone"));
            useCode(st, newphone);
            u.put("mobile", newphone);
            return null;
        });
        s.api("POST", "/v2/users/logout", c -> {
            c.user().remove("token");
            return null;
        });
        s.api("POST", "/v2/users/location", c -> {
            Map<String, Object> b = c.body();
            c.user().put("location", obj("x", b.get("x"), "y", b.get("y")));
            return null;
        });
        s.api("POST", "/v2/push/bind", c -> {
            Map<String, Object> u = c.guestOrUser();
            String device = str(c.body().get("deviceToken"));
            if (device.isEmpty()) throw new StubServer.ApiError(40000, "缺少设备号");
            st.list("devices").removeIf(r -> device.equals(r.get("deviceToken")));
            st.list("devices").add(obj("deviceToken", device, "uid", u == null ? null : u.get("id")));
            return null;
        });
        s.api("GET", "/v2/students/{uid}", c -> info(c, c.user(), INFO));
        s.api("GET", "/v2/students/{uid}/moreinfo", c -> info(c, c.user(), MORE));
        s.api("PUT", "/v2/students/{uid}", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> b = c.body();
            for (String k : TEXTS) if (b.get(k) != null) u.put(k, str(b.get(k)));
            // Gson sends every int of SetUserInfoInModel, also with the nickname and avatar edits; sex counts with the
            // forms that name truename, the others only with the whole form, which names nickname too.
            if (b.containsKey("truename")) for (String k : NUMBERS)
                if (b.get(k) != null && ("sex".equals(k) || b.containsKey("nickname"))) u.put(k, num(b.get(k)));
            if (b.get("avatar") != null) {
                String url = c.base + "/static/upload/" + str(b.get("avatar"));
                u.put("avatar", url);
                u.put("avatar_small", url);
            }
            return info(c, u, INFO);
        });
        s.api("GET", "/v2/qiniu/token", c -> {
            Map<String, Object> u = c.user();
            String type = c.q("type") == null ? "png" : c.q("type");
            String key = "avatar_" + u.get("id") + "_" + st.newId() + "." + type;
            String uptoken = newToken();
            st.list("uptokens").add(obj("uptoken", uptoken, "key", key, "uid", u.get("id")));
            return obj("uptoken", uptoken, "key", key);
        });
        // Takes the raw request body as the file and reads the token and key from the query.
        // Qiniu's form upload instead takes a multipart form with token, key and file fields.
        s.raw("POST", "/upload", c -> {
            Map<String, Object> t = st.find("uptokens", "uptoken", c.q("token"));
            if (t == null || !str(t.get("key")).equals(c.q("key"))) {
                StubServer.Raw r = StubServer.Raw.json(obj("error", "bad token"));
                r.status = 401;
                return r;
            }
            st.list("uptokens").remove(t);
            st.list("uploads").add(obj("key", c.q("key"), "bytes", c.raw));
            return StubServer.Raw.json(obj("key", c.q("key")));
        });
        s.raw("GET", "/static/upload/{key}", c -> {
            Map<String, Object> f = st.find("uploads", "key", c.p("key"));
            if (f == null) throw new StubServer.ApiError(404, "no such file");
            return new StubServer.Raw(c.p("key").endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) f.get("bytes"));
        });
        s.api("POST", "/v2/feedback", c -> {
            Map<String, Object> u = c.guestOrUser();
            Map<String, Object> b = c.body();
            if (str(b.get("content")).trim().isEmpty()) throw new StubServer.ApiError(40000, "反馈内容不能为空");
            st.list("feedback").add(obj("uid", u == null ? null : u.get("id"), "content", b.get("content"),
                    "contact", b.get("contact"), "time", System.currentTimeMillis() / 1000));
            return null;
        });
    }

    private static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new StubServer.ApiError(51002, "账号无效");
        return phone;
    }

    private static String password(Object p) {
        if (str(p).length() < 6) throw new StubServer.ApiError(51003, "密码太简单");
        return str(p);
    }

    private static void checkCode(Store st, String phone, String code) {
        Map<String, Object> r = st.find("verifycodes", "phone", phone);
        if (r == null || code == null || !r.get("code").equals(code.trim())) throw new StubServer.ApiError(51004, "验证失败");
    }

    private static void useCode(Store st, String phone) {
        st.list("verifycodes").removeIf(r -> phone.equals(r.get("phone")));
    }

    private static String newToken() {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < 32; k++) b.append(Integer.toHexString(RANDOM.nextInt(16)));
        return b.toString();
    }

    /** A new token for the user (an older one lapses) and the LoginRegistOutModel data. */
    private static Map<String, Object> session(StubServer.Call c, Map<String, Object> u) {
        u.put("token", newToken());
        return obj("id", str(u.get("id")), "name", str(u.get("nickname")), "avatar", avatar(c, u), "token", u.get("token"));
    }

    static String avatar(StubServer.Call c, Map<String, Object> u) {
        return u.get("avatar") != null ? str(u.get("avatar")) : c.base + "/static/logo.png";
    }

    private static Map<String, Object> info(StubServer.Call c, Map<String, Object> u, String[] fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : fields) {
            Object v = u.get(k);
            if (k.equals("avatar") || k.equals("avatar_small")) v = avatar(c, u);
            else if (k.equals("isinfo")) v = str(u.get("truename")).isEmpty() || str(u.get("city")).isEmpty() ? 0 : 1;
            else if (k.equals("sex") || k.equals("education") || k.equals("idtype") || k.equals("pushswitch")) v = num(v);
            else if (v == null) v = "";
            m.put(k, v);
        }
        return m;
    }
}
