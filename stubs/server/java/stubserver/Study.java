/* Stand-in server (stubs/server): study: progress reports and node states, practice tasks with their detail and the
 * student's evaluation, usage statistics. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.items;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.same;
import static stubserver.Store.str;

final class Study {
    private Study() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // The course in the path may be a stand-in 1 (offline reports); each node id names its own course.
        s.api("POST", "/v2/study/{c}/video", c -> {
            Map<String, Object> u = c.user();
            for (Map<String, Object> t : items(c.body().get("times"))) {
                long status = num(t.get("end")) > 0 ? 2 : num(t.get("start")) > 0 ? 1 : 0;
                if (status > 0 && Courses.where(st, t.get("nodeid")) != null) mark(st, u, t.get("nodeid"), status);
            }
            return null;
        });
        s.api("GET", "/v2/study/{c}/node/{sub}", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> k = Courses.course(st, c.p("c"));
            List<Map<String, Object>> nodes = items(Courses.module(k, c.p("sub")).get("nodes"));
            Object current = null;
            long seq = -1;
            for (Map<String, Object> n : nodes) {
                Map<String, Object> r = Courses.record(st, u, n.get("nodeid"));
                if (r != null && num(r.get("seq")) > seq) {
                    seq = num(r.get("seq"));
                    current = n.get("nodeid");
                }
            }
            List<Object> states = new ArrayList<>();
            for (Map<String, Object> n : nodes) {
                states.add(obj("nodeid", n.get("nodeid"), "iscurr", same(n.get("nodeid"), current) ? 1 : 0,
                        "status", Courses.status(st, u, n.get("nodeid"))));
            }
            Map<String, Object> e = Courses.enrolment(st, u, k.get("id"));
            return obj("statuss", states, "buytype", e == null ? 0 : num(e.get("buytype")),
                    "studylevel", e == null ? 0 : num(e.get("studylevel")));
        });
        s.api("GET", "/v2/courses/{c}/practise/{n}", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> p = null;
            for (Map<String, Object> r : st.all("practises", "courseid", c.p("c"))) if (same(r.get("nodeid"), c.p("n"))) p = r;
            if (p == null) throw new StubServer.ApiError(40000, "没有这个实训");
            Map<String, Object> e = Courses.enrolment(st, u, p.get("courseid"));
            List<Object> pages = new ArrayList<>();
            if (p.get("ppt_pages") instanceof List) for (Object page : (List<?>) p.get("ppt_pages")) pages.add(c.pic(page));
            return obj("title", p.get("title"), "description", str(p.get("description")), "practiseid", p.get("practiseid"),
                    "cover", c.pic(p.get("cover")), "ppt", pages.isEmpty() ? "" : pages.get(0), "ppt_pages", pages,
                    "vids", p.get("vids") == null ? new ArrayList<>() : p.get("vids"),
                    "bought", e != null && num(e.get("buytype")) > 0 && !(num(e.get("buytype")) == 1 && num(e.get("studylevel")) == 1) ? 1 : 0);
        });
        s.api("GET", "/v2/courses/{c}/resource/{sub}", c -> {
            c.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : st.all("practises", "courseid", c.p("c"))) {
                if (!same(p.get("subid"), c.p("sub"))) continue;
                for (Map<String, Object> r : items(p.get("resources"))) {
                    out.add(obj("name", r.get("name"), "url", c.abs(r.get("url")), "type", num(r.get("type"))));
                }
            }
            return out;
        });
        s.api("GET", "/v2/practises/{p}/detail/{c}", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> p = practise(st, c.p("p"));
            Map<String, Object> r = state(st, u, p.get("practiseid"));
            Map<String, Object> out = obj("status", 0L, "hasJob", num(p.get("hasJob")), "isRedo", 0L, "score", 0L,
                    "remark", "", "content", "", "feedback", 0L, "professional", 0L, "answer", 0L, "result", 0L,
                    "started", num(p.get("started")));
            if (r != null) {
                for (String k : new String[]{"status", "isRedo", "score", "feedback", "professional", "answer", "result"}) {
                    out.put(k, num(r.get(k)));
                }
                out.put("remark", str(r.get("remark")));
                out.put("content", str(r.get("content")));
                out.put("evaltime", str(r.get("evaltime")));
            }
            return out;
        });
        s.api("POST", "/v2/practises/{p}/eval/{class}", c -> {
            Map<String, Object> u = c.user();
            Map<String, Object> r = state(st, u, practise(st, c.p("p")).get("practiseid"));
            Map<String, Object> b = c.body();
            if (r == null || num(r.get("status")) < 2) throw new StubServer.ApiError(40000, "作业还没有批改");
            if (num(r.get("status")) == 3) throw new StubServer.ApiError(51010, "重复请求");
            if (str(b.get("content")).trim().isEmpty()) throw new StubServer.ApiError(40000, "请填写评价");
            for (String k : new String[]{"feedback", "professional", "answer", "result"}) r.put(k, Math.round(Store.dbl(b.get(k))));
            r.put("content", str(b.get("content")));
            r.put("classid", c.p("class"));
            r.put("evaltime", String.valueOf(System.currentTimeMillis() / 1000));
            r.put("status", 3L);
            return null;
        });
        s.api("POST", "/v2/stat/total", c -> {
            Map<String, Object> b = c.body();
            b.put("uid", c.user().get("id"));
            st.list("stats").add(b);
            return null;
        });
    }

    /** Records a node as started (1) or finished (2) for the student; a finished node stays finished. */
    static void mark(Store st, Map<String, Object> u, Object nodeid, long status) {
        Map<String, Object> r = Courses.record(st, u, nodeid);
        if (r == null) {
            r = obj("uid", u.get("id"), "nodeid", num(nodeid), "courseid", ((Map<?, ?>) Courses.where(st, nodeid)[0]).get("id"), "status", 0L);
            st.list("progress").add(r);
        }
        r.put("status", Math.max(num(r.get("status")), status));
        r.put("seq", st.newId());
    }

    static Map<String, Object> practise(Store st, Object id) {
        Map<String, Object> p = st.find("practises", "practiseid", id);
        if (p == null) throw new StubServer.ApiError(40000, "没有这个实训");
        return p;
    }

    /** The student's state of a practice (status 0 not handed in, 1 waiting for review, 2 reviewed, 3 evaluated). */
    static Map<String, Object> state(Store st, Map<String, Object> u, Object practiseid) {
        for (Map<String, Object> r : st.all("practiseStates", "uid", u.get("id"))) {
            if (same(r.get("practiseid"), practiseid)) return r;
        }
        return null;
    }
}
