// Stand-in backend (plain JDK): the dubbing competitions - lists, detail, joining, entries, judges and their scores,
// the organiser's controls and the winners - over the competition, competitionGroup, competitionUser, jury,
// juryScore and competitionDub records, in the shapes the competition screens read.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * install builds one instance over the server's store, turns the inline groups of stored
 * competitions into competitionGroup records, and registers its handlers under comp.* names. Each
 * request then reaches a method that reads and changes the shared store records directly. A
 * competition's status is worked out again on each read by status(), which reports a running
 * competition past its endTime as ended, and extend, start, close, joining, scoring and entering
 * all test that derived value. A group's entries are ranked by likes or by mean judge score, and
 * that ranking feeds prize(), which entry, winners and winnerInfo call to mark prize winners once
 * the status is -1.
 */
public final class CompetitionHandlers {
    /** the invitation card of the IM stand-in (TIMCompetitionJuryInviteMessageBean) */
    static final String JURY_CARD = "app:ImCompetitionJuryInvite";
    private static final long DAY = 24L * 3600 * 1000;

    private final Api api;
    private final Store store;

    private CompetitionHandlers(Api api) {
        this.api = api;
        this.store = api.store;
    }

    public static void install(StandInServer s) {
        CompetitionHandlers c = new CompetitionHandlers(s.api());
        c.groupsOfCatalogue();
        Map<String, Function<Request, Answer>> named = s.api().handlers().named;
        named.put("comp.list", c::list);
        named.put("comp.detail", c::detail);
        named.put("comp.submit", c::submit);
        named.put("comp.update", c::update);
        named.put("comp.join", c::join);
        named.put("comp.joinByNo", c::joinByNo);
        named.put("comp.groupVideos", c::groupVideos);
        named.put("comp.updateGroupVideos", c::updateGroupVideos);
        named.put("comp.users", c::users);
        named.put("comp.removeUser", c::removeUser);
        named.put("comp.inviteJury", c::inviteJury);
        named.put("comp.informJury", c::informJury);
        named.put("comp.removeJury", c::removeJury);
        named.put("comp.juryInvite", c::juryInvite);
        named.put("comp.acceptJury", c::acceptJury);
        named.put("comp.extend", c::extend);
        named.put("comp.start", c::start);
        named.put("comp.close", c::close);
        named.put("comp.delete", c::delete);
        named.put("comp.groupDubs", c::groupDubs);
        named.put("comp.selectDub", c::selectDub);
        named.put("comp.commentDub", c::commentDub);
        named.put("comp.submitDub", c::submitDub);
        named.put("comp.winners", c::winners);
        named.put("comp.winnerInfo", c::winnerInfo);
        named.put("comp.clipSearch", c::clipSearch);
    }

    /** competitions of the built-in catalogue that carry their groups inline get group records */
    private void groupsOfCatalogue() {
        for (Map<String, Object> c : store.all("competition")) {
            if (groups(c).isEmpty()) {
                for (Object o : Api.list(c.get("groups"))) {
                    Map<String, Object> g = new LinkedHashMap<>(Api.map(o));
                    g.put("competitionId", c.get("competitionId"));
                    store.insert("competitionGroup", "groupId", g);
                }
            }
            c.remove("groups");
        }
    }

