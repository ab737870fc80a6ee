// Stand-in backend (plain JDK): the answers of the community screens (friends' dubs, downloads, charts, recommended,
// hot and past dubs, master charts, quick phrases, expert reviews and reviewers, curation, share pages and their likes,
// bounty, remark names, timbre tags, visitors, like statistics) from the users, dub, log and relation records, and the
// web page that a share links to, with its like form.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class CommunityHandlers {
    static final long DAY = 24L * 3600 * 1000;
    private final Api api;
    private final Store store;

    private CommunityHandlers(Api api) {
        this.api = api;
        this.store = api.store;
    }

    public static void install(StandInServer s) {
        CommunityHandlers c = new CommunityHandlers(s.api());
        Map<String, Function<Request, Answer>> named = s.api().handlers().named;
        named.put("community.friendDub", c::friendDub);
        named.put("community.dubDown", c::dubDown);
        named.put("community.billboard", c::billboard);
        named.put("community.inviteCommentDub", c::inviteCommentDub);
        named.put("community.selectDubInviteComments", c::selectDubInviteComments);
        named.put("community.updateInviteCommentStatus", c::updateInviteCommentStatus);
        named.put("community.invitedCommentDub", c::invitedCommentDub);
        named.put("community.selectUnauditHotDub", c::selectUnauditHotDub);
        named.put("community.selectUnauditHotDubByAuditId", c::selectUnauditHotDubByAuditId);
        named.put("community.userAuditHotDub", c::userAuditHotDub);
        named.put("community.userDubRepresent", c::userDubRepresent);
        named.put("community.selectRewardAccount", c::selectRewardAccount);
        named.put("community.selectCashAccount", c::selectCashAccount);
        named.put("community.saveCashAccountInfo", c::saveCashAccountInfo);
        named.put("community.visitorList", c::visitorList);
        named.put("community.statPraise", c::statPraise);
        named.put("community.dubShareTemplateIndex", c::dubShareTemplateIndex);
        named.put("community.insertShareDub", c::insertShareDub);
        named.put("community.saveRemarkName", c::saveRemarkName);
        named.put("community.selectUntopHotDubList", c::selectUntopHotDubList);
        named.put("community.setDubCover", c::setDubCover);
        named.put("community.exhibitionDubComment", c::exhibitionDubComment);
        named.put("community.commentDemo", c::commentDemo);
        named.put("community.recommendedDubs", c::recommendedDubs);
        named.put("community.pastHotDubs", c::pastHotDubs);
        named.put("community.hotDubs", c::hotDubs);
        named.put("community.superiorList", c::superiorList);
        named.put("community.commentInviteUsers", c::commentInviteUsers);
        named.put("community.sharePraises", c::sharePraises);
        named.put("community.saveUserTimber", c::saveUserTimber);
        s.route("/vshow/dub/shareDub/", ex -> {
            try {
                c.sharePage(ex);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        for (Map<String, Object> d : c.store.all("dub")) {
            d.putIfAbsent("representIden", "0");
            d.putIfAbsent("exhibition", "0");
        }
        // the test user and 太郎 may review dubs (commentDubPermit "0": the 高手点评 privilege)
        for (String phone : List.of(Seed.TEST_PHONE, "13800000003")) {
            c.store.find("users", "phone", phone).put("commentDubPermit", "0");
        }
    }

    /** quick phrases for a comment: the texts of up to size commentDemo records (all without size), a new pick each time */
    private Answer commentDemo(Request r) {
        List<Object> phrases = new ArrayList<>();
        for (Map<String, Object> d : store.all("commentDemo")) {
            phrases.add(d.get("content"));
        }
        Collections.shuffle(phrases);
        Answer a = Answer.ok();
        a.list = new ArrayList<>(phrases.subList(0, Math.min(phrases.size(), Api.toInt(r.pojo.get("size"), phrases.size()))));
        return a;
    }

    /** the log records that path wrote into table, newest first */
    private List<Map<String, Object>> logged(String table, String path) {
        List<Map<String, Object>> rows = store.where(table, Map.of("path", path));
        rows.sort(Api.NEWEST_FIRST);
        return rows;
    }

    /** 网友推荐: the dubs users recommended (hotDubRecommend), the latest recommended first */
    private Answer recommendedDubs(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : logged("recommend", "v1/vshow/hotDubRecommend")) {
            Map<String, Object> d = store.find("dub", "dubId", l.get("dubId"));
            if (d != null && !rows.contains(d)) {
                rows.add(d);
            }
        }
        return api.page(r, api.decorate("dub", rows, r));
    }

    /**
     * 往期佳作: the dubs of a past time, most liked first: dateIden fortnight = the last 14 days, month = the calendar
     * month monthIden (1-9) months ago, or all before the ninth (monthIden 10)
     */
    private Answer pastHotDubs(Request r) {
        long from = 0;
        long to = Long.MAX_VALUE;
        if ("fortnight".equals(r.str("dateIden"))) {
            from = System.currentTimeMillis() - 14 * DAY;
        } else if ("month".equals(r.str("dateIden"))) {
            int back = Api.toInt(r.pojo.get("monthIden"), 1);
            ZoneId zone = ZoneId.systemDefault();
            YearMonth month = YearMonth.now(zone).minusMonths(Math.min(back, 9));
            from = back >= 10 ? 0 : month.atDay(1).atStartOfDay(zone).toInstant().toEpochMilli();
            to = (back >= 10 ? month : month.plusMonths(1)).atDay(1).atStartOfDay(zone).toInstant().toEpochMilli();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : store.all("dub")) {
            long t = Api.toLong(d.get("createTime"), 0);
            if (t >= from && t < to) {
                rows.add(d);
            }
        }
        rows.sort(Comparator.comparingInt((Map<String, Object> d) -> Api.toInt(d.get("praiseCount"), 0)).reversed());
        return api.page(r, api.decorate("dub", rows, r));
    }

    /** 高手作品: the dubs an auditor passed as hot works (auditStatus 0), pinned ones first, each with who recommended it */
    private Answer hotDubs(Request r) {
        List<Map<String, Object>> recommends = logged("recommend", "v1/vshow/hotDubRecommend");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : api.decorate("dub", store.all("dub"), r)) {
            String dubId = String.valueOf(d.get("dubId"));
            if (!store.where("dubAudit", Map.of("auditId", dubId, "auditStatus", "0")).isEmpty()) {
                for (Map<String, Object> l : recommends) {
                    if (Store.same(l.get("dubId"), dubId) && !d.containsKey("recommendUserId")) {
                        d.put("recommendUserId", l.get("createId"));
                        d.put("recommendUserName", l.get("userName"));
                        d.put("recommendHeadPicture", l.get("headPicture"));
                    }
                }
                rows.add(d);
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        rows.sort(Comparator.comparing((Map<String, Object> d) -> store.count("topDub", d.get("dubId")) == 0));
        return api.page(r, rows);
    }

    /**
     * the master chart by type: 0 every user, the most liked dubs first; 1 the users recommended as masters
     * (expertRecommend), the latest first; 2 the users who dubbed in the last 30 days, the most such dubs first
     */
    private Answer superiorList(Request r) {
        int type = Api.toInt(r.pojo.get("type"), 0);
        Map<String, Integer> praise = new HashMap<>();
        Map<String, Integer> recent = new HashMap<>();
        for (Map<String, Object> d : store.all("dub")) {
            String user = String.valueOf(d.get("createId"));
            praise.merge(user, Api.toInt(d.get("praiseCount"), 0), Integer::sum);
            if (Api.toLong(d.get("createTime"), 0) >= System.currentTimeMillis() - 30 * DAY) {
                recent.merge(user, 1, Integer::sum);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (type == 1) {
            for (Map<String, Object> l : logged("recommend", "v1/vshow/expertRecommend")) {
                Map<String, Object> u = store.find("users", "userId", l.get("userId"));
                if (u != null && !rows.contains(u)) {
                    rows.add(u);
                }
            }
        } else {
            Map<String, Integer> by = type == 2 ? recent : praise;
            for (Map<String, Object> u : store.all("users")) {
                if (type != 2 || by.containsKey(String.valueOf(u.get("userId")))) {
                    rows.add(u);
                }
            }
            rows.sort(Comparator.comparingInt((Map<String, Object> u) -> by.getOrDefault(String.valueOf(u.get("userId")), 0)).reversed());
        }
        List<Map<String, Object>> out = api.decorate("users", rows, r);
        for (Map<String, Object> m : out) {
            m.put("praiseCount", praise.getOrDefault(String.valueOf(m.get("userId")), 0));
            m.put("visitorCount", store.related("visited", m.get("userId"), true).size());
        }
        return api.page(r, out);
    }

    /** the users who may review dubs (commentDubPermit "0") but the caller, whose name holds userName when given */
    private Answer commentInviteUsers(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : store.all("users")) {
            if ("0".equals(String.valueOf(u.get("commentDubPermit"))) && !Store.same(u.get("userId"), r.userId())
                    && String.valueOf(u.get("userName")).contains(r.str("userName"))) {
                rows.add(u);
            }
        }
        return api.page(r, api.decorate("users", rows, r));
    }

    /** the dubs of the users the caller follows, newest first */
    private Answer friendDub(Request r) {
        List<Object> followed = store.related("focus", r.userId(), false);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : store.where("dub", Map.of())) {
            if (followed.stream().anyMatch(u -> Store.same(u, d.get("userId")))) {
                rows.add(d);
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        return api.page(r, api.decorate("dub", rows, r));
    }

    /** the video file of a dub to save on the phone; the download is counted */
    private Answer dubDown(Request r) {
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        if (dub == null) {
            return Answer.fail("0005", "作品不存在或已删除");
        }
        store.set("dubDown", r.userId(), dub.get("dubId"));
        dub.put("downCount", Api.toInt(dub.get("downCount"), 0) + 1);
        return Answer.pojo(new java.util.LinkedHashMap<>(Map.of("filePath", dub.get("videoPath"))));
    }

    /** the dub charts: all time, the last 30 days and the last 7 days, most liked first */
    private Answer billboard(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("charts", chart(r, 0));
        out.put("monthCharts", chart(r, 30));
        out.put("weekCharts", chart(r, 7));
        return Answer.pojo(out);
    }

    private List<Map<String, Object>> chart(Request r, int days) {
        long since = days == 0 ? 0 : System.currentTimeMillis() - days * 86_400_000L;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : store.all("dub")) {
            if (Api.toLong(d.get("createTime"), 0) >= since) {
                rows.add(d);
            }
        }
        rows.sort(Comparator.comparingInt((Map<String, Object> d) -> Api.toInt(d.get("praiseCount"), 0)).reversed());
        return api.decorate("dub", rows, r);
    }

    /** the caller asks commentUserId to review the caller's dub; the invitation waits ("1") for an answer */
    private Answer inviteCommentDub(Request r) {
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        if (dub == null) {
            return Answer.fail("0005", "作品不存在或已删除");
        }
        if (!store.where("inviteComment", Map.of("dubId", r.str("dubId"), "commentUserId", r.str("commentUserId"))).isEmpty()) {
            return Answer.fail("0004", "已邀请过该用户");
        }
        Map<String, Object> rec = api.newRecord(r);
        for (String k : List.of("videoName", "coverPath")) {
            rec.put(k, dub.get(k));
        }
        rec.put("filePath", dub.get("videoPath"));
        rec.put("commentStatus", "1");
        rec.put("title", r.user.get("userName") + "邀请你点评TA的配音作品");
        store.insert("inviteComment", "logId", rec);
        ImRoutes.notice(ImRoutes.SYSTEM_INTERACT, rec.get("commentUserId"), r.user, "app:ImDubInvitationToComment", rec.get("title"),
                "messageType", 0, "title", "点评邀请", "dubId", String.valueOf(dub.get("dubId")), "logId", String.valueOf(rec.get("logId")));
        return Answer.ok();
    }

    /** the invitations the caller received: reviewed ones ("0") or the others */
    private Answer selectDubInviteComments(Request r) {
        boolean reviewed = "0".equals(r.str("commentStatus"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> i : store.where("inviteComment", Map.of("commentUserId", String.valueOf(r.userId())))) {
            if (reviewed == "0".equals(String.valueOf(i.get("commentStatus")))) {
                rows.add(i);
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        return api.page(r, rows);
    }

    /** the invited user accepts ("2") or rejects ("9") */
    private Answer updateInviteCommentStatus(Request r) {
        Map<String, Object> rec = invitationOf(r);
        if (rec == null) {
            return Answer.fail("0005", "邀请不存在");
        }
        if (!"1".equals(String.valueOf(rec.get("commentStatus")))) {
            return Answer.fail("0004", "该点评邀请已处理过，不能再更改");
        }
        boolean accept = "2".equals(r.str("commentStatus"));
        rec.put("commentStatus", accept ? "2" : "9");
        rec.put("updateTime", System.currentTimeMillis());
        rec.put("updateTimeName", accept ? "接受邀请时间" : "拒绝邀请时间");
        return Answer.ok();
    }

    /** the invited user's review: a score with a text or a voice file; the invitation is then reviewed ("0") */
    private Answer invitedCommentDub(Request r) {
        Map<String, Object> rec = invitationOf(r);
        if (rec == null || !"2".equals(String.valueOf(rec.get("commentStatus")))) {
            return Answer.fail("0004", "请先接受点评邀请");
        }
        for (String k : List.of("score", "commentText", "commentVoice", "length")) {
            if (r.pojo.containsKey(k)) {
                rec.put(k, r.pojo.get(k));
            }
        }
        rec.put("commentVoice", DubHandlers.path(r.pojo.get("commentVoice")));
        rec.put("commentFilePath", rec.get("commentVoice"));
        rec.put("commentFileLength", r.pojo.get("length"));
        rec.put("commentUserName", r.user.get("userName"));
        rec.put("commentUserHeadPicture", r.user.get("headPicture"));
        rec.put("commentTime", System.currentTimeMillis());
        rec.put("commentStatus", "0");
        Map<String, Object> dub = store.find("dub", "dubId", rec.get("dubId"));
        if (dub != null) {
            for (String k : List.of("score", "commentUserId", "commentUserName", "commentText", "commentFilePath", "commentFileLength")) {
                dub.put(k, rec.get(k));
            }
            dub.put("commentHeadPicture", r.user.get("headPicture"));
        }
        return Answer.ok();
    }

    private Map<String, Object> invitationOf(Request r) {
        Map<String, Object> rec = store.find("inviteComment", "logId", r.pojo.get("logId"));
        return rec != null && Store.same(rec.get("commentUserId"), r.userId()) ? rec : null;
    }

    /** the dubs waiting for the caller's audit as hot works (the audit id is the dub's id) */
    private Answer selectUnauditHotDub(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : api.decorate("dub", store.all("dub"), r)) {
            if (!Store.same(d.get("createId"), r.userId())
                    && store.where("dubAudit", Map.of("auditId", String.valueOf(d.get("dubId")), "createId", String.valueOf(r.userId()))).isEmpty()) {
                d.put("auditId", d.get("dubId"));
                rows.add(d);
            }
        }
        return api.page(r, rows);
    }

    private Answer selectUnauditHotDubByAuditId(Request r) {
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("auditId"));
        if (dub == null) {
            return Answer.fail("0005", "作品不存在或已删除");
        }
        Map<String, Object> out = api.decorate("dub", List.of(dub), r).get(0);
        Map<String, Object> author = store.find("users", "userId", dub.get("createId"));
        out.put("signature", author == null ? "" : author.get("signature"));
        out.put("filePath", dub.get("videoPath"));
        out.put("auditId", dub.get("dubId"));
        Answer a = Answer.pojo(out);
        a.list = new ArrayList<>(List.of("画面或声音不清晰", "配音与画面不同步", "内容不适合推荐到热门")); // the reasons a reviewer can reject with
        return a;
    }

    /** the caller passes (0) or rejects (1, with a reason) a hot work, once */
    private Answer userAuditHotDub(Request r) {
        if (store.find("dub", "dubId", r.pojo.get("auditId")) == null) {
            return Answer.fail("0005", "作品不存在或已删除");
        }
        if (!store.where("dubAudit", Map.of("auditId", r.str("auditId"), "createId", String.valueOf(r.userId()))).isEmpty()) {
            return Answer.fail("0004", "已审核过该作品");
        }
        store.insert("dubAudit", null, api.newRecord(r));
        return Answer.ok();
    }

    /** the hot dubs the caller has not pinned yet, each with its video and its author's signature */
    private Answer selectUntopHotDubList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : api.decorate("dub", store.all("dub"), r)) {
            if (!store.has("topDub", r.userId(), d.get("dubId"))) {
                Map<String, Object> author = store.find("users", "userId", d.get("createId"));
                d.put("signature", author == null ? "" : author.get("signature"));
                d.put("filePath", d.get("videoPath"));
                rows.add(d);
            }
        }
        rows.sort((a, b) -> Api.toInt(b.get("praiseCount"), 0) - Api.toInt(a.get("praiseCount"), 0));
        return api.page(r, rows);
    }

    /** sets or clears the caller's representative dub ("1"); one at a time */
    private Answer userDubRepresent(Request r) {
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        if (dub == null || !Store.same(dub.get("createId"), r.userId())) {
            return Answer.fail("0004", "只能设置自己的作品");
        }
        boolean on = !"1".equals(String.valueOf(dub.get("representIden")));
        for (Map<String, Object> d : store.where("dub", Map.of("createId", String.valueOf(r.userId())))) {
            d.put("representIden", "0");
        }
        dub.put("representIden", on ? "1" : "0");
        return Answer.ok();
    }

    /** action 1 asks before a cover change; action 0 sets the uploaded cover (cosPath) or, without one, restores the clip's */
    private Answer setDubCover(Request r) {
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        if (dub == null || !Store.same(dub.get("createId"), r.userId())) {
            return Answer.fail("0004", "只能修改自己的作品");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if ("1".equals(r.str("action"))) {
            return Answer.pojo(out);
        }
        if (Store.isEmpty(r.pojo.get("cosPath"))) {
            dub.remove("coverFile");
            out.put("coverPath", dub.get("coverPath"));
        } else {
            dub.put("coverFile", DubHandlers.path(r.pojo.get("cosPath")));
            out.put("coverPath", dub.get("coverFile"));
        }
        return Answer.pojo(out);
    }

    /** shows the expert review of the caller's dub to everyone ("1") or to the caller alone ("0") */
    private Answer exhibitionDubComment(Request r) {
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        if (dub == null || !Store.same(dub.get("createId"), r.userId())) {
            return Answer.fail("0004", "只能设置自己的作品");
        }
        dub.put("exhibition", "0".equals(String.valueOf(dub.get("exhibition"))) ? "1" : "0");
        return Answer.ok();
    }

    /** the bounty account: balance, whether it can be drawn (0) and the rules as lines of text */
    private Answer selectRewardAccount(Request r) {
        double balance = toDouble(r.user.get("rewardBalance"));
        Answer a = Answer.ok();
        a.pojo = new LinkedHashMap<>();
        a.pojo.put("title", "我的赏金(元)");
        a.pojo.put("balance", String.format("%.2f", balance));
        a.pojo.put("toCash", balance >= 10 ? 0 : 1);
        a.list = new ArrayList<>(List.of("分享作品获得点赞即可赚取赏金", "赏金满10元可申请提现", "提现申请将在3个工作日内处理"));
        return a;
    }

    private Answer selectCashAccount(Request r) {
        Map<String, Object> acc = store.find("cashAccount", "createId", r.userId());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("accountName", acc == null ? "" : acc.get("accountName"));
        out.put("cashAccount", acc == null ? "" : acc.get("cashAccount"));
        out.put("rewardBalance", toDouble(r.user.get("rewardBalance")));
        return Answer.pojo(out);
    }

    /** the account the bounty is paid into: the name and the account number the form sends */
    private Answer saveCashAccountInfo(Request r) {
        if (Store.isEmpty(r.pojo.get("name")) || Store.isEmpty(r.pojo.get("account"))) {
            return Answer.fail("0001", "请填写完整的提现账户");
        }
        Map<String, Object> acc = store.find("cashAccount", "createId", r.userId());
        if (acc == null) {
            acc = store.insert("cashAccount", null, api.newRecord(r));
        }
        acc.put("accountName", r.pojo.get("name"));
        acc.put("cashAccount", r.pojo.get("account"));
        return selectCashAccount(r);
    }

    /** the users who opened the caller's home page, last visit first */
    private Answer visitorList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rel : store.all("relations")) {
            if ("visited".equals(rel.get("rel")) && Store.same(rel.get("targetId"), r.userId())) {
                Map<String, Object> u = store.find("users", "userId", rel.get("userId"));
                if (u != null) {
                    Map<String, Object> m = api.decorate("users", List.of(u), r).get(0);
                    m.put("create_id", u.get("userId"));
                    m.put("create_time", rel.get("createTime"));
                    m.put("context", u.get("signature"));
                    rows.add(m);
                }
            }
        }
        rows.sort((a, b) -> Long.compare(Api.toLong(b.get("create_time"), 0), Api.toLong(a.get("create_time"), 0)));
        return api.page(r, rows);
    }

    /** the likes the caller's works got per day from beginDate to endDate; type 0 all, 1 dubs, 2 posts, 3 music */
    private Answer statPraise(Request r) {
        int type = Api.toInt(r.pojo.get("type"), 0);
        Map<String, String> rels = new LinkedHashMap<>();
        if (type == 0 || type == 1) {
            rels.put("dubPraise", "dub:dubId");
        }
        if (type == 0 || type == 2) {
            rels.put("dynamicPraise", "dynamic:dynamicId");
        }
        if (type == 0 || type == 3) {
            rels.put("musicPraise", "music:musicId");
        }
        LocalDate begin = LocalDate.parse(r.str("beginDate"));
        LocalDate end = LocalDate.parse(r.str("endDate"));
        List<Object> perDay = new ArrayList<>();
        for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
            long from = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long to = day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            int n = 0;
            for (Map<String, Object> rel : store.all("relations")) {
                String target = rels.get(String.valueOf(rel.get("rel")));
                long t = Api.toLong(rel.get("createTime"), 0);
                if (target != null && t >= from && t < to) {
                    String[] tk = target.split(":");
                    Map<String, Object> work = store.find(tk[0], tk[1], rel.get("targetId"));
                    if (work != null && Store.same(work.get("createId"), r.userId())) {
                        n++;
                    }
                }
            }
            perDay.add(n);
        }
        Answer a = Answer.ok();
        a.list = perDay;
        return a;
    }

    /** the page that promotes sharing dubs for a bounty: its title, picture and rules */
    private Answer dubShareTemplateIndex(Request r) {
        Answer a = Answer.ok();
        a.pojo = new LinkedHashMap<>();
        a.pojo.put("title", "分享赚赏金");
        a.pojo.put("titleImagePath", "/images/share_title.png");
        a.list = new ArrayList<>(List.of("选择作品和推广模板，写一句个性介绍语", "好友通过分享页为作品点赞，每个有效点赞计入赏金",
                "赏金可在“我的赏金”中查看和提现"));
        return a;
    }

    /** a share page of the caller's dub on a template or an uploaded picture; the page's id comes back as shareId */
    private Answer insertShareDub(Request r) {
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        if (dub == null) {
            return Answer.fail("0005", "作品不存在或已删除");
        }
        Map<String, Object> rec = api.newRecord(r);
        try {
            for (String path : api.handlers().saveFiles(r)) {
                rec.put("templatePath", path);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> template = store.find("shareTemplate", "templateId", r.pojo.get("templateId"));
        if (template != null) {
            rec.put("templatePath", template.get("templatePath"));
        }
        if (Store.isEmpty(rec.get("templatePath"))) {
            return Answer.fail("0001", "请选择推广模板或图片");
        }
        store.insert("shareDub", "logId", rec);
        Answer a = Answer.ok();
        a.page = new LinkedHashMap<>(Map.of("shareId", String.valueOf(rec.get("logId"))));
        return a;
    }

    /**
     * the page a share links to (/vshow/dub/shareDub/<shareId>): the dub, its likes and a like form for a visitor with an
     * account (phone and password), which posts to /vshow/dub/shareDub/<shareId>/praise
     */
    private void sharePage(HttpExchange ex) throws Exception {
        String[] parts = ex.getRequestURI().getPath().split("/");
        Map<String, Object> page = parts.length > 4 ? store.find("shareDub", "logId", parts[4]) : null;
        Map<String, Object> dub = page == null ? null : store.find("dub", "dubId", page.get("dubId"));
        if (dub == null) {
            StandInServer.send(ex, 404, "text/plain; charset=utf-8", "分享页不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String note = "";
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = StandInServer.formFields(new String(StandInServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            note = sharePraise(page, dub, form.getOrDefault("phone", ""), form.getOrDefault("password", ""));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的配音作品，给个赞呗~</title></head><body>"
                + "<img src=\"" + page.get("templatePath") + "\"><h1>" + dub.get("videoName") + "</h1><p>" + page.get("userName")
                + "：" + page.getOrDefault("remark", "") + "</p><video src=\"" + dub.get("videoPath") + "\" controls></video><p>"
                + store.count("sharePraise", page.get("logId")) + "人点赞</p><p>" + note + "</p><form method=\"post\" action=\"/vshow/dub/shareDub/"
                + page.get("logId") + "/praise\">手机号 <input name=\"phone\"> 密码 <input name=\"password\" type=\"password\">"
                + " <button>点赞</button></form></body></html>";
        StandInServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * a visitor's like (sharePraise, once a user); a valid one (not the sharer's own) adds the seed's praiseAmount to the
     * sharer's bounty, with its reward record
     */
    private String sharePraise(Map<String, Object> page, Map<String, Object> dub, String phone, String password) throws Exception {
        Map<String, Object> u = store.find("users", "phone", phone);
        if (u == null || !Handlers.md5(password).equalsIgnoreCase(String.valueOf(u.get("password")))) {
            return "账号或密码错误";
        }
        if (store.has("sharePraise", u.get("userId"), page.get("logId"))) {
            return "已经点过赞了";
        }
        store.set("sharePraise", u.get("userId"), page.get("logId"));
        Map<String, Object> sharer = store.find("users", "userId", page.get("createId"));
        List<Map<String, Object>> rules = store.all("shareReward");
        if (sharer != null && !Store.same(sharer.get("userId"), u.get("userId")) && !rules.isEmpty()) {
            double amount = toDouble(rules.get(0).get("praiseAmount"));
            sharer.put("rewardBalance", toDouble(sharer.get("rewardBalance")) + amount);
            store.insert("rewardRecord", "recordId", Seed.rec("createId", sharer.get("userId"), "recordDetail",
                    "分享作品《" + dub.get("videoName") + "》获得" + u.get("userName") + "的有效点赞", "actionType", "1",
                    "changeType", "0", "amount", amount, "createTime", System.currentTimeMillis()));
        }
        return "点赞成功";
    }

    /**
     * 点赞明细: the likes (sharePraise, recorded by the share web page) on the caller's share pages,
     * newest first; a like counts (validRecommend "0") unless it is the caller's own; validRecommend asks for those only
     */
    private Answer sharePraises(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rel : store.all("relations")) {
            Map<String, Object> page = "sharePraise".equals(rel.get("rel")) ? store.find("shareDub", "logId", rel.get("targetId")) : null;
            Map<String, Object> u = page == null ? null : api.handlers().leveled(store.find("users", "userId", rel.get("userId")));
            if (u != null && Store.same(page.get("createId"), r.userId())) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : List.of("userId", "userName", "headPicture", "levelIcon")) {
                    m.put(k, u.get(k));
                }
                m.put("dubId", page.get("dubId"));
                m.put("createTime", rel.get("createTime"));
                m.put("validRecommend", Store.same(u.get("userId"), r.userId()) ? "1" : "0");
                if (r.str("validRecommend").isEmpty() || r.str("validRecommend").equals(m.get("validRecommend"))) {
                    rows.add(m);
                }
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        return api.page(r, rows);
    }

    /** the caller's timbre tags, in.list [{timberId, bedeckId}], named from the timbre and decoration tables; none resets */
    private Answer saveUserTimber(Request r) {
        List<Object> timbers = new ArrayList<>();
        for (Object o : r.list) {
            Map<String, Object> t = store.find("timber", "timberId", Api.map(o).get("timberId"));
            Map<String, Object> b = store.find("bedeck", "bedeckId", Api.map(o).get("bedeckId"));
            if (t != null && b != null) {
                Map<String, Object> m = new LinkedHashMap<>(Api.map(o));
                m.put("timberName", b.get("bedeck") + String.valueOf(t.get("timberName")));
                m.put("name", "[" + b.get("bedeck") + "] " + t.get("timberName"));
                Map<String, Object> info = store.find("timberInfo", "timberId", t.get("timberId"));
                if (info != null) {
                    m.put("color", info.get("color"));
                }
                timbers.add(m);
            }
        }
        r.user.put("timbers", timbers);
        return Answer.ok();
    }

    /** the caller's remark name for another user (each caller keeps their own); none resets it to the user's name */
    private Answer saveRemarkName(Request r) {
        if (store.find("users", "userId", r.pojo.get("userId")) == null) {
            return Answer.fail("0005", "用户不存在");
        }
        List<Map<String, Object>> mine = store.where("remarkName", Map.of("userId", r.str("userId"), "createId", String.valueOf(r.userId())));
        Map<String, Object> rec = mine.isEmpty() ? store.insert("remarkName", null, api.newRecord(r)) : mine.get(0);
        rec.put("remarkName", r.str("remarkName"));
        return Answer.ok();
    }

    private static double toDouble(Object o) {
        try {
            return o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
