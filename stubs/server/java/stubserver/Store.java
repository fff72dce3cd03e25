/* Stand-in server (stubs/server): the in-memory store, seeded from one data file. */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** The seeded collections by name, each a list of records. */
    public final Map<String, Object> data;
    private long nextId = 1000;

    Store(Map<String, Object> data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    static Store load(File f) throws IOException {
        Object d = Json.parse(new String(StubServer.readFile(f), StandardCharsets.UTF_8));
        return new Store(d instanceof Map ? (Map<String, Object>) d : new LinkedHashMap<String, Object>());
    }

    /** The records of a collection; an empty one is made on first use. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String name) {
        Object l = data.get(name);
        if (l == null) {
            l = new ArrayList<Map<String, Object>>();
            data.put(name, l);
        }
        return (List<Map<String, Object>>) l;
    }

    /** The first record whose field equals the value (numbers and text compare by their text), or null. */
    public Map<String, Object> find(String name, String field, Object value) {
        for (Map<String, Object> r : list(name)) {
            if (same(r.get(field), value)) return r;
        }
        return null;
    }

    public List<Map<String, Object>> all(String name, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(name)) {
            if (same(r.get(field), value)) out.add(r);
        }
        return out;
    }

    public synchronized long newId() {
        return ++nextId;
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        return text(a).equals(text(b));
    }

    /** A number of the store (Long, Double or numeric text) as a long; 0 for none. */
    public static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : (long) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double dbl(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text of a field; "" for none. */
    public static String str(Object o) {
        return o == null ? "" : text(o);
    }

    /** A record from key/value pairs, in order. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> items(Object l) {
        return l instanceof List ? (List<Map<String, Object>>) l : new ArrayList<Map<String, Object>>();
    }

    static String text(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }
}
