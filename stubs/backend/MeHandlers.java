// Stand-in backend (plain JDK): the answers of the "me" screens (points and their history, level and privileges,
// voice-timbre identification, avatar pendants, profile background, account checks, the clips I dub often, the
// update check) in the shapes they read.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class MeHandlers {
    static final long DAY = 24L * 3600 * 1000;
    private final Api api;
    private final Store store;

    private MeHandlers(Api api) {
        this.api = api;
        this.store = api.store;
    }

    public static void install(StandInServer s) {
        MeHandlers m = new MeHandlers(s.api());
        Map<String, Function<Request, Answer>> named = s.api().handlers().named;
        named.put("me.integralIndex", m::integralIndex);
        named.put("me.integralIncome", m::integralIncome);
        named.put("me.integralExpense", m::integralExpense);
        named.put("me.userLevel", m::userLevel);
        named.put("me.groupQualified", m::groupQualified);
        named.put("me.timbre", m::timbre);
        named.put("me.sellFaces", m::sellFaces);
        named.put("me.myFaces", m::myFaces);
        named.put("me.buyFace", m::buyFace);
        named.put("me.useFace", m::useFace);
        named.put("me.faceLogs", m::faceLogs);
        named.put("me.bgImage", m::bgImage);
        named.put("me.validPhone", m::validPhone);
        named.put("me.dataList", m::dataList);
        named.put("me.dataHtml", m::dataHtml);
        named.put("me.beforeCancel", m::beforeCancel);
        named.put("me.cancelUser", m::cancelUser);
        named.put("me.oftenVideo", m::oftenVideo);
        named.put("me.checkUpdate", m::checkUpdate);
        // the test user may have the timbre identified (0 = allowed), and starts with the points it has as an income
        Map<String, Object> test = s.store.find("users", "phone", Seed.TEST_PHONE);
        test.put("timberAuthenticate", 0);
        s.store.insert("integralLog", "logId", Seed.rec("createId", test.get("userId"), "integral", test.get("integral"),
                "remark", "新用户奖励", "createTime", System.currentTimeMillis() - DAY));
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private int points(Map<String, Object> user) {
        return Api.toInt(user.get("integral"), 0);
    }

    private Map<String, Object> amount(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("integral", points(r.user));
        out.put("integralCount", points(r.user));
        return out;
    }

    // ---- points ----

    /** the exchange items, the balance and the shop's texts (how to earn points, the buy switch, the clearing rule) */
    private Answer integralIndex(Request r) {
        Answer a = api.page(r, store.all("integralItem"));
        a.pojo = amount(r);
        List<Map<String, Object>> rules = store.all("integralRule");
        if (!rules.isEmpty()) {
            a.pojo.putAll(rules.get(0));
        }
        return a;
    }

    private List<Map<String, Object>> logs(Request r, boolean income) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> log : store.where("integralLog", Map.of("createId", r.userId()))) {
            int n = Api.toInt(log.get("integral"), 0);
            if (income == n > 0) {
                Map<String, Object> m = new LinkedHashMap<>(log);
                m.put(income ? "businessIden" : "useDesc", log.get("remark"));
                m.put("count", Math.abs(n));
                m.put("expiryTime", Api.toLong(log.get("createTime"), 0) + 365 * DAY);
                out.add(0, m);
            }
        }
        return out;
    }

    /** points earned, newest first, each valid for a year */
    private Answer integralIncome(Request r) {
        return api.page(r, logs(r, true));
    }

    /** points spent, newest first */
    private Answer integralExpense(Request r) {
        return api.page(r, logs(r, false));
    }

    // ---- level and privileges ----

    private int level(Map<String, Object> user) {
        return api.handlers().level(user.get("userId"));
    }

    /** the next level's targets (dub count, dub praise) and every privilege, unlocked ("0") up to the user's level */
    private Answer userLevel(Request r) {
        int lv = level(r.user);
        Map<String, Object> next = null;
        for (Map<String, Object> rule : store.all("levelRule")) {
            int l = Api.toInt(rule.get("level"), 0);
            if (l > lv && (next == null || l < Api.toInt(next.get("level"), 0))) {
                next = rule;
            }
        }
        Map<String, Object> pojo = new LinkedHashMap<>();
        pojo.put("dubCount", next == null ? 0 : Api.toInt(next.get("dubCount"), 0));
        pojo.put("dubPraise", next == null ? 0 : Api.toInt(next.get("dubPraise"), 0));
        Answer a = Answer.pojo(pojo);
        a.list = new ArrayList<>();
        for (Map<String, Object> p : store.all("levelPermit")) {
            Map<String, Object> m = new LinkedHashMap<>(p);
            m.put("isQualified", lv >= Api.toInt(p.get("level"), 1) ? "0" : "1");
            a.list.add(m);
        }
        return a;
    }

    /** creating a group needs the level of the create_group privilege */
    private Answer groupQualified(Request r) {
        Map<String, Object> permit = store.find("levelPermit", "targetAction", "create_group");
        int need = permit == null ? 1 : Api.toInt(permit.get("level"), 1);
        return level(r.user) >= need ? Answer.ok() : Answer.fail("0001", "等级达到Lv" + need + "才可以创建群组哦~");
    }

    // ---- voice timbre ----

    /**
     * the timbres of the roles the user has dubbed: the most dubbed one is the main timbre (its share as the ratio),
     * the others accompany it; the values grow with the praise the dubs got
     */
    private Answer timbre(Request r) {
        Map<Object, Integer> counts = new LinkedHashMap<>();
        int dubs = 0;
        int praise = 0;
        for (Map<String, Object> d : store.all("dub")) {
            if (!Store.same(d.get("userId"), r.userId())) {
                continue;
            }
            dubs++;
            praise += Api.toInt(d.get("praiseCount"), 0);
            Map<String, Object> role = store.find("role", "ruleId", d.get("ruleId"));
            if (role == null) {
                role = store.find("role", "videoId", d.get("videoId"));
            }
            if (role != null && role.get("timberId") != null) {
                counts.merge(role.get("timberId"), 1, Integer::sum);
            }
        }
        if (counts.isEmpty()) {
            return Answer.fail("0001", "还没有可以鉴定的配音作品，先去配一段吧~");
        }
        Object main = null;
        for (Map.Entry<Object, Integer> e : counts.entrySet()) {
            if (main == null || e.getValue() > counts.get(main)) {
                main = e.getKey();
            }
        }
        int total = counts.values().stream().mapToInt(Integer::intValue).sum();
        Map<String, Object> pojo = new LinkedHashMap<>();
        pojo.put("timber", timberOf(main, counts.get(main), total));
        List<Object> rim = new ArrayList<>();
        for (Map.Entry<Object, Integer> e : counts.entrySet()) {
            if (!e.getKey().equals(main)) {
                rim.add(timberOf(e.getKey(), e.getValue(), total));
            }
        }
        pojo.put("rimTimbers", rim);
        Map<String, Object> info = store.find("timberInfo", "timberId", main);
        pojo.put("optimumRules", info == null ? new ArrayList<>() : Api.list(info.get("suitRoles")));
        pojo.put("headValue", String.format(java.util.Locale.ROOT, "%.1f", Math.min(9.9, 6 + praise * 0.1)));
        pojo.put("palValue", String.format(java.util.Locale.ROOT, "%.1f", Math.min(9.9, 6 + dubs * 0.3)));
        pojo.put("memorableValue", String.format(java.util.Locale.ROOT, "%.1f", Math.min(9.9, 6 + (praise + dubs) * 0.1)));
        r.user.put("timberIden", "0");
        return Answer.pojo(pojo);
    }

    private Map<String, Object> timberOf(Object timberId, int count, int total) {
        Map<String, Object> t = store.find("timber", "timberId", timberId);
        Map<String, Object> info = store.find("timberInfo", "timberId", timberId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("timberId", timberId);
        m.put("timberName", t == null ? "" : t.get("timberName"));
        m.put("ratio", count * 100 / total + "%");
        if (info != null) {
            m.put("color", info.get("color"));
            m.put("timberImage", info.get("timberImage"));
        }
        return m;
    }

    // ---- avatar pendants ----

    private Map<String, Object> owned(Object userId, Object decorateId) {
        for (Map<String, Object> o : store.where("faceOwned", Map.of("userId", userId, "decorateId", decorateId))) {
            if (Api.toLong(o.get("expireTime"), 0) > System.currentTimeMillis()) {
                return o;
            }
        }
        return null;
    }

    /** a pendant as the screens read it: own "0" when the user has it, useIden "0" when it is the one worn */
    private Map<String, Object> face(Map<String, Object> d, Request r) {
        Map<String, Object> m = new LinkedHashMap<>(d);
        Map<String, Object> own = r.user == null ? null : owned(r.userId(), d.get("decorateId"));
        m.put("own", own != null ? "0" : "1");
        if (own != null) {
            m.put("expireTime", own.get("expireTime"));
        }
        m.put("useIden", r.user != null && str(d.get("decoratePropPath")).equals(str(r.user.get("faceSurround"))) ? "0" : "1");
        return m;
    }

    private Answer sellFaces(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : store.all("decorate")) {
            out.add(face(d, r));
        }
        return api.page(r, out);
    }

    private Answer myFaces(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : store.all("decorate")) {
            if (owned(r.userId(), d.get("decorateId")) != null) {
                out.add(face(d, r));
            }
        }
        return api.page(r, out);
    }

    /** buys one of the pendant's prices with points, for the user or as a gift (giveUserId); a lack of points is code -1 */
    private Answer buyFace(Request r) {
        Map<String, Object> d = store.find("decorate", "decorateId", r.pojo.get("decorateId"));
        if (d == null) {
            return Answer.fail("0005", "头像挂件不存在");
        }
        Map<String, Object> price = null;
        for (Object p : Api.list(d.get("prices"))) {
            if (price == null || Store.same(Api.map(p).get("priceId"), r.pojo.get("priceId"))) {
                price = Api.map(p);
            }
        }
        if (price == null) {
            return Answer.fail("0005", "价格不存在");
        }
        Map<String, Object> to = r.user;
        if (!r.str("giveUserId").isEmpty()) {
            to = store.find("users", "userId", r.pojo.get("giveUserId"));
            if (to == null) {
                return Answer.fail("0005", "用户不存在");
            }
        }
        if (!api.handlers().spend(r.user, Api.toInt(price.get("integralPrice"), 0), "兑换头像挂件" + str(d.get("decoratePropName")))) {
            return Answer.fail("-1", "积分不足");
        }
        long months = Api.toInt(price.get("months"), 1);
        Map<String, Object> own = owned(to.get("userId"), d.get("decorateId"));
        if (own == null) {
            own = store.insert("faceOwned", null, Seed.rec("userId", to.get("userId"), "decorateId", d.get("decorateId"),
                    "expireTime", System.currentTimeMillis()));
        }
        own.put("expireTime", Api.toLong(own.get("expireTime"), 0) + months * 30 * DAY);
        boolean gift = to != r.user;
        store.insert("faceLog", "logId", Seed.rec("createId", r.userId(), "recordType", gift ? "1" : "0",
                "decorateId", d.get("decorateId"), "decoratePropName", d.get("decoratePropName"),
                "giveUserNo", gift ? str(to.get("userId")) : "", "giveUserName", gift ? to.get("userName") : "",
                "giveRemark", r.str("giveRemark"), "createTime", System.currentTimeMillis()));
        Answer a = Answer.pojo(amount(r));
        if (gift) {
            a.rtnote = "头像挂件已成功赠送给" + to.get("userName");
        }
        return a;
    }

    /** wears an owned pendant; no decorateId takes the pendant off */
    private Answer useFace(Request r) {
        if (r.str("decorateId").isEmpty()) {
            r.user.put("faceSurround", "");
            return Answer.ok();
        }
        Map<String, Object> d = store.find("decorate", "decorateId", r.pojo.get("decorateId"));
        if (d == null || owned(r.userId(), d.get("decorateId")) == null) {
            return Answer.fail("0001", "还没有这个头像挂件");
        }
        r.user.put("faceSurround", d.get("decoratePropPath"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("faceSurround", d.get("decoratePropPath"));
        return Answer.pojo(out);
    }

    private Answer faceLogs(Request r) {
        List<Map<String, Object>> out = new ArrayList<>(store.where("faceLog", Map.of("createId", r.userId())));
        java.util.Collections.reverse(out);
        return api.page(r, out);
    }

    // ---- profile and account ----

    /** a picked picture becomes the home-page background (answers its path); no picture goes back to the default */
    private Answer bgImage(Request r) {
        try {
            List<String> paths = api.handlers().saveFiles(r);
            Map<String, Object> out = new LinkedHashMap<>();
            r.user.put("bgImage", paths.isEmpty() ? "" : paths.get(0));
            if (!paths.isEmpty()) {
                out.put("path", paths.get(0));
            }
            return Answer.pojo(out);
        } catch (Exception e) {
            return Answer.fail("0001", "上传失败");
        }
    }

    /** before a new phone is bound, the phone bound now must be typed in full */
    private Answer validPhone(Request r) {
        return !r.str("phone").isEmpty() && r.str("phone").equals(str(r.user.get("phone")))
                ? Answer.ok() : Answer.fail("0001", "手机号与绑定的手机号不一致");
    }

    /** the kinds of personal data the app keeps (name and iden of each) */
    private Answer dataList(Request r) {
        Answer a = Answer.ok();
        a.list = new ArrayList<>();
        for (Map<String, Object> d : store.all("dataItem")) {
            a.list.add(Seed.rec("iden", d.get("iden"), "name", d.get("name")));
        }
        return a;
    }

    /** one kind of personal data as a page, filled with what the caller's account holds */
    private Answer dataHtml(Request r) {
        Map<String, Object> d = store.find("dataItem", "iden", r.pojo.get("iden"));
        String html = d == null ? "" : str(d.get("html"));
        for (String key : new String[] {"userName", "signature", "phone", "email"}) {
            html = html.replace("{" + key + "}", r.user == null ? "" : str(r.user.get(key)));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("html", html);
        return Answer.pojo(out);
    }

    /** before a cancellation: the request under review if there is one, else the notice to read first */
    private Answer beforeCancel(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> pending = store.find("cancelLog", "userId", r.userId());
        if (pending != null) {
            out.put("auditStatus", "1");
            out.put("logId", str(pending.get("logId")));
            out.put("createTime", pending.get("createTime"));
        } else {
            List<Map<String, Object>> rules = store.all("accountRule");
            out.put("cancelText", rules.isEmpty() ? "" : rules.get(0).get("cancelText"));
        }
        return Answer.pojo(out);
    }

    /**
     * an account with a password is cancelled only with that password (md5 as the app sends it): the request goes
     * to review and the account's sessions end
     */
    private Answer cancelUser(Request r) {
        String pw = str(r.user.get("password"));
        if ("0".equals(str(r.user.get("pwdIden"))) && !pw.isEmpty() && !pw.equalsIgnoreCase(r.str("password"))) {
            return Answer.fail("0001", "密码错误");
        }
        store.insert("cancelLog", "logId", Seed.rec("userId", r.userId(), "auditStatus", "1",
                "createTime", System.currentTimeMillis()));
        store.sessions.values().removeIf(s -> Store.same(s.get("userId"), r.userId()));
        return Answer.ok();
    }

    // ---- collections and upkeep ----

    /** the clips the caller has dubbed, the most dubbed first (then the latest dubbed), as the clip cards read them */
    private Answer oftenVideo(Request r) {
        Map<String, Integer> uses = new HashMap<>();
        Map<String, Long> latest = new HashMap<>();
        for (Map<String, Object> d : store.all("dub")) {
            if (Store.same(d.get("userId"), r.userId())) {
                uses.merge(str(d.get("videoId")), 1, Integer::sum);
                latest.merge(str(d.get("videoId")), Api.toLong(d.get("createTime"), 0), Math::max);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : store.all("video")) {
            if (uses.containsKey(str(v.get("videoId")))) {
                Map<String, Object> m = new LinkedHashMap<>(v);
                m.put("id", v.get("videoId"));
                m.put("name", v.get("videoName"));
                m.put("type", "video");
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> uses.get(str(m.get("id"))))
                .thenComparing(m -> latest.get(str(m.get("id")))).reversed());
        return api.page(r, rows);
    }

    /** the newest version's record, its update offered (downloadurl ...) only when it is newer than appVersion */
    private Answer checkUpdate(Request r) {
        List<Map<String, Object>> records = store.all("appUpdate");
        Map<String, Object> out = records.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(records.get(0));
        if (Api.toInt(out.get("version"), 0) <= Api.toInt(r.pojo.get("appVersion"), 0)) {
            for (String k : List.of("downloadurl", "appContent", "updateType", "version", "fileMd5")) {
                out.remove(k);
            }
        }
        return Answer.pojo(out);
    }
}
