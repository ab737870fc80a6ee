// Stand-in backend (plain JDK): the answers of the course, speaking, FM, music and material screens in the shapes
// their parsers read, joined from the course, userCourse, courseVideo, statement, fm, music and element records.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class StudyHandlers {
    /** speaking: a user who is no member hears this many sentences before the member offer shows */
    static final int FREE_SPEAK_PLAYS = 5;
    static final long YEAR = 365L * 24 * 3600 * 1000;
    private final Api api;
    private final Store store;

    private StudyHandlers(Api api) {
        this.api = api;
        this.store = api.store;
    }

    public static void install(StandInServer s) {
        StudyHandlers h = new StudyHandlers(s.api());
        Map<String, Function<Request, Answer>> named = s.api().handlers().named;
        named.put("study.courseIndex", h::courseIndex);
        named.put("study.course", h::course);
        named.put("study.myCourses", h::myCourses);
        named.put("study.myCourse", h::myCourse);
        named.put("study.addCourseComment", h::addCourseComment);
        named.put("study.addFavour", h::addFavour);
        named.put("study.statements", h::statements);
        named.put("study.speakPlay", h::speakPlay);
        named.put("study.fmIndex", h::fmIndex);
        named.put("study.music", h::music);
        named.put("study.addMusicComment", h::addMusicComment);
        named.put("study.addMusic", h::addMusic);
        named.put("study.elementCreate", h::elementCreate);
        named.put("study.timbers", h::timbers);
    }

    private Routes.Route route(Request r) {
        return api.routes.get(r.path);
    }

    /** the course home: the courses in pojo.courses, the course banners as the list */
    private Answer courseIndex(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("courses", new ArrayList<Object>(api.decorate("course", store.all("course"), r)));
        Answer a = Answer.pojo(out);
        a.list = new ArrayList<>(store.all("courseBanner"));
        return a;
    }

    /** one course; status "0" when the caller has it among their courses */
    private Answer course(Request r) {
        Map<String, Object> c = store.find("course", "courseId", r.pojo.get("courseId"));
        if (c == null) {
            return Answer.fail("0005", "课程不存在");
        }
        Map<String, Object> m = api.decorate("course", List.of(c), r).get(0);
        m.put("status", r.user != null && mine(r, c.get("courseId")) != null ? "0" : "1");
        return Answer.pojo(m);
    }

    private Map<String, Object> mine(Request r, Object courseId) {
        List<Map<String, Object>> rows = store.where("userCourse", Map.of("createId", r.userId(), "courseId", courseId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** the caller's courses, each with its expiry as text and expiryStatus "1" (valid) or "0" (expired) */
    private Answer myCourses(Request r) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> uc : api.select(route(r), r)) {
            Map<String, Object> m = new LinkedHashMap<>(uc);
            long expiry = Api.toLong(uc.get("expiryTime"), Api.toLong(uc.get("createTime"), 0) + YEAR);
            m.put("expiryTime", f.format(expiry));
            m.put("beginTime", f.format(Api.toLong(uc.get("createTime"), System.currentTimeMillis())));
            m.put("expiryStatus", expiry > System.currentTimeMillis() ? "1" : "0");
            m.put("userId", r.userId());
            rows.add(m);
        }
        return api.page(r, rows);
    }

    /** one of the caller's courses: the course with its comment and favour counts, its lessons as the list */
    private Answer myCourse(Request r) {
        Map<String, Object> uc = mine(r, r.pojo.get("courseId"));
        Map<String, Object> c = store.find("course", "courseId", r.pojo.get("courseId"));
        if (uc == null || c == null) {
            return Answer.fail("0005", "你还没有这门课程");
        }
        Map<String, Object> m = new LinkedHashMap<>(c);
        m.put("commentCount", String.valueOf(store.where("courseComment", Map.of("courseId", c.get("courseId"))).size()));
        m.put("favour", store.count("courseFavour", c.get("courseId")));
        Answer a = Answer.pojo(m);
        a.list = new ArrayList<>(store.where("courseVideo", Map.of("courseId", c.get("courseId"))));
        return a;
    }

    /** a comment on a lesson: kept under the lesson's course */
    private Answer addCourseComment(Request r) {
        Map<String, Object> video = store.find("courseVideo", "id", r.pojo.get("videoId"));
        if (video == null) {
            return Answer.fail("0005", "课程视频不存在");
        }
        Map<String, Object> c = api.newRecord(r);
        c.put("courseId", video.get("courseId"));
        store.insert("courseComment", "commentId", c);
        return Answer.pojo(new LinkedHashMap<>(c));
    }

    /** "1" while the caller may listen freely: a member, or fewer than FREE_SPEAK_PLAYS sentences heard */
    private String isPlay(Request r) {
        if (r.user == null) {
            return "0";
        }
        if ("1".equals(String.valueOf(r.user.get("buyVip")))) {
            return "1";
        }
        int plays = store.where("speakPlay", Map.of("createId", r.userId())).size();
        return plays < FREE_SPEAK_PLAYS ? "1" : "0";
    }

    /** sentences (of a topic, or the caller's collected ones), collectId > 0 when collected, with pojo.isPlay */
    private Answer statements(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : api.select(route(r), r)) {
            Map<String, Object> m = new LinkedHashMap<>(s);
            m.put("collectId", store.has("statementCollect", r.userId(), s.get("statementId")) ? s.get("statementId") : 0);
            rows.add(m);
        }
        Answer a = api.page(r, rows);
        a.pojo = new LinkedHashMap<>();
        a.pojo.put("isPlay", isPlay(r));
        return a;
    }

    /** a sentence is played: counted for the caller and the sentence's topic; answers pojo.isPlay */
    private Answer speakPlay(Request r) {
        Map<String, Object> s = store.find("statement", "statementId", r.pojo.get("statementId"));
        if (s == null) {
            return Answer.fail("0005", "语句不存在");
        }
        String isPlay = isPlay(r);
        if (r.user != null) {
            store.insert("speakPlay", null, api.newRecord(r));
        }
        Map<String, Object> topic = store.find("topic", "topicId", s.get("topicId"));
        if (topic != null) {
            topic.put("count", Api.toInt(topic.get("count"), 0) + 1);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isPlay", isPlay);
        return Answer.pojo(out);
    }

    /** the FM home: the newest programme in pojo, the ids of all programmes (newest first) as the list */
    private Answer fmIndex(Request r) {
        List<Map<String, Object>> rows = api.select(route(r), r);
        Answer a = Answer.pojo(rows.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(rows.get(0)));
        a.list = new ArrayList<>();
        for (Map<String, Object> fm : rows) {
            a.list.add(fm.get("listenId"));
        }
        return a;
    }

    /** one song (by musicId, else the newest) with the caller's isPraise, its newest comments as the list */
    private Answer music(Request r) {
        List<Map<String, Object>> rows = api.select(route(r), r);
        if (rows.isEmpty()) {
            return Answer.fail("0005", "音乐不存在");
        }
        Map<String, Object> song = rows.get(0);
        List<Map<String, Object>> comments = api.decorate("musicComment",
                store.where("musicComment", Map.of("musicId", song.get("musicId"))), r);
        comments.sort(Api.NEWEST_FIRST);
        Answer a = api.page(r, comments);
        a.pojo = api.decorate("music", List.of(song), r).get(0);
        return a;
    }

    /** a comment on a song: its text is the comment's content; the song's commentCount goes up */
    private Answer addMusicComment(Request r) {
        Map<String, Object> song = store.find("music", "musicId", r.pojo.get("musicId"));
        if (song == null) {
            return Answer.fail("0005", "音乐不存在");
        }
        Map<String, Object> c = api.newRecord(r);
        c.put("content", r.pojo.get("commentText"));
        store.insert("musicComment", "commentId", c);
        song.put("commentCount", Api.toInt(song.get("commentCount"), 0) + 1);
        ImRoutes.interaction(r.user, "music", song, "评论", c.get("content"));
        return Answer.pojo(new LinkedHashMap<>(c));
    }

    /** a favour for a course, once a user: a repeat answers that it is done already */
    private Answer addFavour(Request r) {
        if (store.has("courseFavour", r.userId(), r.pojo.get("courseId"))) {
            return Answer.fail("0001", "已经点过赞了");
        }
        store.set("courseFavour", r.userId(), r.pojo.get("courseId"));
        return Answer.ok();
    }

    /** an uploaded song: the stand-in has no reviewer, so it is approved (auditStatus 0) and its uploader told at once */
    private Answer addMusic(Request r) {
        Map<String, Object> song = api.newRecord(r);
        song.put("auditStatus", 0);
        store.insert("music", "musicId", song);
        ImRoutes.notice(ImRoutes.SYSTEM_NOTICE, r.userId(), null, "app:ImMusicAuditApprove", "你上传的歌曲《" + song.get("musicName")
                + "》已通过审核", "title", "音乐审核通过", "musicId", String.valueOf(song.get("musicId")));
        return Answer.pojo(new LinkedHashMap<>(song));
    }

    /** a new material: its roles (in.list) become its rules, with their timbres; it waits for review (elementStatus "1") */
    private Answer elementCreate(Request r) {
        if (Store.isEmpty(r.pojo.get("elementName")) || Store.isEmpty(r.pojo.get("videoPath"))) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("code", 0);
            return Answer.pojo(out);
        }
        Map<String, Object> e = api.newRecord(r);
        e.remove("list");
        e.put("coverPath", DubHandlers.path(e.get("coverPath")));
        e.put("videoPath", DubHandlers.path(e.get("videoPath")));
        List<Object> rules = new ArrayList<>();
        for (Object o : r.list) {
            Map<String, Object> role = Api.map(o);
            Map<String, Object> rule = new LinkedHashMap<>();
            rule.put("ruleName", role.get("ruleName"));
            rule.put("sex", role.get("sex"));
            rule.put("subTitles", role.get("subTitles"));
            rule.put("timbers", role.get("timbers"));
            rules.add(rule);
        }
        e.put("rules", rules);
        e.put("elementStatus", "1");
        e.put("dubCount", 0);
        store.insert("element", "elementId", e);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 1);
        out.put("elementId", e.get("elementId"));
        return Answer.pojo(out);
    }

    /** the timbres and their decorations a role can be given */
    private Answer timbers(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("timbers", new ArrayList<Object>(store.all("timber")));
        out.put("bedecks", new ArrayList<Object>(store.all("bedeck")));
        return Answer.pojo(out);
    }
}
