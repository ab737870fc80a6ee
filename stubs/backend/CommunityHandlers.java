// Stand-in backend (plain JDK): the answers of the community screens (friends' dubs, dub downloads, leaderboards,
// expert reviews, curation, bounty, user pages, fans and visitors) joined from the users, dub and relation records.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class CommunityHandlers {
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
        rows.sort((a, b) -> Long.compare(Api.toLong(b.get("createTime"), 0), Api.toLong(a.get("createTime"), 0)));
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
}
