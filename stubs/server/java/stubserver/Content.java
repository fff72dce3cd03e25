/* Stand-in server (stubs/server): messages, collections, check-in, community tags, search, article/activity/lecture
 * details, the version check and the static files (logo, update APK). */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.Store.items;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.same;
import static stubserver.Store.str;

final class Content {
    /** The kinds of page by CollectedInfo/SearchWZInfo flag: 1 article, 2 activity, 3 lecture (auditorium). */
    static final String[] KINDS = {null, "articles", "activities", "auditoriums"};

    private Content() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.api("GET", "/v2/messages", c -> {
            List<Map<String, Object>> mine = st.all("messages", "uid", c.user().get("id"));
            mine.sort((a, b) -> Long.compare(num(b.get("sendtime")), num(a.get("sendtime"))));
            List<Object> out = new ArrayList<>();
            String host = c.base.substring("http://".length());
            for (Map<String, Object> m : mine) {
                out.add(obj("id", m.get("id"), "reading", num(m.get("reading")), "fromer", m.get("fromer"),
                        "message", m.get("message"), "url", str(m.get("url")).replace("{host}", host), "sendtime", num(m.get("sendtime"))));
            }
            return obj("count", out.size(), "messages", out);
        });
        s.api("PUT", "/v2/messages", c -> {
            for (Map<String, Object> m : st.all("messages", "uid", c.user().get("id"))) m.put("reading", 1L);
            return null;
        });
        // The body names the ids as text: {"id":"[3,7,9]"}.
        s.api("DELETE", "/v2/messages", c -> {
            Map<String, Object> u = c.user();
            List<String> ids = new ArrayList<>();
            for (String p : str(c.body().get("id")).replaceAll("[\\[\\]\\s\"]", "").split(",")) if (!p.isEmpty()) ids.add(p);
            st.list("messages").removeIf(m -> same(m.get("uid"), u.get("id")) && ids.contains(str(m.get("id"))));
            return null;
        });
        s.api("GET", "/v2/messages/unread", c -> {
            long n = 0;
            for (Map<String, Object> m : st.all("messages", "uid", c.user().get("id"))) if (num(m.get("reading")) == 0) n++;
            return obj("count", n);
        });
        s.api("GET", "/v2/students/collection", c -> collections(c, st, c.user()));
        s.api("POST", "/v2/qa/collection/cancel/{id}", c -> {
            Map<String, Object> u = c.user();
            st.list("collections").removeIf(r -> same(r.get("uid"), u.get("id")) && same(r.get("id"), c.p("id")));
            return collections(c, st, u);
        });
        s.api("GET", "/v2/sign/{uid}", c -> signs(st, c.user()));
        s.api("GET", "/v2/community/sign/{uid}/{kind}", c -> {
            Map<String, Object> u = c.user();
            if (!(Boolean) signs(st, u).get("signedToday")) {
                st.list("signs").add(obj("uid", u.get("id"), "day", LocalDate.now().toString()));
            }
            return signs(st, u);
        });
        s.api("GET", "/v2/community/communityNavigation", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : st.list("tags")) out.add(obj("id", t.get("id"), "title", t.get("title")));
            return out;
        });
        s.api("GET", "/v2/search", c -> {
            long type = num(c.q("type"));
            String kind = type == 3 ? "courses" : type == 1 ? "articles" : null;
            if (kind == null) throw new StubServer.ApiError(40000, "不支持的搜索类型");
            String word = c.q("word") == null ? "" : c.q("word").trim().toLowerCase(Locale.ROOT);
            long size = c.q("pageSize") == null ? 10 : Math.max(1, num(c.q("pageSize")));
            long page = c.q("page") == null ? 1 : Math.max(1, num(c.q("page")));
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> r : st.list(kind)) {
                String title = str(type == 3 ? r.get("name") : r.get("title"));
                if (title.toLowerCase(Locale.ROOT).contains(word)) hits.add(r);
            }
            List<Object> out = new ArrayList<>();
            for (long k = (page - 1) * size; k < Math.min(hits.size(), page * size); k++) {
                Map<String, Object> r = hits.get((int) k);
                out.add(type == 3 ? obj("courseid", r.get("id"), "pic", c.pic(r.get("pic")), "title", r.get("name"),
                        "titleNew", r.get("name"), "description", str(r.get("description")), "descriptionNew", str(r.get("description")),
                        "oneword", str(r.get("oneword")), "onewordNew", str(r.get("oneword")), "coursetype", str(r.get("coursetype")))
                        : article(c, r));
            }
            return obj("result", out, "total", hits.size());
        });
        s.api("GET", "/v2/activity/detail/{id}", c -> obj("detail", detail(c, item(st, 2, c.p("id")))));
        s.api("GET", "/v2/posts/detail/{id}", c -> obj("detail", detail(c, item(st, 1, c.p("id")))));
        s.api("GET", "/v2/videos/detail/{id}", c -> obj("detail", detail(c, item(st, 3, c.p("id")))));
        // Without a client version on the wire, the release in the store is the answer; none means up to date.
        s.api("GET", "/v2/client/check", c -> {
            Object v = st.data.get("version");
            if (!(v instanceof Map) || str(((Map<?, ?>) v).get("version")).isEmpty()) return null;
            Map<?, ?> r = (Map<?, ?>) v;
            return obj("version", r.get("version"), "description", r.get("description"), "downUrl", c.abs(r.get("downUrl")),
                    "forceUpdate", Boolean.TRUE.equals(r.get("forceUpdate")));
        });
        s.raw("GET", "/static/kaikeba.apk", c -> new StubServer.Raw("application/vnd.android.package-archive", Courses.video("kaikeba.apk")));
        s.raw("GET", "/static/logo.png", c -> new StubServer.Raw("image/png", logo()));
    }

    static Map<String, Object> item(Store st, int flag, Object id) {
        Map<String, Object> r = st.find(KINDS[flag], "id", id);
        if (r == null) throw new StubServer.ApiError(40000, "内容不存在");
        return r;
    }

    /** An article as SearchWZInfo. */
    private static Map<String, Object> article(StubServer.Call c, Map<String, Object> r) {
        return obj("id", r.get("id"), "flag", 1L, "title", r.get("title"), "titleNew", r.get("title"),
                "introduce", str(r.get("introduce")), "introduceNew", str(r.get("introduce")), "cover_image", c.pic(r.get("cover_image")),
                "nickname", str(r.get("nickname")), "avatar", c.pic(r.get("avatar")), "user_id", num(r.get("user_id")),
                "view_count_false", num(r.get("view_count")), "view_count_true", num(r.get("view_count")),
                "like_count", num(r.get("like_count")), "favorite_count", num(r.get("favorite_count")),
                "create_time", num(r.get("create_time")), "start_time", num(r.get("create_time")));
    }

    /** The fields of a page's detail that the share reads, and a few more. */
    private static Map<String, Object> detail(StubServer.Call c, Map<String, Object> r) {
        return obj("id", r.get("id"), "title", r.get("title"), "introduce", str(r.get("introduce")),
                "cover_image", c.pic(r.get("cover_image")), "content", str(r.get("content")),
                "view_count_false", num(r.get("view_count")), "like_count", num(r.get("like_count")),
                "favorite_count", num(r.get("favorite_count")));
    }

    private static Map<String, Object> collections(StubServer.Call c, Store st, Map<String, Object> u) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> r : st.all("collections", "uid", u.get("id"))) {
            int flag = (int) num(r.get("flag"));
            Map<String, Object> it = st.find(KINDS[flag], "id", r.get("id"));
            if (it == null) continue;
            list.add(obj("id", it.get("id"), "flag", flag, "title", it.get("title"), "introduce", str(it.get("introduce")),
                    "auth_name", it.get(flag == 3 ? "speaker" : "nickname") == null ? "开课吧" : it.get(flag == 3 ? "speaker" : "nickname"), "auth_avatar", c.pic(it.get("avatar")),
                    "cover_image", c.pic(it.get("cover_image")), "view_count_false", num(it.get("view_count")),
                    "favorite_count", num(it.get("favorite_count")), "like_count", num(it.get("like_count"))));
        }
        return obj("total", list.size(), "list", list);
    }

    /** This month's check-in days ("dd"), the count of all and whether today is among them. */
    private static Map<String, Object> signs(Store st, Map<String, Object> u) {
        String today = LocalDate.now().toString(), month = today.substring(0, 8);
        List<Object> days = new ArrayList<>();
        boolean signed = false;
        List<Map<String, Object>> all = st.all("signs", "uid", u.get("id"));
        for (Map<String, Object> r : all) {
            String day = str(r.get("day"));
            if (day.startsWith(month)) days.add(obj("signDay", day.substring(8)));
            signed |= day.equals(today);
        }
        return obj("signList", days, "signNum", all.size(), "signedToday", signed);
    }

    private static byte[] logo() throws Exception {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE8, 0x3A, 0x2F));
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.WHITE);
        g.fillOval(30, 30, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
