/* Stand-in server (stubs/server): the H5 pages the app loads, plain HTML. Their links use the app's link commands
 * (utils.webViewClient): kkb://<command>/<args...>, the command at index 2 of the link split on "/". */
package stubserver;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import static stubserver.Store.items;
import static stubserver.Store.num;
import static stubserver.Store.same;
import static stubserver.Store.str;

final class Pages {
    private Pages() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.raw("GET", "/h5/community/{id}", c -> {
            Map<String, Object> tag = found(st.find("tags", "id", c.p("id")));
            StringBuilder b = new StringBuilder();
            for (int flag = 1; flag <= 3; flag++) {
                for (Map<String, Object> r : st.all(Content.KINDS[flag], "tag", tag.get("id"))) {
                    b.append(link("kkb://communityDetail/" + flag + "/" + r.get("id"), str(r.get("title"))));
                }
            }
            for (Map<String, Object> k : st.all("courses", "tag", tag.get("id"))) b.append(course(k));
            List<Map<String, Object>> articles = st.all("articles", "tag", tag.get("id"));
            if (!articles.isEmpty()) {
                Object id = articles.get(0).get("id");
                b.append(link("kkb://swipe/" + c.base + "/h5/article/" + id, "在新页面打开：" + articles.get(0).get("title")));
                b.append(link("kkb://article/" + id + "/0/www", "到网站阅读"));
            }
            List<Map<String, Object>> talks = st.all("auditoriums", "tag", tag.get("id"));
            if (!talks.isEmpty()) b.append(link("kkb://auditorium/" + talks.get(0).get("id") + "/0/www", "到网站听讲座"));
            b.append(link("kkb://search", "搜索课程和文章"));
            b.append(link("kkb://message/" + enc("已是最新内容"), "刷新"));
            if (user(c, st) == null) b.append(link("kkb://login", "登录后参与讨论"));
            return page(str(tag.get("title")) + "社区", b.toString());
        });
        s.raw("GET", "/h5/article/{id}", c -> {
            Map<String, Object> r = found(st.find("articles", "id", c.p("id")));
            return page(str(r.get("title")), "<p>" + esc(str(r.get("nickname"))) + "</p>" + text(r) + related(c, st, r));
        });
        s.raw("GET", "/h5/activity/{id}", c -> {
            Map<String, Object> r = found(st.find("activities", "id", c.p("id")));
            return page(str(r.get("title")), "<p>" + esc(str(r.get("city")) + " " + str(r.get("place"))) + "</p>" + text(r)
                    + related(c, st, r));
        });
        s.raw("GET", "/h5/auditorium/{id}", c -> {
            Map<String, Object> r = found(st.find("auditoriums", "id", c.p("id")));
            return page(str(r.get("title")), "<p>" + esc(str(r.get("speaker")) + " " + str(r.get("speaker_job"))) + "</p>" + text(r)
                    + link("kkb://video/" + host(c) + "/h5/video/" + r.get("id"), "观看讲座视频") + related(c, st, r));
        });
        s.raw("GET", "/h5/video/{id}", c -> {
            Map<String, Object> r = found(st.find("auditoriums", "id", c.p("id")));
            return page(str(r.get("title")), "<video controls width=\"100%\" src=\"/video/" + r.get("vid") + "\"></video>" + text(r));
        });
        // Showing an exercise to its student counts as doing it: the page's links leave it only through goback.
        s.raw("GET", "/h5/exercise/{c}/{n}", c -> {
            Object[] w = Courses.where(st, c.p("n"));
            if (w == null || !same(((Map<?, ?>) w[0]).get("id"), c.p("c"))) throw new StubServer.ApiError(404, "no such exercise");
            Map<?, ?> n = (Map<?, ?>) w[4];
            Map<String, Object> u = user(c, st);
            if (u != null && !"video".equals(n.get("type"))) Study.mark(st, u, n.get("nodeid"), 2);
            return page(str(n.get("title")), "<p>" + esc(str(n.get("question"))) + "</p>"
                    + (u == null ? link("kkb://login", "登录后记录练习") : "") + link("kkb://goback", "完成练习，返回"));
        });
        s.raw("GET", "/h5/course/{id}", c -> {
            Map<String, Object> k = found(st.find("courses", "id", c.p("id")));
            String id = str(k.get("id")), name = enc(str(k.get("name")));
            StringBuilder b = new StringBuilder("<p>" + esc(str(k.get("oneword"))) + "</p><p>" + esc(str(k.get("description")))
                    + "</p><p>￥" + k.get("occupy_price_spec") + "（原价￥" + k.get("occupy_price") + "）</p>");
            b.append(link("kkb://coursesignup/" + id + "/" + name + "/0", "报名（全款）"));
            b.append(link("kkb://coursesignup/" + id + "/" + name + "/1", "报名（首付￥" + k.get("occupy_price_try") + "）"));
            boolean study = false, practice = false;
            for (Map<String, Object> stage : items(k.get("stages"))) {
                for (Map<String, Object> m : items(stage.get("modules"))) {
                    if (num(m.get("type")) == 0 && !study) {
                        study = true;
                        b.append(link("kkb://coursestudy/" + id + "/" + m.get("subid"), "免费试听：" + m.get("title")));
                    } else if (num(m.get("type")) != 0 && !practice) {
                        practice = true;
                        b.append(link("kkb://coursepractise/" + id + "/" + m.get("subid") + "/" + m.get("nodeid") + "/"
                                + m.get("practiseid"), "看看" + m.get("title")));
                    }
                }
            }
            b.append(link("kkb://coursemain/" + id, "进入课程主页"));
            b.append(link("kkb://zixun/" + host(c) + "/h5/consult", "在线咨询"));
            for (Map<String, Object> a : st.all("auditoriums", "courseid", k.get("id"))) {
                b.append(link("kkb://video/" + host(c) + "/h5/video/" + a.get("id"), str(a.get("title"))));
            }
            return page(str(k.get("name")), b.toString());
        });
        s.raw("GET", "/h5/course/{id}/info", c -> {
            Map<String, Object> k = found(st.find("courses", "id", c.p("id")));
            StringBuilder b = new StringBuilder("<p>讲师：" + esc(String.join("、", lectures(k))) + "</p><p>全款￥"
                    + k.get("occupy_price_spec") + "，首付￥" + k.get("occupy_price_try") + "</p>");
            List<Map<String, Object>> stages = items(k.get("stages"));
            for (int i = 0; i < stages.size(); i++) {
                b.append("<h2>").append(i + 1).append(" ").append(esc(str(stages.get(i).get("title")))).append("</h2>");
                for (Map<String, Object> m : items(stages.get(i).get("modules"))) {
                    if (num(m.get("type")) == 0) b.append(link("kkb://coursestudy/" + k.get("id") + "/" + m.get("subid"), str(m.get("title"))));
                    else b.append("<p>").append(esc(str(m.get("title")))).append("</p>");
                    b.append("<ul>");
                    for (Map<String, Object> n : items(m.get("nodes"))) b.append("<li>").append(esc(str(n.get("title")))).append("</li>");
                    b.append("</ul>");
                }
            }
            return page(k.get("name") + " 课程详情", b.toString());
        });
        s.raw("GET", "/h5/consult", c -> page("在线咨询", "<p>课程顾问在线时间：每天 9:00-21:00。</p><p>请留下您的问题，顾问会尽快回复。</p>"
                + (c.q("sText") == null ? "" : "<p>来源：" + esc(c.q("sText")) + "</p>")));
    }

    private static <T> T found(T r) {
        if (r == null) throw new StubServer.ApiError(404, "no such page");
        return r;
    }

    /** The user of the page's ?token= ("0" or none: a guest). */
    private static Map<String, Object> user(StubServer.Call c, Store st) {
        String t = c.q("token");
        return t == null || t.isEmpty() || t.equals("0") ? null : st.find("users", "token", t);
    }

    private static String host(StubServer.Call c) {
        return c.base.substring("http://".length());
    }

    /** The links under an article, activity or lecture: its course, consult, and login for a guest. */
    private static String related(StubServer.Call c, Store st, Map<String, Object> r) {
        Map<String, Object> k = r.get("courseid") == null ? null : st.find("courses", "id", r.get("courseid"));
        return (k == null ? "" : course(k)) + link("kkb://zixun/" + host(c) + "/h5/consult", "咨询课程顾问")
                + (user(c, st) == null ? link("kkb://login", "登录") : "");
    }

    private static String course(Map<String, Object> k) {
        return link("kkb://course/" + k.get("id") + "/" + enc(str(k.get("name"))), "课程：" + k.get("name"));
    }

    private static List<String> lectures(Map<String, Object> k) {
        List<String> out = new java.util.ArrayList<>();
        if (k.get("lectures") instanceof List) for (Object o : (List<?>) k.get("lectures")) out.add(str(o));
        return out;
    }

    private static String text(Map<String, Object> r) {
        return "<p>" + esc(str(r.get("content"))) + "</p>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + esc(text) + "</a></p>";
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