    /**
     * the clip pickers' search (v1/vshow/search): type "set" answers the albums, any other type the single clips (as
     * clips, without their album); "name" searches the names; the labels come along for the filter row
     */
    private Answer clipSearch(Request r) {
        String text = r.str("name");
        boolean sets = "set".equals(r.str("type"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : store.all(sets ? "videoSet" : "video")) {
            if (String.valueOf(rec.get(sets ? "setName" : "videoName")).contains(text)) {
                Map<String, Object> m = new LinkedHashMap<>(rec);
                if (!sets) {
                    m.remove("setId");
                }
                rows.add(m);
            }
        }
        Answer a = api.page(r, rows);
        a.pojo = new LinkedHashMap<>(Map.of("labelList", store.all("label")));
        return a;
    }

    // ---- the competition and its state ----

    private Map<String, Object> competition(Object id) {
        return store.find("competition", "competitionId", id);
    }

    private List<Map<String, Object>> groups(Map<String, Object> c) {
        List<Map<String, Object>> out = store.where("competitionGroup", Map.of("competitionId", c.get("competitionId")));
        out.sort(Comparator.comparingLong(g -> Api.toLong(g.get("groupId"), 0)));
        return out;
    }

    private static boolean byJudges(Map<String, Object> c) {
        return "1".equals(String.valueOf(c.get("judgeRule")));
    }

    /**
     * the status as the screens know it: 1 in review, 2 refused, 3 approved (not started), 0 running, -2 ended and
     * waiting for the judges, -1 ended. A running one past its end time has ended.
     */
    static String status(Map<String, Object> c) {
        String s = String.valueOf(c.get("status"));
        if ("0".equals(s) && Api.toLong(c.get("endTime"), Long.MAX_VALUE) < System.currentTimeMillis()) {
            return byJudges(c) ? "-2" : "-1";
        }
        return s;
    }

    /** a new or edited competition is approved at once: judge-scored ones wait for their judges and the start */
    private static String approved(Map<String, Object> c) {
        return byJudges(c) ? "3" : "0";
    }

    private boolean isCreator(Map<String, Object> c, Request r) {
        return Store.same(c.get("createId"), r.userId());
    }

    private Map<String, Object> membership(Object competitionId, Object userId) {
        List<Map<String, Object>> m = store.where("competitionUser", Map.of("competitionId", competitionId,
                "userId", String.valueOf(userId)));
        return m.isEmpty() ? null : m.get(0);
    }

    private List<Map<String, Object>> juries(Map<String, Object> c, boolean acceptedOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> j : store.where("jury", Map.of("competitionId", c.get("competitionId")))) {
            if (!acceptedOnly || "0".equals(String.valueOf(j.get("status")))) {
                out.add(j);
            }
        }
        return out;
    }

    private boolean isJury(Map<String, Object> c, Object userId) {
        return juries(c, true).stream().anyMatch(j -> Store.same(j.get("userId"), userId));
    }

    private Map<String, Object> user(Object userId) {
        Map<String, Object> u = store.find("users", "userId", userId);
        return u == null ? new LinkedHashMap<>() : api.handlers().leveled(u);
    }

    private static Answer notFound() {
        return Answer.fail("0005", "大赛不存在或已删除");
    }

    private static Answer notOrganiser() {
        return Answer.fail("0004", "只有大赛发起者可以操作");
    }

    // ---- lists and detail ----

    /** type hot = approved competitions, create = the caller's, join = those the caller takes part in or judges */
    private Answer list(Request r) {
        String type = r.str("type");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : store.all("competition")) {
            boolean mine = isCreator(c, r);
            boolean member = membership(c.get("competitionId"), r.userId()) != null;
            boolean jury = isJury(c, r.userId());
            String s = status(c);
            boolean take = "create".equals(type) ? mine
                    : "join".equals(type) ? member || jury
                    : !"1".equals(s) && !"2".equals(s);
            if (take) {
                Map<String, Object> m = new LinkedHashMap<>(c);
                m.put("status", s);
                m.put("identity", jury ? "1" : "0");
                m.put("dubCount", store.where("competitionDub", Map.of("competitionId", c.get("competitionId"))).size());
                rows.add(m);
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        return api.page(r, rows);
    }

    private Answer detail(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        Map<String, Object> m = new LinkedHashMap<>(c);
        Object id = c.get("competitionId");
        List<Map<String, Object>> entries = store.where("competitionDub", Map.of("competitionId", id));
        m.put("status", status(c));
        m.put("joinIden", membership(id, r.userId()) != null ? "0" : "-1");
        m.put("juryIden", isJury(c, r.userId()) ? "0" : "-1");
        m.put("joinUserCount", store.where("competitionUser", Map.of("competitionId", id)).size());
        m.put("totalCount", entries.size());
        m.put("judgeCount", (int) entries.stream().filter(e -> myScore(e, r) != null).count());
        m.put("userSubmitDubCount", (int) entries.stream().filter(e -> Store.same(e.get("userId"), r.userId())).count());
        List<Object> jurys = new ArrayList<>();
        for (Map<String, Object> j : juries(c, true)) {
            jurys.add(person(j));
        }
        m.put("jurys", jurys);
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> g : groups(c)) {
            Map<String, Object> out = new LinkedHashMap<>(g);
            out.remove("videoIds");
            List<Object> dubs = new ArrayList<>();
            for (Map<String, Object> e : newestFirst(entriesOf(g))) {
                dubs.add(entry(c, e, r));
            }
            out.put("dubs", dubs);
            groups.add(out);
        }
        m.put("groups", groups);
        return Answer.pojo(m);
    }

