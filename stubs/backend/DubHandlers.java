// Stand-in backend (plain JDK): the answers of the dubbing screens (dub home, search, albums, clip page, dub start,
// co-dubs) in the shapes their parsers read, joined from the video, role, subtitle, dub and sponsor records.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class DubHandlers {
    private final Api api;
    private final Store store;

    private DubHandlers(Api api) {
        this.api = api;
        this.store = api.store;
    }

    public static void install(StandInServer s) {
        DubHandlers d = new DubHandlers(s.api());
        Map<String, Function<Request, Answer>> named = s.api().handlers().named;
        named.put("dub.index", d::index);
        named.put("dub.search", d::search);
        named.put("dub.materials", d::materials);
        named.put("dub.videoSet", d::videoSet);
        named.put("dub.videoDetail", d::videoDetail);
        named.put("dub.ready", d::ready);
        named.put("dub.sponsor", d::sponsor);
        named.put("dub.join", d::join);
        named.put("dub.sponsorsOfVideo", d::sponsorsOfVideo);
        named.put("dub.sponsorInfo", d::sponsorInfo);
        named.put("dub.generate", d::generate);
        named.put("dub.userSponsors", d::userSponsors);
    }

    /** banners and one section of clips per dub type, then the albums */
    private Answer index(Request r) {
        List<Object> focus = new ArrayList<>();
        for (Map<String, Object> b : store.all("banner")) {
            Map<String, Object> m = new LinkedHashMap<>(b);
            m.putIfAbsent("adIden", b.get("targetAction"));
            m.putIfAbsent("adValue", b.get("targetId"));
            focus.add(m);
        }
        List<Object> sections = new ArrayList<>();
        for (Map<String, Object> type : store.all("dubType")) {
            List<Object> clips = new ArrayList<>();
            for (Map<String, Object> v : store.where("video", Map.of("typeId", type.get("typeId")))) {
                clips.add(clip(v, r));
            }
            if (!clips.isEmpty()) {
                sections.add(section(type.get("typeId"), type.get("typeName"), "video", clips));
            }
        }
        List<Object> sets = new ArrayList<>();
        for (Map<String, Object> s : store.all("videoSet")) {
            sets.add(album(s));
        }
        if (!sets.isEmpty()) {
            sections.add(section(0, "精选专辑", "set", sets));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("focusList", focus);
        out.put("typeItemList", sections);
        return Answer.pojo(out);
    }

    private static Map<String, Object> section(Object id, Object name, String search, List<Object> value) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("name", name);
        s.put("search", search);
        s.put("labelId", "");
        s.put("value", value);
        return s;
    }

    /** a clip as the material cards read it */
    private Map<String, Object> clip(Map<String, Object> v, Request r) {
        Map<String, Object> m = api.decorate("video", List.of(v), r).get(0);
        m.put("type", "0".equals(String.valueOf(v.get("joinIden"))) ? "joinIden" : "video");
        m.put("playCount", Api.toInt(v.get("playCount"), 0));
        m.putIfAbsent("labelName", v.getOrDefault("labels", ""));
        m.putIfAbsent("difficultyLevel", "1");
        m.putIfAbsent("bgMusicPath", v.get("bgmPath"));
        List<Object> sexs = new ArrayList<>();
        for (Map<String, Object> role : roles(v)) {
            sexs.add(Api.toInt(role.get("sex"), 1));
        }
        m.put("sexs", sexs);
        boolean locked = Api.toInt(v.get("integral"), 0) > 0;
        m.put("integralActivate", locked ? "0" : "1");
        m.put("isActivate", !locked || activated(r, v) ? "0" : "1");
        Map<String, Object> provider = store.find("users", "userId", v.get("userId"));
        if (provider != null) {
            m.putIfAbsent("userName", provider.get("userName"));
            m.putIfAbsent("headPicture", provider.get("headPicture"));
        }
        return m;
    }

    private Map<String, Object> album(Map<String, Object> s) {
        Map<String, Object> m = new LinkedHashMap<>(s);
        m.put("type", "set");
        m.put("videoId", s.get("setId"));
        m.put("videoName", s.get("setName"));
        int plays = 0;
        for (Map<String, Object> v : store.where("video", Map.of("setId", s.get("setId")), true)) {
            plays += Api.toInt(v.get("playCount"), 0);
        }
        m.put("playCount", plays);
        return m;
    }

    private List<Map<String, Object>> roles(Map<String, Object> v) {
        return store.where("role", Map.of("videoId", v.get("videoId")));
    }

    private boolean activated(Request r, Map<String, Object> v) {
        return store.has("activated", r.userId(), "v1/vshow/videoActivate:" + v.get("videoId"));
    }

    /** search by name: type 1 clips, 2 albums, 3 users, 0 clips and albums; detail 1 = suggestions of every kind */
    private Answer search(Request r) {
        String word = r.str("value");
        int type = Api.toInt(r.pojo.get("type"), 0);
        boolean suggest = Api.toInt(r.pojo.get("detail"), 0) == 1;
        List<Map<String, Object>> rows = new ArrayList<>();
        if (suggest || type == 0 || type == 1) {
            for (Map<String, Object> v : store.all("video")) {
                if (contains(v.get("videoName"), word)) {
                    Map<String, Object> m = clip(v, r);
                    m.put("type", 1);
                    m.put("id", v.get("videoId"));
                    m.put("name", v.get("videoName"));
                    rows.add(m);
                }
            }
        }
        if (suggest || type == 0 || type == 2) {
            for (Map<String, Object> s : store.all("videoSet")) {
                if (contains(s.get("setName"), word)) {
                    Map<String, Object> m = album(s);
                    m.put("type", 2);
                    m.put("id", s.get("setId"));
                    m.put("name", s.get("setName"));
                    rows.add(m);
                }
            }
        }
        if (suggest || type == 3) {
            for (Map<String, Object> u : store.all("users")) {
                if (contains(u.get("userName"), word) || Store.same(u.get("userId"), word)) {
                    Map<String, Object> m = new LinkedHashMap<>(u);
                    m.remove("password");
                    m.put("type", 3);
                    m.put("id", u.get("userId"));
                    m.put("name", u.get("userName"));
                    m.put("userNo", String.valueOf(u.get("userId")));
                    m.put("fansCount", store.count("focus", u.get("userId")));
                    m.put("dubCount", store.where("dub", Map.of("createId", u.get("userId"))).size());
                    m.put("isFollow", store.has("focus", r.userId(), u.get("userId")) ? 1 : 0);
                    rows.add(m);
                }
            }
        }
        return api.page(r, rows);
    }

    /**
     * the material centre (v3/vshow/search): type "set" the albums, any other type the clips, of the label labelId when
     * it is sent (an album by the labels of its clips); the labels come along for the filter row
     */
    private Answer materials(Request r) {
        Map<String, Object> label = store.find("label", "labelId", r.pojo.get("labelId"));
        String name = label == null ? r.str("labelId") : String.valueOf(label.get("labelName"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("set".equals(r.str("type"))) {
            for (Map<String, Object> s : store.all("videoSet")) {
                if (name.isEmpty() || store.where("video", Map.of("setId", s.get("setId")), true).stream()
                        .anyMatch(v -> contains(v.get("labels"), name))) {
                    rows.add(album(s));
                }
            }
        } else {
            for (Map<String, Object> v : store.all("video")) {
                if (name.isEmpty() || contains(v.get("labels"), name)) {
                    rows.add(clip(v, r));
                }
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        Answer a = api.page(r, rows);
        a.pojo = new LinkedHashMap<>(Map.of("labelList", store.all("label")));
        return a;
    }

    private static boolean contains(Object text, String word) {
        return text != null && text.toString().contains(word);
    }

    /** an album with its clips */
    private Answer videoSet(Request r) {
        Map<String, Object> set = store.find("videoSet", "setId", r.pojo.get("setId"));
        if (set == null) {
            return Answer.fail("0005", "专辑不存在");
        }
        List<Map<String, Object>> clips = new ArrayList<>();
        for (Map<String, Object> v : store.where("video", Map.of("setId", set.get("setId")), true)) {
            clips.add(clip(v, r));
        }
        Answer a = api.page(r, clips);
        Map<String, Object> pojo = new LinkedHashMap<>(set);
        pojo.putIfAbsent("difficultyLevel", "1");
        pojo.putIfAbsent("videoOwner", "");
        a.pojo = pojo;
        return a;
    }

    /** a clip with its roles (rules), best dubs (sales), collect and unlock state and its open co-dubs */
    private Answer videoDetail(Request r) {
        Map<String, Object> v = store.find("video", "videoId", r.pojo.get("videoId"));
        if (v == null) {
            return Answer.fail("0005", "素材不存在或已下架");
        }
        Map<String, Object> m = clip(v, r);
        m.put("joinIden", v.getOrDefault("joinIden", "1"));
        m.put("collectId", store.has("videoCollect", r.userId(), v.get("videoId")) ? v.get("videoId") : "-1");
        m.put("activateText", "解锁这个素材需要" + Api.toInt(v.get("integral"), 0) + "积分，解锁后可以一直配音");
        m.put("ruleModifyPermit", "1");
        List<Object> rules = new ArrayList<>();
        for (Map<String, Object> role : roles(v)) {
            rules.add(rule(role));
        }
        m.put("rules", rules);
        List<Map<String, Object>> dubs = api.decorate("dub", store.where("dub", Map.of("videoId", v.get("videoId"))), r);
        dubs.sort((a, b) -> Integer.compare(Api.toInt(b.get("praiseCount"), 0), Api.toInt(a.get("praiseCount"), 0)));
        m.put("sales", new ArrayList<Object>(dubs));
        m.put("joinSponsorCount", openSponsors(v.get("videoId")).size());
        return Answer.pojo(m);
    }

    private static Map<String, Object> rule(Map<String, Object> role) {
        Map<String, Object> m = new LinkedHashMap<>(role);
        m.put("ruleSex", String.valueOf(role.getOrDefault("sex", "1")));
        m.putIfAbsent("ruleStatus", "1");
        m.putIfAbsent("timbers", new ArrayList<>());
        return m;
    }

    private List<Map<String, Object>> openSponsors(Object videoId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : store.where("sponsor", Map.of("videoId", videoId))) {
            if (!"1".equals(String.valueOf(s.getOrDefault("sponsorStatus", "0")))) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * what the dub screen starts from: the clip's files, the user's level, the roles and the subtitle lines (of infoId,
     * of the co-dub's set, or the clip's official set); for a co-dub (sponsorId) the sponsor's mix as background
     */
    private Answer ready(Request r) {
        Map<String, Object> sponsor = Store.isEmpty(r.pojo.get("sponsorId")) ? null
                : store.find("sponsor", "sponsorId", r.pojo.get("sponsorId"));
        Object videoId = sponsor != null ? sponsor.get("videoId") : r.pojo.get("videoId");
        Map<String, Object> v = store.find("video", "videoId", videoId);
        if (v == null) {
            return Answer.fail("0005", "素材不存在或已下架");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("videoId", v.get("videoId"));
        out.put("videoName", v.get("videoName"));
        out.put("coverPath", v.get("coverPath"));
        out.put("videoPath", v.get("videoPath"));
        out.put("bgMusicPath", v.getOrDefault("bgMusicPath", v.get("bgmPath")));
        out.put("userLevel", r.user == null ? 1 : api.handlers().level(r.userId()));
        List<Object> rules = new ArrayList<>();
        for (Map<String, Object> role : roles(v)) {
            Map<String, Object> rule = rule(role);
            // plain values only: the dub screen keeps the rules as a co-dub draft's string maps
            rule.values().removeIf(x -> x instanceof List || x instanceof Map);
            rules.add(rule);
        }
        out.put("rules", rules);
        Object infoId = r.pojo.get("infoId");
        if (sponsor != null) {
            out.put("sponsorId", sponsor.get("sponsorId"));
            out.put("ruleId", sponsor.get("ruleId"));
            out.put("sponsorBgmMusicPath", sponsor.get("bgmFilePath"));
            if (Store.isEmpty(infoId)) {
                infoId = sponsor.get("infoId");
            }
        }
        if (Store.isEmpty(infoId)) {
            infoId = v.get("infoId");
        }
        List<Map<String, Object>> lines = store.where("subtitle", Map.of("infoId", String.valueOf(infoId)));
        lines.sort((a, b) -> Integer.compare(Api.toInt(a.get("beginTime"), 0), Api.toInt(b.get("beginTime"), 0)));
        Answer a = Answer.pojo(out);
        a.list = new ArrayList<>(lines);
        return a;
    }

    /** the caller's name, picture and level on a record */
    private void author(Map<String, Object> rec, Map<String, Object> user) {
        rec.put("userId", user.get("userId"));
        rec.put("createId", user.get("userId"));
        for (String k : List.of("userName", "headPicture", "levelIcon", "signature", "sex", "faceSurround")) {
            rec.put(k, user.get(k));
        }
    }

    static String path(Object url) {
        return url == null ? "" : url.toString().replaceFirst("^https?://[^/]+", "");
    }

    /** starts a co-dub: the caller's role (ruleId) is done, its mix (bgmFilePath) is the others' background */
    private Answer sponsor(Request r) {
        Map<String, Object> v = store.find("video", "videoId", r.pojo.get("videoId"));
        if (v == null) {
            return Answer.fail("0005", "素材不存在");
        }
        Map<String, Object> s = api.newRecord(r);
        s.remove("sponsorId");
        author(s, r.user);
        s.put("sponsorUserName", r.user.get("userName"));
        s.put("videoFilePath", path(r.pojo.get("videoFilePath")));
        s.put("bgmFilePath", path(r.pojo.get("bgmFilePath")));
        for (String k : List.of("videoName", "coverPath")) {
            s.put(k, v.get(k));
        }
        if (Store.isEmpty(s.get("infoId"))) {
            s.put("infoId", v.get("infoId"));
        }
        s.put("joinType", Api.toInt(r.pojo.get("joinType"), 1));
        s.put("sponsorStatus", "0");
        s.put("dubStatus", 0);
        s.put("joinCount", 0);
        s.put("updateTime", System.currentTimeMillis());
        store.insert("sponsor", "sponsorId", s);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("sponsorId", s.get("sponsorId"));
        return Answer.pojo(out);
    }

    /** joins a co-dub with the caller's part */
    private Answer join(Request r) {
        Map<String, Object> s = store.find("sponsor", "sponsorId", r.pojo.get("sponsorId"));
        if (s == null || "1".equals(String.valueOf(s.get("sponsorStatus")))) {
            return Answer.fail("0005", "合配已结束或不存在");
        }
        Map<String, Object> j = Store.isEmpty(r.pojo.get("joinId")) ? null
                : store.find("sponsorJoin", "joinId", r.pojo.get("joinId"));
        if (j == null) {
            j = api.newRecord(r);
            j.remove("joinId");
            store.insert("sponsorJoin", "joinId", j);
            s.put("joinCount", Api.toInt(s.get("joinCount"), 0) + 1);
        }
        author(j, r.user);
        j.put("sponsorId", s.get("sponsorId"));
        j.put("videoFilePath", path(r.pojo.get("videoFilePath")));
        j.put("bgmFilePath", path(r.pojo.get("bgmFilePath")));
        j.put("dubStatus", "0");
        j.put("sponsorStatus", s.get("sponsorStatus"));
        s.put("updateTime", System.currentTimeMillis());
        Map<String, Object> role = store.find("role", "ruleId", r.pojo.get("ruleId"));
        ImRoutes.notice(ImRoutes.SYSTEM_INTERACT, s.get("createId"), r.user, "app:ImDubJoinNotify", r.user.get("userName") + "加入了你的合配",
                "messageType", 1, "title", "合配通知", "sponsorId", String.valueOf(s.get("sponsorId")), "joinId", String.valueOf(j.get("joinId")),
                "joinType", s.get("joinType"), "videoName", s.get("videoName"), "ruleName", role == null ? "" : role.get("ruleName"),
                "ruleSex", role == null ? 1 : Api.toInt(role.get("sex"), 1));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("joinId", j.get("joinId"));
        return Answer.pojo(out);
    }

    /** a co-dub as its lists read it: the sponsor's user, the clip, and the caller's own part (joinId) */
    private Map<String, Object> sponsorItem(Map<String, Object> s, Request r) {
        Map<String, Object> m = new LinkedHashMap<>(s);
        m.put("sponsorUserName", s.get("userName"));
        Map<String, Object> mine = null;
        for (Map<String, Object> j : store.where("sponsorJoin", Map.of("sponsorId", s.get("sponsorId")))) {
            if (Store.same(j.get("userId"), r.userId())) {
                mine = j;
            }
        }
        m.put("joinId", mine == null ? "" : mine.get("joinId"));
        Map<String, Object> role = store.find("role", "ruleId", s.get("ruleId"));
        m.put("ruleName", role == null ? "" : role.get("ruleName"));
        m.put("ruleSex", role == null ? "1" : String.valueOf(role.getOrDefault("sex", "1")));
        return m;
    }

    /** the open co-dubs of a clip, by the role their sponsor dubbed (ruleId; the first role when none is given) */
    private Answer sponsorsOfVideo(Request r) {
        Map<String, Object> v = store.find("video", "videoId", r.pojo.get("videoId"));
        if (v == null) {
            return Answer.fail("0005", "素材不存在");
        }
        List<Map<String, Object>> roles = roles(v);
        Object dubbed = r.pojo.get("ruleId");
        if (Store.isEmpty(dubbed) && !roles.isEmpty()) {
            dubbed = roles.get(0).get("ruleId");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : openSponsors(v.get("videoId"))) {
            if (Store.same(s.get("ruleId"), dubbed)) {
                rows.add(sponsorItem(s, r));
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        Answer a = api.page(r, rows);
        List<Object> rules = new ArrayList<>();
        for (Map<String, Object> role : roles) {
            rules.add(rule(role));
        }
        a.pojo = new LinkedHashMap<>();
        a.pojo.put("rules", rules);
        return a;
    }

    /** one co-dub: the sponsor, the clip and the parts joined */
    private Answer sponsorInfo(Request r) {
        Map<String, Object> s = store.find("sponsor", "sponsorId", r.pojo.get("sponsorId"));
        if (s == null) {
            return Answer.fail("0005", "合配已删除");
        }
        Map<String, Object> pojo = sponsorItem(s, r);
        pojo.putIfAbsent("subTitleType", "0");
        List<Object> joins = new ArrayList<>();
        for (Map<String, Object> j : store.where("sponsorJoin", Map.of("sponsorId", s.get("sponsorId")))) {
            Map<String, Object> m = new LinkedHashMap<>(j);
            m.put("sponsorStatus", s.get("sponsorStatus"));
            joins.add(m);
        }
        Answer a = Answer.pojo(pojo);
        a.list = joins;
        return a;
    }

    /** makes the co-dub a work: a dub of the joined part (it was recorded over the sponsor's mix) */
    private Answer generate(Request r) {
        Map<String, Object> s = store.find("sponsor", "sponsorId", r.pojo.get("sponsorId"));
        Map<String, Object> j = store.find("sponsorJoin", "joinId", r.pojo.get("joinId"));
        if (s == null || j == null) {
            return Answer.fail("0005", "合配不存在");
        }
        Map<String, Object> dub = new LinkedHashMap<>();
        author(dub, r.user);
        for (String k : List.of("videoId", "videoName", "coverPath", "infoId")) {
            dub.put(k, s.get(k));
        }
        dub.put("videoPath", j.get("videoFilePath"));
        dub.put("dubPath", j.get("videoFilePath"));
        dub.put("remark", r.str("remark"));
        dub.put("joinIden", "0");
        dub.put("sponsorId", s.get("sponsorId"));
        dub.put("praiseCount", 0);
        dub.put("commentCount", 0);
        dub.put("playCount", 0);
        dub.put("representIden", "0");
        dub.put("exhibition", "0");
        dub.put("createTime", System.currentTimeMillis());
        store.insert("dub", "dubId", dub);
        s.put("sponsorStatus", "1");
        s.put("dubStatus", 1);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("dubId", dub.get("dubId"));
        return Answer.pojo(out);
    }

    /** the co-dubs a user started or joined (userId, else the caller) */
    private Answer userSponsors(Request r) {
        Object userId = Store.isEmpty(r.pojo.get("userId")) ? r.userId() : r.pojo.get("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : store.all("sponsor")) {
            boolean joined = !store.where("sponsorJoin", Map.of("sponsorId", s.get("sponsorId"), "userId", String.valueOf(userId))).isEmpty();
            if (Store.same(s.get("createId"), userId) || joined) {
                Map<String, Object> m = sponsorItem(s, r);
                m.put("topIden", store.has("topSponsor", r.userId(), s.get("sponsorId")) ? "0" : "1");
                rows.add(m);
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        return api.page(r, rows);
    }
}
