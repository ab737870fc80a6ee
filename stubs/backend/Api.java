// Stand-in backend (plain JDK): the API. Reads the json/sign form (AES or plain), answers in the rs[0] envelope
// (plain JSON), and routes each path through Routes' table to a generic record handler or a named one in Handlers.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Api {
    /** request keys that never select records */
    static final Set<String> NOT_FILTERS = new HashSet<>(List.of("token", "currentTime", "channelNo", "version",
            "terminal", "appIden", "sort", "order", "type", "size", "languageId", "isDubLike", "appVersion",
            "appChannel", "appName", "systemVersion", "homePageData", "follow", "friend", "detail", "value", "name",
            "queryData", "userName", "info", "interest", "state", "groupUserListCount", "action", "status"));

    final StandInServer server;
    final Store store;
    final Map<String, Routes.Route> routes;
    final Handlers handlers;

    Api(StandInServer server) {
        this.server = server;
        this.store = server.store;
        this.routes = Routes.table();
        this.handlers = new Handlers(this);
    }

    public Handlers handlers() {
        return handlers;
    }

    /** one API call as the server sees it */
    public static final class Request {
        public String path;
        public Map<String, Object> pojo = new LinkedHashMap<>();
        public List<Object> list = new ArrayList<>();
        public Map<String, Object> page = new LinkedHashMap<>();
        public List<StandInServer.Part> files = new ArrayList<>();
        public Map<String, Object> user;

        public String str(String key) {
            Object v = pojo.get(key);
            return v == null ? "" : v.toString();
        }

        public Object userId() {
            return user == null ? null : user.get("userId");
        }
    }

    /** the answer: rtcode, rtnote, out.pojo, out.list and page */
    public static final class Answer {
        public String rtcode = "0000";
        public String rtnote = "成功";
        public Map<String, Object> pojo;
        public List<Object> list;
        public Map<String, Object> page;
        /** when set, sent as it is instead of the envelope */
        byte[] raw;
        String rawType;

        public static Answer ok() {
            return new Answer();
        }

        public static Answer fail(String code, String note) {
            Answer a = new Answer();
            a.rtcode = code;
            a.rtnote = note;
            return a;
        }

        public static Answer pojo(Map<String, Object> pojo) {
            Answer a = new Answer();
            a.pojo = pojo;
            return a;
        }
    }

    void handle(HttpExchange ex, String path) throws Exception {
        Map<String, String> fields = StandInServer.formFields(ex.getRequestURI().getRawQuery());
        Request r = new Request();
        r.path = path;
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] body = StandInServer.readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                r.files = StandInServer.multipart(body, type, fields);
            } else {
                fields.putAll(StandInServer.formFields(new String(body, StandardCharsets.UTF_8)));
            }
        }
        String json = fields.getOrDefault("json", "");
        if (!json.isEmpty() && !json.trim().startsWith("{")) {
            json = server.aesDecode(json);
        }
        String sign = fields.get("sign");
        if (sign != null && !sign.equals(server.sign(json))) {
            System.err.println("stand-in backend: bad sign on " + path);
        }
        Map<String, Object> request = json.isEmpty() ? new LinkedHashMap<>() : Json.parseObject(json);
        int id = toInt(request.get("id"), 0);
        Map<String, Object> rs = map(list(request.get("rs")), id);
        Map<String, Object> in = map(map(rs.get("data")).get("in"));
        r.pojo.putAll(map(in.get("pojo")));
        r.list.addAll(list(in.get("list")));
        r.page.putAll(map(rs.get("page")));
        Answer a = answer(r);
        if (a.raw != null) {
            StandInServer.send(ex, 200, a.rawType, a.raw);
            return;
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8",
                Json.write(envelope(request.get("id"), id, a)).getBytes(StandardCharsets.UTF_8));
    }

    Map<String, Object> envelope(Object id, int index, Answer a) {
        long now = System.currentTimeMillis();
        Map<String, Object> ctl = new LinkedHashMap<>();
        ctl.put("rtcode", a.rtcode);
        ctl.put("rtnote", a.rtnote);
        Map<String, Object> out = new LinkedHashMap<>();
        if (a.pojo != null) {
            Map<String, Object> pojo = new LinkedHashMap<>(a.pojo);
            pojo.putIfAbsent("currentTime", now);
            out.put("pojo", pojo);
        }
        if (a.list != null) {
            List<Object> items = new ArrayList<>();
            for (Object o : a.list) {
                if (o instanceof Map) {
                    Map<String, Object> m = new LinkedHashMap<>(map(o));
                    m.putIfAbsent("currentTime", now);
                    o = m;
                }
                items.add(o);
            }
            out.put("list", items);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("out", out);
        Map<String, Object> slot = new LinkedHashMap<>();
        slot.put("ctl", ctl);
        slot.put("data", data);
        if (a.page != null) {
            slot.put("page", a.page);
        }
        List<Object> rs = new ArrayList<>();
        for (int i = 0; i < index; i++) {
            rs.add(new LinkedHashMap<>());
        }
        rs.add(slot);
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("id", id == null ? "0" : id.toString());
        env.put("rs", rs);
        return env;
    }

    /** answers one request, as the route table says, and tells the listeners */
    public Answer answer(Request r) throws Exception {
        Answer a = route(r);
        for (java.util.function.BiConsumer<Request, Answer> l : handlers.listeners) {
            l.accept(r, a);
        }
        return a;
    }

    Answer route(Request r) throws Exception {
        Routes.Route route = routes.get(r.path);
        if (route == null) {
            System.err.println("stand-in backend: no route for " + r.path);
            return Answer.fail("0001", "接口不存在: " + r.path);
        }
        String token = r.str("token");
        if (!token.isEmpty() && !route.has("public")) {
            r.user = handlers.userOf(token);
            if (r.user == null) {
                return Answer.fail("0003", "登录已过期，请重新登录");
            }
        }
        if (route.has("auth") && r.user == null) {
            return Answer.fail("0003", "请先登录");
        }
        switch (route.handler) {
            case "list": return list(route, r);
            case "get": return get(route, r);
            case "save": return save(route, r);
            case "del": return del(route, r);
            case "toggle": return toggle(route, r);
            case "log": return log(route, r);
            default: return handlers.dispatch(route, r);
        }
    }

    // ---- the generic handlers ----

    /** the records of the route's table that the request selects (filters, search, mine, by=relation) */
    List<Map<String, Object>> select(Routes.Route route, Request r) {
        Map<String, Object> filter = new LinkedHashMap<>();
        List<String> only = route.has("filter") ? List.of(route.opt("filter", "").split(",")) : null;
        if (!route.has("all")) {
            for (Map.Entry<String, Object> e : r.pojo.entrySet()) {
                if ((only == null ? !NOT_FILTERS.contains(e.getKey()) : only.contains(e.getKey()))
                        && !Store.isEmpty(e.getValue()) && !(e.getValue() instanceof Map)
                        && !(e.getValue() instanceof List)) {
                    filter.put(e.getKey(), e.getValue());
                }
            }
        }
        List<Map<String, Object>> rows = store.where(route.table, filter);
        if (route.has("mine") && r.user != null) {
            rows.removeIf(rec -> !Store.same(rec.get(route.opt("mine", "createId")), r.userId()));
        }
        String by = route.opt("by", null);
        if (by != null) {
            List<Object> ids = store.related(by, r.userId(), false);
            rows.removeIf(rec -> ids.stream().noneMatch(x -> Store.same(x, rec.get(route.key))));
        }
        String q = route.opt("q", null);
        if (q != null) {
            String text = "";
            for (String k : List.of("name", "queryData", "value", "userName", "info", "word", "singerName", "groupName")) {
                if (!r.str(k).isEmpty()) {
                    text = r.str(k);
                    break;
                }
            }
            if (!text.isEmpty()) {
                String t = text;
                rows.removeIf(rec -> List.of(q.split("\\|")).stream()
                        .noneMatch(f -> rec.get(f) != null && rec.get(f).toString().contains(t)));
            }
        }
        rows.sort(NEWEST_FIRST);
        return rows;
    }

    Answer list(Routes.Route route, Request r) {
        return page(r, decorate(route.table, select(route, r), r));
    }

    /** one page of rows, by rs[0].page.pageno (from 1) and pagerows; all rows when the request has no page */
    public Answer page(Request r, List<Map<String, Object>> rows) {
        Answer a = Answer.ok();
        int rowsAll = rows.size();
        int pageRows = toInt(r.page.get("pagerows"), 0);
        int pageNo = Math.max(1, toInt(r.page.get("pageno"), 1));
        List<Object> items = new ArrayList<>();
        if (pageRows <= 0) {
            items.addAll(rows);
            pageRows = Math.max(rowsAll, 1);
        } else {
            for (int i = (pageNo - 1) * pageRows; i < Math.min(rowsAll, pageNo * pageRows); i++) {
                items.add(rows.get(i));
            }
        }
        a.list = items;
        a.page = new LinkedHashMap<>();
        a.page.put("pageno", pageNo);
        a.page.put("pagerows", pageRows);
        a.page.put("pagenoall", (rowsAll + pageRows - 1) / pageRows);
        a.page.put("rowsall", rowsAll);
        return a;
    }

    Answer get(Routes.Route route, Request r) {
        List<Map<String, Object>> rows = decorate(route.table, select(route, r), r);
        if (rows.isEmpty()) {
            return route.has("empty") ? Answer.pojo(new LinkedHashMap<>()) : Answer.fail("0005", "内容不存在或已删除");
        }
        return Answer.pojo(rows.get(0));
    }

    Answer save(Routes.Route route, Request r) throws Exception {
        Map<String, Object> rec = route.key == null ? null : store.find(route.table, route.key, r.pojo.get(route.key));
        if (rec == null || route.has("new")) {
            rec = newRecord(r);
            if (route.has("new")) {
                rec.remove(route.key);
            }
            store.insert(route.table, route.key, rec);
        } else {
            for (Map.Entry<String, Object> e : r.pojo.entrySet()) {
                if (!e.getKey().equals("token") && !e.getKey().equals("currentTime")) {
                    rec.put(e.getKey(), e.getValue());
                }
            }
        }
        String set = route.opt("set", null);
        if (set != null) {
            String v = set.substring(set.indexOf(':') + 1);
            rec.put(set.substring(0, set.indexOf(':')), v.matches("-?\\d+") ? (Object) Integer.valueOf(v) : v);
        }
        String then = route.opt("then", null);
        if (then != null) {
            return route(retarget(r, then));
        }
        return Answer.pojo(decorate(route.table, List.of(rec), r).get(0));
    }

    /** a new record from the request: its keys, in.list as "list", the author and the time */
    public Map<String, Object> newRecord(Request r) {
        Map<String, Object> rec = new LinkedHashMap<>(r.pojo);
        rec.remove("token");
        rec.remove("currentTime");
        if (!r.list.isEmpty()) {
            rec.put("list", new ArrayList<>(r.list));
        }
        rec.put("createTime", System.currentTimeMillis());
        if (r.user != null) {
            rec.put("createId", r.userId());
            for (String k : List.of("userId", "userName", "headPicture", "faceSurround", "sex", "levelIcon")) {
                rec.putIfAbsent(k, r.user.get(k));
            }
        }
        for (String k : List.of("praiseCount", "commentCount", "readCount", "playCount", "forwardCount")) {
            rec.putIfAbsent(k, 0);
        }
        return rec;
    }

    Request retarget(Request r, String path) {
        Request n = new Request();
        n.path = path;
        n.pojo = r.pojo;
        n.page = r.page;
        n.user = r.user;
        return n;
    }

    Answer del(Routes.Route route, Request r) {
        Map<String, Object> rec = store.find(route.table, route.key, r.pojo.get(route.key));
        if (rec == null) {
            return Answer.fail("0005", "内容不存在或已删除");
        }
        if (rec.get("createId") != null && !Store.same(rec.get("createId"), r.userId())) {
            return Answer.fail("0004", "没有权限");
        }
        store.remove(route.table, rec);
        return Answer.ok();
    }

    Answer toggle(Routes.Route route, Request r) {
        Object target = r.pojo.get(route.key);
        String rel = route.opt("rel", r.path);
        boolean on = store.toggle(rel, r.userId(), target);
        if (on && rel.equals("focus")) {
            ImRoutes.notice(ImRoutes.SYSTEM_INTERACT, target, r.user, "app:ImAddAttention", r.user.get("userName") + "关注了你");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("iden", on ? "0" : "1");
        for (Routes.Decoration d : Routes.DECORATIONS) {
            if (d.rel.equals(rel) && d.countField != null) {
                Map<String, Object> rec = store.find(d.table, d.key, target);
                if (rec != null) {
                    rec.put(d.countField, Math.max(0, toInt(rec.get(d.countField), 0) + (on ? 1 : -1)));
                    out.put(d.countField, rec.get(d.countField));
                    if (on && List.of("dub", "dynamic", "music").contains(d.table)) {
                        ImRoutes.interaction(r.user, d.table, rec, "点赞", "赞了你的作品");
                    }
                }
                out.put(d.idenField, d.flag(on));
            }
        }
        return Answer.pojo(out);
    }

    Answer log(Routes.Route route, Request r) {
        Map<String, Object> rec = newRecord(r);
        rec.put("path", r.path);
        store.insert(route.table, route.key, rec);
        if (route.table.equals("reports")) {
            ImRoutes.notice(ImRoutes.SYSTEM_NOTICE, r.userId(), null, "app:ImDynamicInform", "你的举报已收到",
                    "title", "举报受理", "result", "我们会尽快核实处理，感谢你的监督");
        }
        return Answer.ok();
    }

    /** copies of the records with the viewer's relation flags (praiseIden, follow, ...) and no secrets */
    public List<Map<String, Object>> decorate(String table, List<Map<String, Object>> rows, Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : rows) {
            Map<String, Object> m = new LinkedHashMap<>(rec);
            m.remove("password");
            if (table.equals("users")) {
                handlers().leveled(m);
            }
            for (Routes.Decoration d : Routes.DECORATIONS) {
                if (d.table.equals(table)) {
                    m.put(d.idenField, d.flag(store.has(d.rel, r.userId(), rec.get(d.key))));
                }
            }
            out.add(m);
        }
        return out;
    }

    // ---- value helpers ----

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    public static Map<String, Object> map(List<Object> list, int index) {
        return index < list.size() ? map(list.get(index)) : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    /** records by createTime, newest first */
    public static final Comparator<Map<String, Object>> NEWEST_FIRST =
            (a, b) -> Long.compare(toLong(b.get("createTime"), 0), toLong(a.get("createTime"), 0));

    public static int toInt(Object o, int def) {
        try {
            return o == null ? def : (int) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long toLong(Object o, long def) {
        try {
            return o == null ? def : (long) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
