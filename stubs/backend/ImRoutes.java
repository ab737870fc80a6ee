// Stand-in backend (plain JDK): puts the IM service (ImService) on https://<any host>/im/<op>, over the app's own
// user and group records, and posts the IM cards that the app's server sends when a group call succeeds.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImRoutes {
    /** the system users the app knows (TIMUserHelpers): notices, interactions, groups */
    public static final String SYSTEM_NOTICE = "57107";
    public static final String SYSTEM_GROUP = "57109";

    private ImRoutes() {
    }

    public static ImService install(StandInServer s) {
        Store store = s.store;
        ImService im = new ImService(new ImService.Directory() {
            @Override
            public String[] user(String userId) {
                Map<String, Object> u = store.find("users", "userId", userId);
                return u == null ? null : new String[]{String.valueOf(u.get("userName")),
                        "https://media.dubbing.example" + u.getOrDefault("headPicture", "")};
            }

            @Override
            public String[] group(String groupId) {
                Map<String, Object> g = store.find("group", "groupId", groupId);
                return g == null ? null : new String[]{String.valueOf(g.get("groupName")),
                        "https://media.app.example" + g.getOrDefault("groupPath", ""), String.valueOf(g.getOrDefault("groupDesc", ""))};
            }

            @Override
            public Map<String, String> members(String groupId) {
                Map<String, String> m = new LinkedHashMap<>();
                for (Map<String, Object> u : store.where("groupUser", Map.of("groupId", groupId))) {
                    m.put(String.valueOf(u.get("userId")), String.valueOf(u.getOrDefault("groupUserName", "")));
                }
                return m;
            }

            @Override
            public boolean muted(String groupId, String userId) {
                for (Map<String, Object> u : store.where("groupUser", Map.of("groupId", groupId, "userId", userId))) {
                    if (Api.toLong(u.get("gagEndTime"), 0) > System.currentTimeMillis()) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void updateGroup(String groupId, String introduction, String faceUrl) {
                Map<String, Object> g = store.find("group", "groupId", groupId);
                if (introduction != null) {
                    g.put("groupDesc", introduction);
                }
                if (faceUrl != null) {
                    g.put("groupPath", faceUrl.replace("https://media.app.example", ""));
                }
            }
        });
        s.route("/im/", ex -> {
            Map<String, Object> req = Json.parseObject(new String(StandInServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            req.put("op", ex.getRequestURI().getPath().substring("/im/".length()));
            StandInServer.send(ex, 200, "application/json; charset=utf-8",
                    Json.write(im.handle(req)).getBytes(StandardCharsets.UTF_8));
        });
        s.api().handlers().listeners.add((r, a) -> {
            if ("0000".equals(a.rtcode) && r.user != null) {
                cards(store, im, r, a);
            }
        });
        return im;
    }

    /** the cards that follow a successful group call */
    private static void cards(Store store, ImService im, Api.Request r, Api.Answer a) {
        Map<String, Object> group = store.find("group", "groupId", r.pojo.get("groupId"));
        if (group == null) {
            return;
        }
        switch (r.path) {
            case "v1/group/requestAddGroup":
                im.post(SYSTEM_GROUP, String.valueOf(group.get("createId")), null, Json.write(joinCard(group, r.user, "2", r.str("remark"))));
                break;
            case "v1/group/batchInviteUser":
                for (Object invitee : r.list) {
                    im.post(SYSTEM_GROUP, String.valueOf(invitee), null, Json.write(joinCard(group, r.user, "1", "")));
                }
                break;
            default:
                break;
        }
    }

    /** TIMAddGroupMessageBean's payload: joinState "1" an invitation, "2" a request to join */
    private static Map<String, Object> joinCard(Map<String, Object> group, Map<String, Object> from, String joinState, String remark) {
        Map<String, Object> m = card("app:ImAddGroup", "1".equals(joinState) ? from.get("userName") + "邀请你加入群组「" + group.get("groupName") + "」"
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

    /** the keys every custom payload has (BaseTIMMessageBean) */
    public static Map<String, Object> card(String businessId, Object content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("businessId", businessId);
        m.put("sysMsgTypeIden", businessId);
        m.put("content", String.valueOf(content));
        return m;
    }
}