    /** a user as the judge, participant and search rows read one */
    private Map<String, Object> person(Map<String, Object> rec) {
        Map<String, Object> u = user(rec.get("userId"));
        Map<String, Object> m = new LinkedHashMap<>(rec);
        for (String k : List.of("userName", "headPicture", "sex", "signature", "levelIcon")) {
            m.put(k, u.getOrDefault(k, ""));
        }
        return m;
    }

    // ---- creating and editing ----

    private Answer submit(Request r) {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String k : List.of("competitionName", "sponsor", "competitionDesc", "competitionRule", "beginTime",
                "endTime", "judgeRule", "dubCountLimit")) {
            c.put(k, r.pojo.get(k));
        }
        c.put("judgeRule", String.valueOf(Api.toInt(r.pojo.get("judgeRule"), 0)));
        c.put("posterPath", path(r.pojo.get("posterPath")));
        c.put("competitionNo", competitionNo());
        c.put("joinType", "0");
        c.put("toDirectMessage", 0);
        c.put("remark", "");
        c.put("createId", r.userId());
        c.put("createTime", System.currentTimeMillis());
        c.put("status", approved(c));
        store.insert("competition", "competitionId", c);
        for (Object o : r.list) {
            Map<String, Object> in = Api.map(o);
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("competitionId", c.get("competitionId"));
            g.put("groupName", in.getOrDefault("groupName", "默认分组"));
            g.put("medalCount", Api.toInt(in.get("medalCount"), 0));
            g.put("videoIds", new ArrayList<>(Api.list(in.get("videoIds"))));
            List<Object> awards = new ArrayList<>();
            for (Object a : Api.list(in.get("awards"))) {
                Map<String, Object> award = new LinkedHashMap<>(Api.map(a));
                award.put("awardPath", path(award.get("awardPath")));
                awards.add(award);
            }
            g.put("awards", awards);
            store.insert("competitionGroup", "groupId", g);
        }
        return Answer.pojo(c);
    }

    /** six digits no competition has yet */
    private String competitionNo() {
        int n = 100000 + store.nextId() % 900000;
        while (store.find("competition", "competitionNo", String.valueOf(n)) != null) {
            n = n == 999999 ? 100000 : n + 1;
        }
        return String.valueOf(n);
    }

    /** the path of an uploaded file, without the host that the upload answered with */
    private static String path(Object url) {
        return url == null ? "" : url.toString().replaceFirst("^https?://[^/]+", "");
    }

    private Answer update(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        for (String k : List.of("competitionName", "sponsor", "competitionDesc", "competitionRule", "dubCountLimit")) {
            if (r.pojo.containsKey(k)) {
                c.put(k, r.pojo.get(k));
            }
        }
        if (r.pojo.containsKey("posterPath")) {
            c.put("posterPath", path(r.pojo.get("posterPath")));
        }
        if ("2".equals(String.valueOf(c.get("status")))) {
            c.put("status", approved(c));
            c.put("remark", "");
        }
        return Answer.pojo(new LinkedHashMap<>(c));
    }

    // ---- joining ----

    /** joins the group (competitionId, groupId) */
    private Answer join(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        Map<String, Object> g = store.find("competitionGroup", "groupId", r.pojo.get("groupId"));
        if (g == null || !Store.same(g.get("competitionId"), c.get("competitionId"))) {
            return Answer.fail("0005", "分组不存在");
        }
        Answer closed = closedToJoin(c, r);
        if (closed != null) {
            return closed;
        }
        if (membership(c.get("competitionId"), r.userId()) == null) {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("competitionId", c.get("competitionId"));
            u.put("userId", String.valueOf(r.userId()));
            u.put("groupId", g.get("groupId"));
            u.put("createTime", System.currentTimeMillis());
            store.insert("competitionUser", null, u);
        }
        return Answer.ok();
    }

    private Answer closedToJoin(Map<String, Object> c, Request r) {
        String s = status(c);
        if (!"0".equals(s) && !"3".equals(s)) {
            return Answer.fail("0004", "大赛当前不能报名");
        }
        if (isCreator(c, r) || isJury(c, r.userId())) {
            return Answer.fail("0004", "大赛发起者和评委不能参赛");
        }
        return null;
    }

    /**
     * joins by the competition's number: code 0 joined (one group), code 2 the groups to choose from; a member gets
     * the competitionId back
     */
    private Answer joinByNo(Request r) {
        Map<String, Object> c = store.find("competition", "competitionNo", r.str("competitionNo").trim());
        if (c == null) {
            return Answer.fail("0005", "大赛编号不存在");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (membership(c.get("competitionId"), r.userId()) != null) {
            out.put("code", "1");
            out.put("competitionId", String.valueOf(c.get("competitionId")));
            return Answer.pojo(out);
        }
        Answer closed = closedToJoin(c, r);
        if (closed != null) {
            return closed;
        }
        List<Map<String, Object>> groups = groups(c);
        if (groups.size() == 1) {
            r.pojo.put("competitionId", c.get("competitionId"));
            r.pojo.put("groupId", groups.get(0).get("groupId"));
            Answer a = join(r);
            if (!"0000".equals(a.rtcode)) {
                return a;
            }
            out.put("code", "0");
            return Answer.pojo(out);
        }
        out.put("code", "2");
        Answer a = Answer.pojo(out);
        a.list = new ArrayList<>();
        for (Map<String, Object> g : groups) {
            Map<String, Object> m = new LinkedHashMap<>(g);
            m.remove("videoIds");
            a.list.add(m);
        }
        return a;
    }

    // ---- clips of a group ----

    private Map<String, Object> groupOf(Request r, Map<String, Object> c) {
        if (!r.str("groupId").isEmpty()) {
            return store.find("competitionGroup", "groupId", r.pojo.get("groupId"));
        }
        if (c == null) {
            return null;
        }
        Map<String, Object> m = membership(c.get("competitionId"), r.userId());
        if (m != null) {
            return store.find("competitionGroup", "groupId", m.get("groupId"));
        }
        List<Map<String, Object>> groups = groups(c);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** the clips of the group (groupId, else the caller's group of competitionId, else its first group) */
    private Answer groupVideos(Request r) {
        Map<String, Object> g = groupOf(r, competition(r.pojo.get("competitionId")));
        if (g == null) {
            return Answer.fail("0005", "分组不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : Api.list(g.get("videoIds"))) {
            Map<String, Object> v = store.find("video", "videoId", id);
            if (v != null) {
                Map<String, Object> m = new LinkedHashMap<>(v);
                m.put("fillPath", v.get("videoPath"));
                rows.add(m);
            }
        }
        return api.page(r, rows);
    }

    /** saves the clips of the group that groupVideos shows for the same groupId and competitionId */
    private Answer updateGroupVideos(Request r) {
        Map<String, Object> g = groupOf(r, competition(r.pojo.get("competitionId")));
        Map<String, Object> c = g == null ? null : competition(g.get("competitionId"));
        if (c == null) {
            return Answer.fail("0005", "分组不存在");
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        if (r.list.isEmpty()) {
            return Answer.fail("0004", "请选择比赛视频");
        }
        g.put("videoIds", new ArrayList<>(r.list));
        return Answer.ok();
    }

    // ---- participants and judges ----

    /** participants (userName searches them); juryData 0 puts the judges first. page.rowsall counts participants */
    private Answer users(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("0".equals(r.str("juryData"))) {
            for (Map<String, Object> j : juries(c, false)) {
                Map<String, Object> m = person(j);
                m.put("identify", "1");
                rows.add(m);
            }
        }
        int participants = 0;
        String word = r.str("userName");
        for (Map<String, Object> u : store.where("competitionUser", Map.of("competitionId", c.get("competitionId")))) {
            Map<String, Object> m = person(u);
            if (!word.isEmpty() && !String.valueOf(m.get("userName")).contains(word)
                    && !String.valueOf(m.get("userId")).equals(word)) {
                continue;
            }
            Map<String, Object> g = store.find("competitionGroup", "groupId", u.get("groupId"));
            int works = store.where("competitionDub", Map.of("competitionId", c.get("competitionId"),
                    "userId", String.valueOf(u.get("userId")))).size();
            m.put("identify", "0");
            m.put("groupName", g == null ? "" : g.get("groupName"));
            m.put("dubCount", works);
            m.put("workCount", works);
            rows.add(m);
            participants++;
        }
        Answer a = api.page(r, rows);
        a.page.put("rowsall", participants);
        return a;
    }

    private Answer removeUser(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        Map<String, Object> m = membership(c.get("competitionId"), r.pojo.get("userId"));
        if (m == null) {
            return Answer.fail("0005", "该用户没有参加大赛");
        }
        store.remove("competitionUser", m);
        return Answer.ok();
    }

    private Answer inviteJury(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        Object userId = r.pojo.get("userId");
        if (store.find("users", "userId", userId) == null) {
            return Answer.fail("0005", "用户不存在");
        }
        if (Store.same(userId, r.userId()) || membership(c.get("competitionId"), userId) != null) {
            return Answer.fail("0004", "大赛发起者和参赛者不能担任评委");
        }
        if (juries(c, false).stream().anyMatch(j -> Store.same(j.get("userId"), userId))) {
            return Answer.fail("0004", "已经邀请过该用户");
        }
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("competitionId", c.get("competitionId"));
        j.put("userId", String.valueOf(userId));
        j.put("inviterId", r.userId());
        j.put("remark", r.str("remark"));
        j.put("status", "1");
        j.put("createTime", System.currentTimeMillis());
        store.insert("jury", "juryId", j);
        card(c, j, r.user);
        return Answer.pojo(new LinkedHashMap<>(j));
    }

    /** the invitation card, from the organiser to the invited user */
    private void card(Map<String, Object> c, Map<String, Object> jury, Map<String, Object> from) {
        ImService im = ImRoutes.service();
        if (im == null) {
            return;
        }
        Map<String, Object> m = ImRoutes.card(JURY_CARD, from.get("userName") + "邀请您成为“" + c.get("competitionName") + "”的评委");
        m.put("juryId", String.valueOf(jury.get("juryId")));
        m.put("title", "大赛评委邀请");
        m.put("posterPath", c.getOrDefault("posterPath", ""));
        m.put("context", jury.getOrDefault("remark", ""));
        m.put("fromHeadPicture", from.getOrDefault("headPicture", ""));
        m.put("createTime", System.currentTimeMillis());
        im.post(String.valueOf(from.get("userId")), String.valueOf(jury.get("userId")), null, Json.write(m));
    }

    /** the organiser sends the invitation card again to a judge who has not agreed yet */
    private Answer informJury(Request r) {
        Map<String, Object> j = store.find("jury", "juryId", r.pojo.get("juryId"));
        Map<String, Object> c = j == null ? null : competition(j.get("competitionId"));
        if (c == null) {
            return Answer.fail("0005", "邀请不存在");
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        if ("0".equals(String.valueOf(j.get("status")))) {
            return Answer.fail("0004", "该评委已同意加入大赛");
        }
        card(c, j, r.user);
        return Answer.ok();
    }

    private Answer removeJury(Request r) {
        Map<String, Object> j = store.find("jury", "juryId", r.pojo.get("juryId"));
        Map<String, Object> c = j == null ? null : competition(j.get("competitionId"));
        if (c == null) {
            return Answer.fail("0005", "评委不存在");
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        store.remove("jury", j);
        for (Map<String, Object> s : store.where("juryScore", Map.of("competitionId", c.get("competitionId"),
                "userId", String.valueOf(j.get("userId"))))) {
            store.remove("juryScore", s);
        }
        return Answer.ok();
    }

    /** the invitation as the invited user sees it: who invites, to which competition, and its state */
    private Answer juryInvite(Request r) {
        Map<String, Object> j = store.find("jury", "juryId", r.pojo.get("juryId"));
        Map<String, Object> c = j == null ? null : competition(j.get("competitionId"));
        if (c == null) {
            return Answer.fail("0005", "邀请不存在或大赛已删除");
        }
        Map<String, Object> inviter = user(c.get("createId"));
        Map<String, Object> m = new LinkedHashMap<>(j);
        m.put("userName", inviter.getOrDefault("userName", ""));
        m.put("headPicture", inviter.getOrDefault("headPicture", ""));
        m.put("competitionName", c.get("competitionName"));
        return Answer.pojo(m);
    }

    private Answer acceptJury(Request r) {
        Map<String, Object> j = store.find("jury", "juryId", r.pojo.get("juryId"));
        if (j == null || competition(j.get("competitionId")) == null) {
            return Answer.fail("0005", "邀请不存在或大赛已删除");
        }
        if (!Store.same(j.get("userId"), r.userId())) {
            return Answer.fail("0004", "这不是给您的邀请");
        }
        j.put("status", "0");
        return Answer.ok();
    }

    // ---- the organiser's controls ----

    /** a running competition's end moves back by days (1 to 15), once */
    private Answer extend(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        int days = Api.toInt(r.pojo.get("days"), 0);
        if (days < 1 || days > 15) {
            return Answer.fail("0004", "最多延长15天");
        }
        if (!"0".equals(status(c))) {
            return Answer.fail("0004", "只有比赛中的大赛可以延长时间");
        }
        if (Boolean.TRUE.equals(c.get("extended"))) {
            return Answer.fail("0004", "比赛时间只能延长一次");
        }
        c.put("endTime", Api.toLong(c.get("endTime"), 0) + days * DAY);
        c.put("extended", true);
        return Answer.ok();
    }

    /** a judge-scored competition starts once three judges have agreed */
    private Answer start(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        if (!"3".equals(status(c))) {
            return Answer.fail("0004", "大赛当前不能开始");
        }
        if (byJudges(c) && juries(c, true).size() < 3) {
            return Answer.fail("0004", "需要至少3位评委同意加入后才能开始大赛");
        }
        c.put("status", "0");
        return Answer.ok();
    }

    /** ends the judges' scoring of a judge-scored competition that has run out */
    private Answer close(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        if (!"-2".equals(status(c))) {
            return Answer.fail("0004", "大赛结束后才能关闭评委打分");
        }
        c.put("status", "-1");
        return Answer.ok();
    }

    private Answer delete(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!isCreator(c, r)) {
            return notOrganiser();
        }
        Map<String, Object> of = Map.of("competitionId", c.get("competitionId"));
        for (String t : List.of("competitionGroup", "competitionUser", "jury", "juryScore", "competitionDub")) {
            for (Map<String, Object> rec : store.where(t, of)) {
                store.remove(t, rec);
            }
        }
        store.remove("competition", c);
        return Answer.ok();
    }

    // ---- entries ----

    private List<Map<String, Object>> entriesOf(Map<String, Object> group) {
        return store.where("competitionDub", Map.of("competitionId", group.get("competitionId"),
                "groupId", group.get("groupId")));
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> entries) {
        List<Map<String, Object>> out = new ArrayList<>(entries);
        out.sort(Api.NEWEST_FIRST);
        return out;
    }

    /** the likes of an entry: those of the dub it copies, where that dub is still there */
    private int likes(Map<String, Object> e) {
        Map<String, Object> dub = store.find("dub", "dubId", e.get("dubId"));
        return Api.toInt((dub != null ? dub : e).get("praiseCount"), 0);
    }

    private List<Map<String, Object>> scores(Map<String, Object> e) {
        return store.where("juryScore", Map.of("dubId", e.get("dubId"), "competitionId", e.get("competitionId")));
    }

    /** the judges' mean score, or null before any */
    private Double mean(Map<String, Object> e) {
        List<Map<String, Object>> s = scores(e);
        return s.isEmpty() ? null : s.stream().mapToInt(x -> Api.toInt(x.get("score"), 0)).average().orElse(0);
    }

    private static String text(Double score) {
        if (score == null) {
            return "";
        }
        double rounded = Math.round(score * 10) / 10.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    private Object myScore(Map<String, Object> e, Request r) {
        for (Map<String, Object> s : scores(e)) {
            if (Store.same(s.get("userId"), r.userId())) {
                return s.get("score");
            }
        }
        return null;
    }

    /**
     * an entry as the lists read it: likes for a like-ranked competition; score = the caller's own score for a
     * judge, else the judges' mean once the competition has ended; prizeAwarded 1 for a prize winner
     */
    private Map<String, Object> entry(Map<String, Object> c, Map<String, Object> e, Request r) {
        Map<String, Object> m = new LinkedHashMap<>(e);
        String s = status(c);
        m.remove("praiseCount");
        if (!byJudges(c)) {
            m.put("praiseCount", likes(e));
        }
        boolean ended = "-1".equals(s);
        String mean = ended ? text(mean(e)) : "";
        Object mine = myScore(e, r);
        m.put("score", isJury(c, r.userId()) ? (mine == null ? "" : String.valueOf(mine)) : mean);
        m.put("JuryScore", mean);
        m.put("prizeAwarded", prize(c, e).isEmpty() ? 0 : 1);
        Map<String, Object> u = user(e.get("userId"));
        m.put("userName", u.getOrDefault("userName", e.getOrDefault("userName", "")));
        m.put("headPicture", u.getOrDefault("headPicture", e.getOrDefault("headPicture", "")));
        return m;
    }

    /** the group's entries ranked: most likes or best mean score first, the earlier entry first on a tie */
    private List<Map<String, Object>> ranked(Map<String, Object> c, Map<String, Object> group) {
        List<Map<String, Object>> out = new ArrayList<>(entriesOf(group));
        Comparator<Map<String, Object>> best = byJudges(c)
                ? Comparator.comparingDouble(e -> -(mean(e) == null ? -1 : mean(e)))
                : Comparator.comparingInt(e -> -likes(e));
        out.sort(best.thenComparingLong(e -> Api.toLong(e.get("createTime"), 0)));
        return out;
    }

    /**
     * the prize of an entry once the competition has ended: the awards in their order, each to awardCount entries,
     * then "第k名" down to the group's medalCount; "" for none
     */
    private String prize(Map<String, Object> c, Map<String, Object> e) {
        if (!"-1".equals(status(c))) {
            return "";
        }
        Map<String, Object> g = store.find("competitionGroup", "groupId", e.get("groupId"));
        if (g == null) {
            return "";
        }
        int rank = 0;
        for (Map<String, Object> x : ranked(c, g)) {
            rank++;
            if (Store.same(x.get("dubId"), e.get("dubId"))) {
                break;
            }
        }
        List<Map<String, Object>> awards = new ArrayList<>();
        for (Object a : Api.list(g.get("awards"))) {
            awards.add(Api.map(a));
        }
        awards.sort(Comparator.comparingInt(a -> Api.toInt(a.get("awardLevel"), 0)));
        int place = 0;
        for (Map<String, Object> a : awards) {
            place += Math.max(1, Api.toInt(a.get("awardCount"), 1));
            if (rank <= place) {
                return String.valueOf(a.get("awardName"));
            }
        }
        return rank <= Api.toInt(g.get("medalCount"), 0) ? "第" + rank + "名" : "";
    }

    /** a group's entries, newest first or (sort=score) best first */
    private Answer groupDubs(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        Map<String, Object> g = groupOf(r, c);
        if (g == null) {
            return Answer.fail("0005", "分组不存在");
        }
        List<Map<String, Object>> rows = "score".equals(r.str("sort")) ? ranked(c, g) : newestFirst(entriesOf(g));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : rows) {
            out.add(entry(c, e, r));
        }
        return api.page(r, out);
    }

    /**
     * dubId: that entry with prevDubId / nextDubId of its group; userId: that user's entries; neither: for a judge,
     * the first entry not scored yet, with nextDubId the one after it
     */
    private Answer selectDub(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        if (!r.str("dubId").isEmpty()) {
            List<Map<String, Object>> found = store.where("competitionDub", Map.of("competitionId",
                    c.get("competitionId"), "dubId", r.str("dubId")));
            if (found.isEmpty()) {
                return Answer.fail("0005", "作品不存在");
            }
            Map<String, Object> e = found.get(0);
            Map<String, Object> g = store.find("competitionGroup", "groupId", e.get("groupId"));
            List<Map<String, Object>> order = g == null ? List.of(e) : newestFirst(entriesOf(g));
            int i = indexOf(order, e);
            Map<String, Object> m = entry(c, e, r);
            m.put("prevDubId", i > 0 ? String.valueOf(order.get(i - 1).get("dubId")) : "");
            m.put("nextDubId", i + 1 < order.size() ? String.valueOf(order.get(i + 1).get("dubId")) : "");
            out.add(m);
        } else if (!r.str("userId").isEmpty()) {
            for (Map<String, Object> e : newestFirst(store.where("competitionDub", Map.of("competitionId",
                    c.get("competitionId"), "userId", r.str("userId"))))) {
                out.add(entry(c, e, r));
            }
        } else {
            if (!isJury(c, r.userId())) {
                return Answer.fail("0004", "您不是本大赛的评委");
            }
            List<Map<String, Object>> todo = unscored(c, r, null);
            if (!todo.isEmpty()) {
                out.add(toJudge(c, todo, r));
            }
        }
        Answer a = Answer.ok();
        a.list = new ArrayList<>(out);
        return a;
    }

    private static int indexOf(List<Map<String, Object>> list, Map<String, Object> e) {
        for (int i = 0; i < list.size(); i++) {
            if (Store.same(list.get(i).get("dubId"), e.get("dubId"))) {
                return i;
            }
        }
        return -1;
    }

    /** the entries the caller (a judge) has not scored yet, oldest first, less the one skipped */
    private List<Map<String, Object>> unscored(Map<String, Object> c, Request r, Object skip) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : store.where("competitionDub", Map.of("competitionId", c.get("competitionId")))) {
            if (myScore(e, r) == null && !Store.same(e.get("dubId"), skip)) {
                out.add(e);
            }
        }
        out.sort(Comparator.comparingLong(e -> Api.toLong(e.get("createTime"), 0)));
        return out;
    }

    private Map<String, Object> toJudge(Map<String, Object> c, List<Map<String, Object>> todo, Request r) {
        Map<String, Object> m = entry(c, todo.get(0), r);
        m.put("JuryScore", "");
        m.put("nextDubId", todo.size() > 1 ? String.valueOf(todo.get(1).get("dubId")) : "");
        return m;
    }

    /** a judge's score (0 to 100) on an entry; answers the next entry to score, nextDubId first */
    private Answer commentDub(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!isJury(c, r.userId())) {
            return Answer.fail("0004", "您不是本大赛的评委");
        }
        String s = status(c);
        if (!"0".equals(s) && !"-2".equals(s)) {
            return Answer.fail("0004", "大赛当前不能评分");
        }
        List<Map<String, Object>> found = store.where("competitionDub", Map.of("competitionId", c.get("competitionId"),
                "dubId", r.str("dubId")));
        if (found.isEmpty()) {
            return Answer.fail("0005", "作品不存在");
        }
        int score = Api.toInt(r.pojo.get("score"), -1);
        if (score < 0 || score > 100) {
            return Answer.fail("0004", "评分须在0到100分之间");
        }
        if (myScore(found.get(0), r) != null) {
            return Answer.fail("0004", "该作品已评分");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("competitionId", c.get("competitionId"));
        rec.put("dubId", found.get(0).get("dubId"));
        rec.put("userId", String.valueOf(r.userId()));
        rec.put("score", score);
        store.insert("juryScore", null, rec);
        List<Map<String, Object>> todo = unscored(c, r, null);
        Object next = r.pojo.get("nextDubId");
        todo.sort(Comparator.comparingInt(e -> Store.same(e.get("dubId"), next) ? 0 : 1));
        Answer a = Answer.ok();
        a.list = new ArrayList<>();
        if (!todo.isEmpty()) {
            a.list.add(toJudge(c, todo, r));
        }
        return a;
    }

    /** enters the caller's dub (dubId) in the running competition, in the caller's group, up to dubCountLimit */
    private Answer submitDub(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        if (c == null || dub == null) {
            return Answer.fail("0005", "内容不存在或已删除");
        }
        Map<String, Object> m = membership(c.get("competitionId"), r.userId());
        if (m == null) {
            return Answer.fail("0004", "请先报名参加大赛");
        }
        long now = System.currentTimeMillis();
        if (!"0".equals(status(c)) || Api.toLong(c.get("beginTime"), 0) > now) {
            return Answer.fail("0004", "大赛不在比赛时间内");
        }
        int mine = store.where("competitionDub", Map.of("competitionId", c.get("competitionId"),
                "userId", String.valueOf(r.userId()))).size();
        if (mine >= Api.toInt(c.get("dubCountLimit"), 1)) {
            return Answer.fail("0004", "已达到参赛作品数量上限");
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("dubId", dub.get("dubId"));
        e.put("competitionId", c.get("competitionId"));
        e.put("groupId", m.get("groupId"));
        e.put("userId", String.valueOf(r.userId()));
        for (String k : List.of("videoName", "coverPath", "videoPath", "praiseCount")) {
            e.put(k, dub.getOrDefault(k, ""));
        }
        e.put("createTime", now);
        store.insert("competitionDub", null, e);
        return Answer.ok();
    }

    // ---- winners ----

    /** per group, its prize winners best first; only once the competition has ended */
    private Answer winners(Request r) {
        Map<String, Object> c = competition(r.pojo.get("competitionId"));
        if (c == null) {
            return notFound();
        }
        if (!"-1".equals(status(c))) {
            return Answer.fail("0004", "大赛还没有结束");
        }
        Answer a = Answer.ok();
        a.list = new ArrayList<>();
        for (Map<String, Object> g : groups(c)) {
            List<Object> winners = new ArrayList<>();
            for (Map<String, Object> e : ranked(c, g)) {
                String prize = prize(c, e);
                if (!prize.isEmpty()) {
                    Map<String, Object> m = entry(c, e, r);
                    m.put("score", text(mean(e)));
                    m.put("prizeAwarded", prize);
                    winners.add(m);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("groupId", g.get("groupId"));
            out.put("groupName", g.get("groupName"));
            out.put("winners", winners);
            a.list.add(out);
        }
        return a;
    }

    /** the certificate of an entry: who, which competition, its sponsor and the prize ("" for none) */
    private Answer winnerInfo(Request r) {
        Map<String, Object> e = store.find("competitionDub", "dubId", r.pojo.get("dubId"));
        Map<String, Object> c = e == null ? null : competition(e.get("competitionId"));
        if (c == null) {
            return Answer.fail("0005", "作品不存在");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userName", user(e.get("userId")).getOrDefault("userName", ""));
        m.put("competitionName", c.get("competitionName"));
        m.put("sponsor", c.getOrDefault("sponsor", ""));
        m.put("prizeAwarded", prize(c, e));
        return Answer.pojo(m);
    }
}
