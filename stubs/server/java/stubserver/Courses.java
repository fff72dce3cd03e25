/* Stand-in server (stubs/server): courses: topic, price, roadmap, modules and their nodes, the student's courses,
 * share content and the video bytes. A course holds stages, a stage modules (type 0 video, 1 practice), a video
 * module nodes ("video" or "exercise"); the student's buytype/studylevel per course are in "enrolments". */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.items;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.same;
import static stubserver.Store.str;

final class Courses {
    private Courses() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.api("GET", "/v2/courses/{c}", c -> obj("name", course(st, c.p("c")).get("name")));
        s.api("GET", "/v2/study/{c}/topic", c -> topic(c, st, c.guestOrUser(), course(st, c.p("c"))));
        s.api("GET", "/v2/accounting/{c}/price", c -> {
            c.guestOrUser();
            Map<String, Object> k = course(st, c.p("c"));
            return obj("occupy_price", k.get("occupy_price"), "occupy_price_try", k.get("occupy_price_try"),
                    "practise_price", k.get("practise_price"), "occupy_price_spec", k.get("occupy_price_spec"),
                    "course_type", k.get("coursetype"), "name", k.get("name"));
        });
        s.api("GET", "/v2/study/{c}/roadmap", c -> {
            Map<String, Object> u = c.guestOrUser();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> stage : items(course(st, c.p("c")).get("stages"))) {
                List<Object> subs = new ArrayList<>();
                long started = 0, finished = 0;
                for (Map<String, Object> m : items(stage.get("modules"))) {
                    Map<String, Object> info = module(c, st, u, m);
                    subs.add(info);
                    if (num(info.get("status")) > 0) started++;
                    if (num(info.get("status")) == 2) finished++;
                }
                out.add(obj("id", stage.get("id"), "title", stage.get("title"), "description", str(stage.get("description")),
                        "status", finished == subs.size() && finished > 0 ? 2L : started > 0 ? 1L : 0L, "subs", subs));
            }
            return out;
        });
        s.api("GET", "/v2/courses/{c}/node/{sub}", c -> {
            c.guestOrUser();
            Map<String, Object> m = module(course(st, c.p("c")), c.p("sub"));
            List<Object> nodes = new ArrayList<>();
            for (Map<String, Object> n : items(m.get("nodes"))) {
                boolean video = "video".equals(n.get("type"));
                nodes.add(obj("nodeid", n.get("nodeid"), "free", num(n.get("free")), "title", n.get("title"),
                        "type", n.get("type"), "vid", video ? n.get("vid") : null, "duration", str(n.get("duration")),
                        "filesize", video ? size(str(n.get("vid"))) : 0));
            }
            return obj("title", m.get("title"), "description", str(m.get("description")), "lectures_mini",
                    m.get("lectures") == null ? new ArrayList<>() : m.get("lectures"), "nodes", nodes);
        });
        s.api("GET", "/v2/courses/{c}/nodes/{n}", c -> {
            Object[] w = where(st, c.p("n"));
            if (w == null || !same(((Map<?, ?>) w[0]).get("id"), c.p("c"))) throw new StubServer.ApiError(40000, "没有这个课时");
            Map<?, ?> k = (Map<?, ?>) w[0], stage = (Map<?, ?>) w[2], m = (Map<?, ?>) w[3], n = (Map<?, ?>) w[4];
            return obj("name", k.get("name"), "pic", c.pic(k.get("pic")), "id", n.get("nodeid"),
                    "title", String.format("%02d %s", (Integer) w[1] + 1, stage.get("title")), "subid", m.get("subid"),
                    "subtitle", m.get("title"), "nodetitle", n.get("title"), "vid", n.get("vid"),
                    "duration", str(n.get("duration")), "filesize", size(str(n.get("vid"))));
        });
        s.api("GET", "/v2/content/cshare", c -> {
            for (Map<String, Object> k : st.list("courses")) {
                for (Map<String, Object> stage : items(k.get("stages"))) {
                    for (Map<String, Object> m : items(stage.get("modules"))) {
                        if (same(m.get("subid"), c.q("sectionid"))) {
                            return obj("coursename", k.get("name"), "sectionname", m.get("title"),
                                    "description", str(m.get("description")), "url", c.base + "/h5/course/" + k.get("id"),
                                    "pic", c.base + "/static/logo.png");
                        }
                    }
                }
            }
            throw new StubServer.ApiError(40000, "没有这个模块");
        });
        s.api("GET", "/v2/students/{uid}/stuCourses", c -> {
            Map<String, Object> u = c.user();
            List<Object> system = new ArrayList<>(), single = new ArrayList<>();
            for (Map<String, Object> e : st.all("enrolments", "uid", u.get("id"))) {
                Map<String, Object> k = course(st, e.get("courseid"));
                long[] count = progress(st, u, k);
                long buytype = num(e.get("buytype"));
                Map<String, Object> info = obj("courseid", k.get("id"), "courseId", k.get("id"), "name", k.get("name"),
                        "title", k.get("name"), "hours", str(k.get("hours")), "longtime", str(k.get("longtime")),
                        "pic", c.pic(k.get("pic")), "oneword", str(k.get("oneword")), "className", str(e.get("classname")),
                        "progress", String.valueOf(count[1] == 0 ? 0 : count[0] * 100 / count[1]),
                        "buytype", buytype, "buyType", buytype > 0 ? 1L : 0L, "studylevel", num(e.get("studylevel")));
                ("体系课".equals(k.get("coursetype")) ? system : single).add(info);
            }
            return obj("systemCourses", system, "singleCourses", single);
        });
        s.raw("GET", "/video/{vid}", c -> {
            if (!knownVid(st, c.p("vid"))) throw new StubServer.ApiError(404, "no such video");
            byte[] all = video(c.p("vid"));
            int from = 0;
            // Only the start of the range is read and the requested end is ignored, so a 206
            // always runs to the last byte. A start past the end still gives 206 with an empty
            // body, where HTTP would answer 416 Range Not Satisfiable.
            if (c.range != null && c.range.matches("bytes=\\d+-\\d*")) from = Integer.parseInt(c.range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // The body is the pseudo-random bytes from video(), not a playable MP4, though it is
            // labelled video/mp4.
            if (from == 0) return new StubServer.Raw("video/mp4", all);
            StubServer.Raw r = new StubServer.Raw("video/mp4", java.util.Arrays.copyOfRange(all, Math.min(from, all.length), all.length));
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
            return r;
        });
    }

    static Map<String, Object> course(Store st, Object id) {
        Map<String, Object> k = st.find("courses", "id", id);
        if (k == null) throw new StubServer.ApiError(52000, "课程未上线");
        return k;
    }

    static Map<String, Object> module(Map<String, Object> course, Object subid) {
        for (Map<String, Object> stage : items(course.get("stages"))) {
            for (Map<String, Object> m : items(stage.get("modules"))) if (same(m.get("subid"), subid)) return m;
        }
        throw new StubServer.ApiError(40000, "没有这个模块");
    }

    /** Where a node id lives: {course, stage index, stage, module, node}, or null. */
    static Object[] where(Store st, Object nodeid) {
        for (Map<String, Object> k : st.list("courses")) {
            List<Map<String, Object>> stages = items(k.get("stages"));
            for (int i = 0; i < stages.size(); i++) {
                for (Map<String, Object> m : items(stages.get(i).get("modules"))) {
                    for (Map<String, Object> n : items(m.get("nodes"))) {
                        if (same(n.get("nodeid"), nodeid)) return new Object[]{k, i, stages.get(i), m, n};
                    }
                }
            }
        }
        return null;
    }

    static Map<String, Object> enrolment(Store st, Map<String, Object> u, Object courseid) {
        if (u == null) return null;
        for (Map<String, Object> e : st.all("enrolments", "uid", u.get("id"))) if (same(e.get("courseid"), courseid)) return e;
        return null;
    }

    /** The student's record of a node (status 0 not started, 1 started, 2 finished; seq orders them), or null. */
    static Map<String, Object> record(Store st, Map<String, Object> u, Object nodeid) {
        if (u == null) return null;
        for (Map<String, Object> r : st.all("progress", "uid", u.get("id"))) if (same(r.get("nodeid"), nodeid)) return r;
        return null;
    }

    static long status(Store st, Map<String, Object> u, Object nodeid) {
        Map<String, Object> r = record(st, u, nodeid);
        return r == null ? 0 : num(r.get("status"));
    }

    /** {finished nodes, all nodes} of a course for the student. */
    static long[] progress(Store st, Map<String, Object> u, Map<String, Object> course) {
        long[] out = new long[2];
        for (Map<String, Object> stage : items(course.get("stages"))) {
            for (Map<String, Object> m : items(stage.get("modules"))) {
                for (Map<String, Object> n : items(m.get("nodes"))) {
                    out[1]++;
                    if (status(st, u, n.get("nodeid")) == 2) out[0]++;
                }
            }
        }
        return out;
    }

    /** A module as ModuleInfo, with the student's progress (video) or practice state. */
    static Map<String, Object> module(StubServer.Call c, Store st, Map<String, Object> u, Map<String, Object> m) {
        Map<String, Object> out = obj("subid", m.get("subid"), "type", num(m.get("type")), "title", m.get("title"),
                "description", str(m.get("description")), "pic", c.pic(m.get("pic")));
        if (num(m.get("type")) == 0) {
            long vt = 0, va = 0, et = 0, ea = 0, started = 0, free = 0;
            List<Map<String, Object>> nodes = items(m.get("nodes"));
            for (Map<String, Object> n : nodes) {
                long status = status(st, u, n.get("nodeid"));
                boolean video = "video".equals(n.get("type"));
                if (video) vt++; else et++;
                if (status == 2) { if (video) va++; else ea++; }
                if (status > 0) started++;
                if (num(n.get("free")) != 0) free = 1;
            }
            out.put("status", va + ea == nodes.size() && started > 0 ? 2L : started > 0 ? 1L : 0L);
            out.putAll(obj("v_total", vt, "v_actual", va, "e_total", et, "e_actual", ea, "free", free,
                    "nodeid", nodes.isEmpty() ? 0 : nodes.get(0).get("nodeid")));
        } else {
            Map<String, Object> p = st.find("practises", "practiseid", m.get("practiseid"));
            Map<String, Object> state = u == null || p == null ? null : Study.state(st, u, p.get("practiseid"));
            long detail = state == null ? 0 : num(state.get("status"));
            // p_status on the module grid's scale: 0 not started, 1 started, 2 handed in, 3 reviewed, 4 evaluated.
            long pStatus = p == null || num(p.get("started")) == 0 ? 0 : detail + 1;
            out.putAll(obj("status", detail >= 2 ? 2L : Math.min(pStatus, 1L), "p_status", pStatus,
                    "p_score", state == null ? 0 : num(state.get("score")), "isRedo", state == null ? 0 : num(state.get("isRedo")),
                    "hasJob", p == null ? 0 : num(p.get("hasJob")), "nodeid", m.get("nodeid"), "practiseid", m.get("practiseid")));
        }
        return out;
    }

    private static Map<String, Object> topic(StubServer.Call c, Store st, Map<String, Object> u, Map<String, Object> k) {
        Map<String, Object> e = enrolment(st, u, k.get("id"));
        long buytype = e == null ? 0 : num(e.get("buytype"));
        long vTotal = 0, vDone = 0, pTotal = 0, pDone = 0, seq = -1;
        Map<String, Object> curr = null, currNode = null;
        for (Map<String, Object> stage : items(k.get("stages"))) {
            for (Map<String, Object> m : items(stage.get("modules"))) {
                if (curr == null && seq < 0) curr = m;
                if (num(m.get("type")) != 0) {
                    pTotal++;
                    Map<String, Object> state = u == null ? null : Study.state(st, u, m.get("practiseid"));
                    if (state != null && num(state.get("status")) >= 2) pDone++;
                    continue;
                }
                for (Map<String, Object> n : items(m.get("nodes"))) {
                    Map<String, Object> r = record(st, u, n.get("nodeid"));
                    if ("video".equals(n.get("type"))) {
                        vTotal++;
                        if (r != null && num(r.get("status")) == 2) vDone++;
                    }
                    if (r != null && num(r.get("seq")) > seq) {
                        seq = num(r.get("seq"));
                        curr = m;
                        currNode = n;
                    }
                }
            }
        }
        long count = 0, top = 1, mine = progress(st, u, k)[0];
        for (Map<String, Object> other : st.list("enrolments")) {
            if (!same(other.get("courseid"), k.get("id")) || num(other.get("buytype")) == 0) continue;
            count++;
            if (progress(st, st.find("users", "id", other.get("uid")), k)[0] > mine) top++;
        }
        boolean practice = curr != null && num(curr.get("type")) != 0;
        Object nodeid = currNode != null ? currNode.get("nodeid") : curr == null ? 0
                : practice ? curr.get("nodeid") : items(curr.get("nodes")).isEmpty() ? 0 : items(curr.get("nodes")).get(0).get("nodeid");
        return obj("name", k.get("name"), "pic", c.pic(k.get("pic")), "buytype", buytype,
                "studylevel", e == null ? 0 : num(e.get("studylevel")), "classname", e == null ? "" : str(e.get("classname")),
                "classid", e == null ? 0 : num(e.get("classid")), "class_status", e == null || str(e.get("classname")).isEmpty() ? 0 : 1,
                "status", buytype > 0 ? 1 : 0, "endtime", e == null ? 0 : num(e.get("endtime")), "longtime", num(k.get("longtime")),
                "classtop", buytype > 0 ? top : 0, "count", count, "actual", mine,
                "video_hour", vTotal, "curr_v_hour", vDone, "p_hour", pTotal, "p_actual", pDone, "curr_p_hour", pDone,
                "curr_type", practice ? 1 : 0, "curr_secid", curr == null ? 0 : curr.get("subid"), "curr_id", nodeid,
                "curr_nodeid", nodeid, "curr_practise_id", practice ? curr.get("practiseid") : 0,
                "curr_title", curr == null ? "" : curr.get("title"));
    }

    static boolean knownVid(Store st, String vid) {
        for (Map<String, Object> k : st.list("courses")) {
            for (Map<String, Object> stage : items(k.get("stages"))) {
                for (Map<String, Object> m : items(stage.get("modules"))) {
                    for (Map<String, Object> n : items(m.get("nodes"))) if (vid.equals(n.get("vid"))) return true;
                }
            }
        }
        for (Map<String, Object> p : st.list("practises")) if (p.get("vids") instanceof List && ((List<?>) p.get("vids")).contains(vid)) return true;
        return st.find("auditoriums", "vid", vid) != null;
    }

    /** The length of a video's bytes: 200-300 KB, fixed per vid. */
    static int size(String vid) {
        return 200000 + (int) (((vid.hashCode() * 0x9E3779B97F4A7C15L) >>> 33) % 100000);
    }

    /** A video's bytes: the same for a vid every time. */
    static byte[] video(String vid) {
        byte[] b = new byte[size(vid)];
        long x = vid.hashCode() * 0x9E3779B97F4A7C15L;
        for (int k = 0; k < b.length; k++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            b[k] = (byte) (x >>> 56);
        }
        return b;
    }
}
