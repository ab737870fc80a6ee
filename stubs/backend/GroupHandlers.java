// Stand-in backend (plain JDK): the groups and group dubbing tasks of v1/group/* and v1/groupTask/* as the app's
// screens use them (roles "0" owner, "2" manager, "1" member), with the IM cards that go with them.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class GroupHandlers {
    static final String OWNER = "0";
    static final String MEMBER = "1";
    static final String MANAGER = "2";
    /** member limits a group can be raised through, one step a time */
    static final int[] LIMITS = {200, 500, 1000, 2000};
    /** a dubbing task is open this long */
    static final long TASK_LIFE = 7 * Seed.DAY;

    private final Api api;
    private final Store store;
    private final ImService im;

    private GroupHandlers(Api api, ImService im) {
        this.api = api;
        this.store = api.store;
        this.im = im;
    }

    static void install(Api api, ImService im) {
        GroupHandlers g = new GroupHandlers(api, im);
        Map<String, Function<Request, Answer>> named = api.handlers().named;
        named.put("im.groupLabelType", g::labelType);
        named.put("im.groupCreate", g::create);
        named.put("im.groupInfo", g::info);
        named.put("im.groupMine", r -> api.page(r, g.cards(g.groupsOf(r.userId()))));
        named.put("im.groupSquare", g::square);
        named.put("im.groupRequest", g::request);
        named.put("im.groupRequestInfo", g::requestInfo);
        named.put("im.groupInviteList", g::inviteList);
        named.put("im.groupInvite", g::invite);
        named.put("im.groupAddUser", g::addUser);
        named.put("im.groupQuit", r -> g.quit(r, r.userId()));
        named.put("im.groupRemove", g::remove);
        named.put("im.groupDismiss", g::dismiss);
        named.put("im.groupUserList", g::userList);
        named.put("im.groupManagers", g::managers);
        named.put("im.groupGag", g::gag);
        named.put("im.groupUpdate", g::update);
        named.put("im.groupUserName", g::userName);
        named.put("im.groupUpgrade", g::upgrade);
        named.put("im.groupTaskCreate", g::taskCreate);
        named.put("im.groupTaskList", r -> g.tasks(r, false));
        named.put("im.groupTaskExpired", r -> g.tasks(r, true));
        named.put("im.groupTaskDubs", g::taskDubs);
        named.put("im.groupTaskDone", g::taskDone);
        named.put("im.groupTaskDelete", g::taskDelete);
    }

    // ---- records ----

    private Map<String, Object> group(Object groupId) {
        return store.find("group", "groupId", groupId);
    }

    private List<Map<String, Object>> members(Object groupId) {
        return store.where("groupUser", Map.of("groupId", groupId));
    }

    private Map<String, Object> member(Object groupId, Object userId) {
        List<Map<String, Object>> rows = store.where("groupUser", Map.of("groupId", groupId, "userId", userId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** the user's role in the group, "-1" when not a member */
    private String role(Object groupId, Object userId) {
        Map<String, Object> m = member(groupId, userId);
        return m == null ? "-1" : String.valueOf(m.get("groupUserState"));
    }

    private boolean canManage(Object groupId, Object userId) {
        String role = role(groupId, userId);
        return OWNER.equals(role) || MANAGER.equals(role);
    }

    private void join(Object groupId, Map<String, Object> user, String role) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("groupId", groupId);
        m.put("userId", user.get("userId"));
        m.put("userName", user.get("userName"));
        m.put("headPicture", user.get("headPicture"));
        m.put("sex", user.get("sex"));
        m.put("groupUserName", user.get("userName"));
        m.put("groupUserState", role);
        m.put("receiveState", "0");
        m.put("createTime", System.currentTimeMillis());
        store.insert("groupUser", null, m);
        store.set("groupMember", user.get("userId"), groupId);
    }

    private void leave(Object groupId, Object userId) {
        Map<String, Object> m = member(groupId, userId);
        if (m != null) {
            store.remove("groupUser", m);
        }
        if (store.has("groupMember", userId, groupId)) {
            store.toggle("groupMember", userId, groupId);
        }
    }

    private List<Map<String, Object>> groupsOf(Object userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.where("groupUser", Map.of("userId", userId))) {
            Map<String, Object> g = group(m.get("groupId"));
            if (g != null) {
                out.add(g);
            }
        }
        return out;
    }

    /** the list form of groups: with the member count (and last week's messages as the heat) */
    private List<Map<String, Object>> cards(List<Map<String, Object>> groups) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : groups) {
            Map<String, Object> c = new LinkedHashMap<>(g);
            c.put("groupUserCount", members(g.get("groupId")).size());
            c.put("weekHotCount", members(g.get("groupId")).size());
            out.add(c);
        }
        return out;
    }

    private String typeName(Object typeId) {
        Map<String, Object> t = store.find("groupLabel", "typeId", typeId);
        return t == null ? "" : String.valueOf(t.get("typeName"));
    }

    // ---- groups ----

    /** the types, and the labels of the asked type (else the first type); flat and under groupLabelType */
    private Answer labelType(Request r) {
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> t : store.all("groupLabel")) {
            types.add(Seed.rec("typeId", t.get("typeId"), "typeName", t.get("typeName")));
        }
        Object typeId = r.str("typeId").isEmpty() && !types.isEmpty() ? Api.map(types.get(0)).get("typeId") : r.pojo.get("typeId");
        List<Object> labels = new ArrayList<>();
        for (Map<String, Object> l : store.where("groupTag", Map.of("typeId", String.valueOf(typeId)))) {
            labels.add(Seed.rec("labelId", l.get("labelId"), "labelName", l.get("labelName")));
        }
        Map<String, Object> pojo = Seed.rec("groupTypeList", types, "groupLabelList", labels);
        pojo.put("groupLabelType", new LinkedHashMap<>(pojo));
        return Answer.pojo(pojo);
    }

    private Answer create(Request r) {
        if (r.str("groupName").isEmpty()) {
            return Answer.fail("0001", "群名不能为空");
        }
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("groupName", r.str("groupName"));
        g.put("groupDesc", r.str("groupDesc"));
        g.put("groupPath", DubHandlers.path(r.str("iconPath")));
        g.put("groupTypeId", r.pojo.get("groupTypeId"));
        g.put("groupLabelId", Api.list(r.pojo.get("groupLabelId")));
        g.put("groupNum", String.valueOf(100000 + store.nextId()));
        g.put("userCountLimit", LIMITS[0]);
        g.put("createId", r.userId());
        g.put("createTime", System.currentTimeMillis());
        store.insert("group", "groupId", g);
        join(g.get("groupId"), r.user, OWNER);
        return Answer.pojo(new LinkedHashMap<>(g));
    }

    private Answer info(Request r) {
        Map<String, Object> g = group(r.pojo.get("groupId"));
        if (g == null) {
            return Answer.fail("0005", "群组不存在或已解散");
        }
        Map<String, Object> out = new LinkedHashMap<>(g);
        List<Map<String, Object>> members = members(g.get("groupId"));
        Map<String, Object> me = r.user == null ? null : member(g.get("groupId"), r.userId());
        out.put("groupUserState", me == null ? "-1" : me.get("groupUserState"));
        out.put("groupUserName", me == null ? "" : me.get("groupUserName"));
        out.put("receiveState", me == null ? "0" : me.getOrDefault("receiveState", "0"));
        out.put("groupUserCount", members.size());
        Map<String, Object> owner = store.find("users", "userId", g.get("createId"));
        out.put("groupOwner", owner == null ? new LinkedHashMap<>()
                : Seed.rec("userId", owner.get("userId"), "userName", owner.get("userName"), "headPicture", owner.get("headPicture")));
        List<Object> managers = new ArrayList<>();
        for (Map<String, Object> m : members) {
            if (MANAGER.equals(String.valueOf(m.get("groupUserState")))) {
                managers.add(String.valueOf(m.get("headPicture")));
            }
        }
        out.put("managerList", managers);
        int n = Api.toInt(r.pojo.get("groupUserListCount"), members.size());
        out.put("userList", new ArrayList<Object>(members.subList(0, Math.min(n, members.size()))));
        out.put("typeName", typeName(g.get("groupTypeId")));
        List<Object> labels = new ArrayList<>();
        for (Object id : Api.list(g.get("groupLabelId"))) {
            Map<String, Object> l = store.find("groupTag", "labelId", id);
            if (l != null) {
                labels.add(Seed.rec("labelName", l.get("labelName")));
            }
        }
        out.put("labelMap", labels);
        return Answer.pojo(out);
    }

    /** the square: all groups, or one type's, or those whose name has the searched text */
    private Answer square(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : store.all("group")) {
            if ((r.str("typeId").isEmpty() || Store.same(g.get("groupTypeId"), r.pojo.get("typeId")))
                    && String.valueOf(g.get("groupName")).contains(r.str("groupName"))) {
                rows.add(g);
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        return api.page(r, cards(rows));
    }

    /** a request to join: kept for the owner, who gets a card that opens it */
    private Answer request(Request r) {
        Map<String, Object> g = group(r.pojo.get("groupId"));
        if (g == null) {
            return Answer.fail("0005", "群组不存在或已解散");
        }
        if (member(g.get("groupId"), r.userId()) != null) {
            return Answer.fail("0004", "你已经是群成员了");
        }
        store.insert("groupRequest", "requestId", Seed.rec("groupId", g.get("groupId"), "createId", r.userId(),
                "userId", g.get("createId"), "joinState", "2", "control_state", "", "remark", r.str("remark"),
                "createTime", System.currentTimeMillis()));
        im.post(ImRoutes.SYSTEM_GROUP, String.valueOf(g.get("createId")), null, Json.write(joinCard(g, r.user, "2", r.str("remark"))));
        return Answer.ok();
    }

    /**
     * the request (joinState "2": sendUserId asked the caller's group) or invitation (joinState "1": sendUserId
     * invited the caller) that a card stands for
     */
    private Map<String, Object> pending(Request r) {
        boolean invitation = "1".equals(r.str("joinState"));
        Object from = r.pojo.get("sendUserId");
        for (Map<String, Object> q : store.where("groupRequest", Map.of("groupId", r.pojo.get("groupId")))) {
            if (invitation ? "1".equals(q.get("joinState")) && Store.same(q.get("createId"), from) && Store.same(q.get("userId"), r.userId())
                    : "2".equals(q.get("joinState")) && Store.same(q.get("createId"), from)) {
                return q;
            }
        }
        return null;
    }

    private Answer requestInfo(Request r) {
        Map<String, Object> q = pending(r);
        return Answer.pojo(Seed.rec("userApply", Seed.rec("control_state", q == null ? "" : q.get("control_state"))));
    }

    /** the people who follow the caller, marked when they are in the group or invited already */
    private Answer inviteList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object fan : store.related("focus", r.userId(), true)) {
            Map<String, Object> u = store.find("users", "userId", fan);
            if (u == null) {
                continue;
            }
            boolean invited = member(r.pojo.get("groupId"), fan) != null;
            for (Map<String, Object> q : store.where("groupRequest", Map.of("groupId", r.pojo.get("groupId"), "userId", fan))) {
                invited |= "1".equals(q.get("joinState"));
            }
            rows.add(Seed.rec("createId", u.get("userId"), "createUserName", u.get("userName"), "headPicture",
                    u.get("headPicture"), "isInvite", invited));
        }
        return api.page(r, rows);
    }

    private Answer invite(Request r) {
        Map<String, Object> g = group(r.pojo.get("groupId"));
        if (g == null || member(g.get("groupId"), r.userId()) == null) {
            return Answer.fail("0004", "只有群成员可以邀请");
        }
        for (Object id : r.list) {
            if (store.find("users", "userId", id) == null || member(g.get("groupId"), id) != null) {
                continue;
            }
            store.insert("groupRequest", "requestId", Seed.rec("groupId", g.get("groupId"), "createId", r.userId(),
                    "userId", id, "joinState", "1", "control_state", "", "remark", "", "createTime", System.currentTimeMillis()));
            im.post(ImRoutes.SYSTEM_GROUP, String.valueOf(id), null, Json.write(joinCard(g, r.user, "1", "")));
        }
        return Answer.ok();
    }

    /** agrees ("0") or not ("1") to a request (the owner or a manager) or an invitation (the invited) */
    private Answer addUser(Request r) {
        Map<String, Object> g = group(r.pojo.get("groupId"));
        Map<String, Object> q = g == null ? null : pending(r);
        if (q == null) {
            return Answer.fail("0005", "申请不存在或群组已解散");
        }
        boolean invitation = "1".equals(q.get("joinState"));
        if (!invitation && !canManage(g.get("groupId"), r.userId())) {
            return Answer.fail("0004", "只有群主和管理员可以审核");
        }
        if (!Store.isEmpty(q.get("control_state"))) {
            return Answer.fail("0004", "已经处理过了");
        }
        String control = r.str("controlState");
        if ("0".equals(control)) {
            Object joiner = invitation ? r.userId() : q.get("createId");
            if (members(g.get("groupId")).size() >= Api.toInt(g.get("userCountLimit"), LIMITS[0])) {
                return Answer.fail("0004", "群成员已满");
            }
            if (member(g.get("groupId"), joiner) == null) {
                join(g.get("groupId"), store.find("users", "userId", joiner), MEMBER);
            }
        }
        q.put("control_state", control);
        return Answer.ok();
    }

    private Answer quit(Request r, Object userId) {
        if (OWNER.equals(role(r.pojo.get("groupId"), userId))) {
            return Answer.fail("0004", "群主不能退出，可以解散该群");
        }
        if (member(r.pojo.get("groupId"), userId) == null) {
            return Answer.fail("0005", "不是群成员");
        }
        leave(r.pojo.get("groupId"), userId);
        return Answer.ok();
    }

    private Answer remove(Request r) {
        Object groupId = r.pojo.get("groupId");
        if (!canManage(groupId, r.userId()) || OWNER.equals(role(groupId, r.pojo.get("removeUserId")))
                || (MANAGER.equals(role(groupId, r.pojo.get("removeUserId"))) && !OWNER.equals(role(groupId, r.userId())))) {
            return Answer.fail("0004", "没有权限移除该成员");
        }
        return quit(r, r.pojo.get("removeUserId"));
    }

    private Answer dismiss(Request r) {
        Map<String, Object> g = group(r.pojo.get("groupId"));
        if (g == null) {
            return Answer.fail("0005", "群组不存在");
        }
        if (!OWNER.equals(role(g.get("groupId"), r.userId()))) {
            return Answer.fail("0004", "只有群主可以解散群");
        }
        for (Map<String, Object> m : members(g.get("groupId"))) {
            leave(g.get("groupId"), m.get("userId"));
        }
        for (Map<String, Object> t : store.where("groupTask", Map.of("groupId", g.get("groupId")))) {
            store.remove("groupTask", t);
        }
        store.remove("group", g);
        return Answer.ok();
    }

    /** the members, owner first, with the owner's id and the server time for the "last seen" labels */
    private Answer userList(Request r) {
        Map<String, Object> g = group(r.pojo.get("groupId"));
        if (g == null) {
            return Answer.fail("0005", "群组不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : members(g.get("groupId"))) {
            Map<String, Object> row = new LinkedHashMap<>(m);
            row.put("loginTime", Api.toLong(m.get("createTime"), System.currentTimeMillis()));
            rows.add(row);
        }
        Answer a = api.page(r, rows);
        a.pojo = Seed.rec("groupOwnerId", String.valueOf(g.get("createId")), "currentTime", System.currentTimeMillis());
        return a;
    }

    /** the owner names the managers: exactly the members of in.list */
    private Answer managers(Request r) {
        Object groupId = r.pojo.get("groupId");
        if (!OWNER.equals(role(groupId, r.userId()))) {
            return Answer.fail("0004", "只有群主可以设置管理员");
        }
        List<String> chosen = new ArrayList<>();
        for (Object o : r.list) {
            chosen.add(String.valueOf(o instanceof Map ? Api.map(o).get("userId") : o));
        }
        for (Map<String, Object> m : members(groupId)) {
            if (!OWNER.equals(String.valueOf(m.get("groupUserState")))) {
                m.put("groupUserState", chosen.contains(String.valueOf(m.get("userId"))) ? MANAGER : MEMBER);
            }
        }
        return Answer.ok();
    }

    /** a manager mutes a member for minute minutes (the IM service refuses the member's messages till then) */
    private Answer gag(Request r) {
        Object groupId = r.pojo.get("groupId");
        Map<String, Object> m = member(groupId, r.pojo.get("userId"));
        if (m == null || !canManage(groupId, r.userId()) || !MEMBER.equals(String.valueOf(m.get("groupUserState")))) {
            return Answer.fail("0004", "没有权限禁言该成员");
        }
        m.put("gagEndTime", System.currentTimeMillis() + Api.toLong(r.pojo.get("minute"), 0) * 60_000);
        return Answer.ok();
    }

    private Answer update(Request r) {
        Map<String, Object> g = group(r.pojo.get("groupId"));
        if (g == null || !OWNER.equals(role(g.get("groupId"), r.userId()))) {
            return Answer.fail("0004", "只有群主可以修改群资料");
        }
        for (String k : List.of("groupName", "groupDesc", "groupTypeId", "groupLabelId")) {
            if (r.pojo.containsKey(k)) {
                g.put(k, r.pojo.get(k));
            }
        }
        try {
            List<String> paths = api.handlers().saveFiles(r);
            if (!paths.isEmpty()) {
                g.put("groupPath", paths.get(0));
            }
        } catch (Exception e) {
            return Answer.fail("0001", "上传失败");
        }
        return Answer.pojo(new LinkedHashMap<>(g));
    }

    /** the caller's name card in the group */
    private Answer userName(Request r) {
        Map<String, Object> m = member(r.pojo.get("groupId"), r.userId());
        if (m == null) {
            return Answer.fail("0005", "不是群成员");
        }
        m.put("groupUserName", r.str("groupUserName"));
        return Answer.ok();
    }

    /** raises the member limit to the next step */
    private Answer upgrade(Request r) {
        Map<String, Object> g = group(r.pojo.get("groupId"));
        if (g == null || !OWNER.equals(role(g.get("groupId"), r.userId()))) {
            return Answer.fail("0004", "只有群主可以升级");
        }
        int limit = Api.toInt(g.get("userCountLimit"), LIMITS[0]);
        for (int step : LIMITS) {
            if (step > limit) {
                g.put("userCountLimit", step);
                return Answer.pojo(Seed.rec("userCountLimit", step));
            }
        }
        return Answer.fail("0004", "已达到最大成员数");
    }

    // ---- group dubbing tasks ----

    /** an owner or manager sets clips (in.list video ids) to dub; the group gets a card */
    private Answer taskCreate(Request r) {
        Object groupId = r.pojo.get("groupId");
        if (!canManage(groupId, r.userId())) {
            return Answer.fail("0004", "只有群主和管理员可以发布任务");
        }
        if (r.list.isEmpty()) {
            return Answer.fail("0001", "请选择视频");
        }
        long now = System.currentTimeMillis();
        List<Object> videos = new ArrayList<>();
        List<Object> covers = new ArrayList<>();
        for (Object id : r.list) {
            Map<String, Object> v = store.find("video", "videoId", id);
            if (v != null) {
                videos.add(Seed.rec("videoId", v.get("videoId"), "matchId", store.nextId()));
                covers.add(Seed.rec("videoName", v.get("videoName"), "coverPath", v.get("coverPath")));
            }
        }
        Map<String, Object> task = store.insert("groupTask", "taskId", Seed.rec("groupId", groupId, "createId", r.userId(),
                "createUserName", r.user.get("userName"), "createHeadPicture", r.user.get("headPicture"),
                "createUserIden", role(groupId, r.userId()), "taskContent", r.str("taskContent"), "videoList", videos,
                "createTime", now, "endTime", now + TASK_LIFE));
        Map<String, Object> card = ImRoutes.card("app:ImAddGroupTask", r.str("taskContent").isEmpty() ? "发布了新的配音任务" : r.str("taskContent"));
        card.put("groupId", String.valueOf(groupId));
        card.put("fromUserId", String.valueOf(r.userId()));
        card.put("fromUserName", r.user.get("userName"));
        card.put("fromHeadPicture", r.user.get("headPicture"));
        card.put("coverPathList", covers);
        im.post(String.valueOf(r.userId()), null, String.valueOf(groupId), Json.write(card));
        return Answer.pojo(new LinkedHashMap<>(task));
    }

    /** open (or, expired, closed) tasks, newest first; each clip with the caller's state and own dubs */
    private Answer tasks(Request r, boolean expired) {
        Object groupId = r.pojo.get("groupId");
        long now = System.currentTimeMillis();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : store.where("groupTask", Map.of("groupId", groupId))) {
            if ((Api.toLong(t.get("endTime"), 0) <= now) == expired) {
                Map<String, Object> row = new LinkedHashMap<>(t);
                List<Object> videos = new ArrayList<>();
                for (Object o : Api.list(t.get("videoList"))) {
                    videos.add(clip(Api.map(o), r.userId()));
                }
                row.put("videoList", videos);
                rows.add(row);
            }
        }
        rows.sort(Api.NEWEST_FIRST);
        Answer a = api.page(r, rows);
        String role = role(groupId, r.userId());
        a.pojo = Seed.rec("groupUserCount", members(groupId).size(), "publicPermit",
                OWNER.equals(role) || MANAGER.equals(role) ? "0" : "1", "userIden", role);
        return a;
    }

    private Map<String, Object> clip(Map<String, Object> item, Object userId) {
        Map<String, Object> v = store.find("video", "videoId", item.get("videoId"));
        Map<String, Object> c = new LinkedHashMap<>(item);
        if (v != null) {
            c.put("videoName", v.get("videoName"));
            c.put("coverPath", v.get("coverPath"));
            c.put("videoPath", v.get("videoPath"));
        }
        List<Map<String, Object>> done = store.where("groupTaskDone", Map.of("matchId", item.get("matchId")));
        c.put("completeCount", done.size());
        c.put("completeStatus", done.stream().anyMatch(d -> Store.same(d.get("createId"), userId)) ? 1 : 0);
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> d : store.where("dub", Map.of("videoId", item.get("videoId"), "createId", userId))) {
            mine.add(Seed.rec("dubId", d.get("dubId"), "videoPath", d.get("videoPath"), "createTime", d.get("createTime")));
        }
        if (!mine.isEmpty()) {
            c.put("dubList", mine);
        }
        return c;
    }

    /** who has handed in a dub for the clip (out.list), and the members who have not (pojo.userList) */
    private Answer taskDubs(Request r) {
        List<Map<String, Object>> done = store.where("groupTaskDone", Map.of("matchId", r.pojo.get("matchId")));
        List<Object> waiting = new ArrayList<>();
        for (Map<String, Object> m : members(r.pojo.get("groupId"))) {
            if (done.stream().noneMatch(d -> Store.same(d.get("createId"), m.get("userId")))) {
                waiting.add(Seed.rec("user_id", m.get("userId"), "create_id", m.get("userId"), "userName",
                        m.get("groupUserName"), "headPicture", m.get("headPicture")));
            }
        }
        Answer a = api.page(r, done);
        a.pojo = Seed.rec("userList", waiting);
        return a;
    }

    /** a member hands in a dub for the clip matchId; the group gets a card */
    private Answer taskDone(Request r) {
        Object groupId = r.pojo.get("groupId");
        if (member(groupId, r.userId()) == null) {
            return Answer.fail("0004", "不是群成员");
        }
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        if (store.where("groupTaskDone", Map.of("matchId", r.pojo.get("matchId"), "createId", r.userId())).isEmpty()) {
            store.insert("groupTaskDone", "logId", Seed.rec("groupId", groupId, "matchId", r.pojo.get("matchId"),
                    "dubId", r.pojo.get("dubId"), "createId", r.userId(), "userId", r.userId(), "userName",
                    r.user.get("userName"), "headPicture", r.user.get("headPicture"), "createTime", System.currentTimeMillis()));
        }
        Map<String, Object> card = ImRoutes.card("app:ImAddGroupTaskComplete", r.user.get("userName") + "完成了配音任务");
        card.put("fromUserId", String.valueOf(r.userId()));
        card.put("fromUserName", r.user.get("userName"));
        card.put("fromHeadPicture", r.user.get("headPicture"));
        card.put("dubId", String.valueOf(r.pojo.get("dubId")));
        card.put("videoName", dub == null ? "" : dub.get("videoName"));
        card.put("coverPath", dub == null ? "" : dub.get("coverPath"));
        im.post(String.valueOf(r.userId()), null, String.valueOf(groupId), Json.write(card));
        return Answer.ok();
    }

    /** the owner deletes any task, others only their own */
    private Answer taskDelete(Request r) {
        Map<String, Object> t = store.find("groupTask", "taskId", r.pojo.get("taskId"));
        if (t == null) {
            return Answer.fail("0005", "任务不存在");
        }
        if (!Store.same(t.get("createId"), r.userId()) && !OWNER.equals(role(t.get("groupId"), r.userId()))) {
            return Answer.fail("0004", "没有权限删除该任务");
        }
        store.remove("groupTask", t);
        return Answer.ok();
    }

    /** TIMAddGroupMessageBean's payload: joinState "1" an invitation, "2" a request to join */
    static Map<String, Object> joinCard(Map<String, Object> group, Map<String, Object> from, String joinState, String remark) {
        Map<String, Object> m = ImRoutes.card("app:ImAddGroup", "1".equals(joinState)
                ? from.get("userName") + "邀请你加入群组「" + group.get("groupName") + "」"
                : from.get("userName") + "申请加入群组「" + group.get("groupName") + "」");
        m.put("groupId", String.valueOf(group.get("groupId")));
        m.put("groupName", group.get("groupName"));
        m.put("groupPicture", group.getOrDefault("groupPath", ""));
        m.put("groupDesc", group.getOrDefault("groupDesc", ""));
        m.put("fromUserId", String.valueOf(from.get("userId")));
        m.put("fromUserName", from.get("userName"));
        m.put("fromHeadPicture", from.getOrDefault("headPicture", ""));
        m.put("joinState", joinState);
        m.put("remark", remark);
        m.put("createTime", System.currentTimeMillis());
        return m;
    }
}
