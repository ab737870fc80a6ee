// Stand-in backend (plain JDK): the answers of the posts screens (post detail, Meet Planet, the fans / follows picker)
// in the shapes their parsers read, joined from the dynamic, dynamicComment, users, timber and planetInterest records.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class PostsHandlers {
    /** the colours of the planets and of the filter chips, in turn */
    private static final String[] COLORS = {"#FFD6E7", "#D3F0FF", "#FFE9C7", "#D9F7E8", "#E8DDFF"};
    private static final int COMMENT_PAGE = 15;
    private static final int PLANET_SIZE = 20;

    private final Api api;
    private final Store store;

    private PostsHandlers(Api api) {
        this.api = api;
        this.store = api.store;
    }

    public static void install(StandInServer s) {
        PostsHandlers p = new PostsHandlers(s.api());
        Map<String, Function<Request, Answer>> named = s.api().handlers().named;
        named.put("posts.dynamicInfo", p::dynamicInfo);
        named.put("posts.userStar", p::userStar);
        named.put("posts.searchUser", p::searchUser);
        named.put("posts.attentionList", p::attentionList);
    }

    /** one post with the viewer's flags, read once more, its first page of comments and the users who praised it */
    private Answer dynamicInfo(Request r) {
        Map<String, Object> d = store.find("dynamic", "dynamicId", r.pojo.get("dynamicId"));
        if (d == null) {
            return Answer.fail("0005", "内容不存在或已删除");
        }
        d.put("readCount", Api.toInt(d.get("readCount"), 0) + 1);
        Map<String, Object> out = api.decorate("dynamic", List.of(d), r).get(0);
        List<Map<String, Object>> comments = store.where("dynamicComment", Map.of("dynamicId", d.get("dynamicId")));
        comments.sort(Api.NEWEST_FIRST);
        out.put("commentList", new ArrayList<>(comments.subList(0, Math.min(COMMENT_PAGE, comments.size()))));
        out.put("commentCount", comments.size());
        out.put("commentPageSize", COMMENT_PAGE);
        List<Object> praised = new ArrayList<>();
        for (Object userId : store.related("dynamicPraise", d.get("dynamicId"), true)) {
            Map<String, Object> u = store.find("users", "userId", userId);
            if (u != null) {
                praised.add(Seed.rec("createId", userId, "userName", u.get("userName"), "headPicture", u.get("headPicture"),
                        "dynamicId", d.get("dynamicId")));
            }
        }
        out.put("praiseList", praised);
        return Answer.pojo(out);
    }

    /** the planet: other users, each with a colour, and the timbre and interest filters */
    private Answer userStar(Request r) {
        Answer a = planet(r, List.of(), List.of());
        Map<String, Object> timbres = new LinkedHashMap<>();
        List<Object> man = new ArrayList<>();
        List<Object> woman = new ArrayList<>();
        for (Map<String, Object> t : store.all("timber")) {
            ("1".equals(String.valueOf(t.get("sex"))) ? woman : man).add(chip(t.get("timberId"), t.get("timberName")));
        }
        timbres.put("man", man);
        timbres.put("woman", woman);
        List<Object> interests = new ArrayList<>();
        for (Map<String, Object> i : store.all("planetInterest")) {
            interests.add(chip(i.get("interestId"), i.get("interestName")));
        }
        a.pojo = new LinkedHashMap<>();
        a.pojo.put("timberCondition", timbres);
        a.pojo.put("interests", interests);
        return a;
    }

    /** the planet again, only users of the chosen timbres (timberId) and interests (interest), when chosen */
    private Answer searchUser(Request r) {
        return planet(r, Api.list(r.pojo.get("timberId")), Api.list(r.pojo.get("interest")));
    }

    private Answer planet(Request r, List<Object> timbres, List<Object> interests) {
        List<Object> users = new ArrayList<>();
        for (Map<String, Object> u : store.all("users")) {
            // not the caller, nor the system accounts (no phone, no timbre)
            if (Store.same(u.get("userId"), r.userId()) || u.get("phone") == null && u.get("timberId") == null
                    || !timbres.isEmpty() && timbres.stream().noneMatch(t -> Store.same(t, u.get("timberId")))
                    || !interests.isEmpty() && interests.stream().noneMatch(i -> Store.same(i, u.get("interest")))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : List.of("userId", "userName", "headPicture", "sex", "signature")) {
                m.put(k, u.get(k));
            }
            m.put("c", COLORS[users.size() % COLORS.length]);
            m.put("status", store.has("focus", r.userId(), u.get("userId")) ? "0" : "1");
            users.add(m);
            if (users.size() == PLANET_SIZE) {
                break;
            }
        }
        Answer a = Answer.ok();
        a.list = users;
        return a;
    }

    private Map<String, Object> chip(Object id, Object name) {
        return Seed.rec("id", String.valueOf(id), "name", name, "c", COLORS[Api.toInt(id, 0) % COLORS.length]);
    }

    /** type 1: the caller's fans; else the users the caller follows; name narrows by user name; one page */
    private Answer attentionList(Request r) {
        boolean fans = Api.toInt(r.pojo.get("type"), 0) == 1;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : store.related("focus", r.userId(), fans)) {
            Map<String, Object> u = store.find("users", "userId", id);
            if (u != null && u.get("userName") != null && u.get("userName").toString().contains(r.str("name"))) {
                rows.add(u);
            }
        }
        return api.page(r, api.decorate("users", rows, r));
    }
}
