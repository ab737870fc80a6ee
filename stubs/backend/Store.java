// Stand-in backend (plain JDK): the record store. Tables of records (maps), relations between users and
// records (praise, follow, collect, ...), sessions and the SMS codes it has sent. Everything is in memory.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** token -> session {userId, expire} */
    public final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    /** phone or e-mail -> the last code sent to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    public int nextId() {
        return ids.incrementAndGet();
    }

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** a copy of the table's records, safe to iterate */
    public synchronized List<Map<String, Object>> all(String name) {
        return new ArrayList<>(table(name));
    }

    /** adds the record, giving it idKey = a new id when it has none */
    public synchronized Map<String, Object> insert(String name, String idKey, Map<String, Object> record) {
        if (idKey != null && isEmpty(record.get(idKey))) {
            record.put(idKey, nextId());
        }
        table(name).add(record);
        return record;
    }

    public synchronized Map<String, Object> find(String name, String key, Object value) {
        for (Map<String, Object> r : table(name)) {
            if (same(r.get(key), value)) {
                return r;
            }
        }
        return null;
    }

    /** records whose values equal the filter's, for the filter keys that the record has */
    public synchronized List<Map<String, Object>> where(String name, Map<String, ?> filter) {
        return where(name, filter, false);
    }

    /** strict: a record that lacks a filter key does not match */
    public synchronized List<Map<String, Object>> where(String name, Map<String, ?> filter, boolean strict) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(name)) {
            boolean ok = true;
            for (Map.Entry<String, ?> f : filter.entrySet()) {
                if ((strict || r.containsKey(f.getKey())) && !same(r.get(f.getKey()), f.getValue())) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized boolean remove(String name, Map<String, Object> record) {
        return table(name).remove(record);
    }

    /** flips the relation; true when it is on afterwards */
    public synchronized boolean toggle(String rel, Object userId, Object targetId) {
        Map<String, Object> r = relation(rel, userId, targetId);
        if (r != null) {
            table("relations").remove(r);
            return false;
        }
        set(rel, userId, targetId);
        return true;
    }

    public synchronized void set(String rel, Object userId, Object targetId) {
        if (relation(rel, userId, targetId) == null) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("rel", rel);
            r.put("userId", userId);
            r.put("targetId", targetId);
            r.put("createTime", System.currentTimeMillis());
            table("relations").add(r);
        }
    }

    public synchronized boolean has(String rel, Object userId, Object targetId) {
        return relation(rel, userId, targetId) != null;
    }

    public synchronized int count(String rel, Object targetId) {
        int n = 0;
        for (Map<String, Object> r : table("relations")) {
            if (r.get("rel").equals(rel) && same(r.get("targetId"), targetId)) {
                n++;
            }
        }
        return n;
    }

    /** the targets (or, with byTarget, the users) of a relation */
    public synchronized List<Object> related(String rel, Object id, boolean byTarget) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : table("relations")) {
            if (r.get("rel").equals(rel) && same(r.get(byTarget ? "targetId" : "userId"), id)) {
                out.add(r.get(byTarget ? "userId" : "targetId"));
            }
        }
        return out;
    }

    private Map<String, Object> relation(String rel, Object userId, Object targetId) {
        for (Map<String, Object> r : table("relations")) {
            if (r.get("rel").equals(rel) && same(r.get("userId"), userId) && same(r.get("targetId"), targetId)) {
                return r;
            }
        }
        return null;
    }

    public static boolean same(Object a, Object b) {
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    public static boolean isEmpty(Object v) {
        return v == null || v.toString().isEmpty();
    }
}
