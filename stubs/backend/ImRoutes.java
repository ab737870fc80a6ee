// Stand-in backend (plain JDK): puts the IM service (ImService) on https://<any host>/im/<op>, over the app's own
// user and group records, and the group calls (GroupHandlers) that post IM cards.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImRoutes {
    /** the system users the app knows (TIMUserHelpers): notices, interactions, groups */
    public static final String SYSTEM_NOTICE = "57107";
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

    /** the keys every custom payload has (BaseTIMMessageBean) */
    public static Map<String, Object> card(String businessId, Object content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("businessId", businessId);
        m.put("sysMsgTypeIden", businessId);
        m.put("content", String.valueOf(content));
        return m;
    }
}
