// Stand-in backend (plain JDK): puts the IM service (ImService) on https://<any host>/im/<op>, over the app's own
// user and group records, the group calls (GroupHandlers) that post IM cards, and the notice cards that other handlers post.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImRoutes {
    /** the system users the app knows (TIMUserHelpers): notices, interactions, groups */
    public static final String SYSTEM_NOTICE = "57107";
    public static final String SYSTEM_INTERACT = "57108";
    public static final String SYSTEM_GROUP = "57109";

    private static ImService service;

    private ImRoutes() {
    }

    /** the IM service of the running server (the server side posts its notices through it) */
    public static ImService service() {
        return service;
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
        GroupHandlers.install(s.api(), im);
        service = im;
        return im;
    }

    /**
     * posts a notice card from a system user to userId: businessId and content, the fields of the user who caused it
     * (actor, if any: fromUserId, fromUserName, ...), then the key/value pairs kv; none to the actor himself
     */
    public static void notice(String from, Object userId, Map<String, Object> actor, String businessId, Object content, Object... kv) {
        if (service == null || userId == null || actor != null && Store.same(actor.get("userId"), userId)) {
            return;
        }
        Map<String, Object> m = card(businessId, content);
        if (actor != null) {
            m.put("fromUserId", String.valueOf(actor.get("userId")));
            m.put("fromUserName", actor.get("userName"));
            m.put("fromHeadPicture", actor.getOrDefault("headPicture", ""));
            m.put("fromUserSex", String.valueOf(actor.getOrDefault("sex", "1")));
            m.put("levelIcon", actor.getOrDefault("levelIcon", ""));
        }
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        m.put("createTime", System.currentTimeMillis());
        m.put("currentTime", System.currentTimeMillis());
        service.post(from, String.valueOf(userId), null, Json.write(m));
    }

    /** the like or comment card (iden 点赞 / 评论) on a dub, post or song: type "dub", "dynamic" or "music" */
    public static void interaction(Map<String, Object> actor, String type, Map<String, Object> rec, String iden, Object content) {
        notice(SYSTEM_INTERACT, rec.getOrDefault("createId", rec.get("userId")), actor, "app:ImAddCommentOrPraise", content,
                "informType", type, "informIden", iden, "id", String.valueOf(rec.get(type + "Id")),
                "informTitle", rec.getOrDefault("videoName", rec.getOrDefault("musicName", rec.getOrDefault("content", ""))),
                "imageUrl", rec.getOrDefault("coverPath", ""));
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
