// Stand-in backend (plain JDK): answers of the JLPT / exam-Japanese screens (dashboard, levels, papers, records, grammar, units, mistake book).
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class JlptHandlers {
    private final Api api;
    private final Store store;

    private JlptHandlers(Api api) {
        this.api = api;
        this.store = api.store;
    }

    public static void install(StandInServer s) {
        JlptHandlers j = new JlptHandlers(s.api());
        Map<String, Function<Request, Answer>> named = s.api().handlers().named;
        named.put("jlpt.todayData", j::todayData);
        named.put("jlpt.index", j::index);
        named.put("jlpt.levels", j::levels);
        named.put("jlpt.saveLog", j::saveLog);
        named.put("jlpt.saveExam", j::saveExam);
        named.put("jlpt.papers", j::papers);
        named.put("jlpt.paper", j::paper);
        named.put("jlpt.submitExam", j::submitExam);
        named.put("jlpt.examDetail", j::examDetail);
        named.put("jlpt.grammarTypes", j::grammarTypes);
        named.put("jlpt.grammarDetail", j::grammarDetail);
        named.put("jlpt.units", j::units);
        named.put("jlpt.unitLevels", j::unitLevels);
    }

    /** "0" when the caller has unlocked what activatePath:id names (Handlers.activate), else 1 */
    private int activate(Request r, String activatePath, Object id) {
        return r.user != null && store.has("activated", r.userId(), activatePath + ":" + id) ? 0 : 1;
    }

    /** the price fields of a lockable list: activate, integralCount, qoe (1: locked items ask first), activateTip */
    private Map<String, Object> price(Request r, String activatePath, Object id, String what) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("activate", activate(r, activatePath, id));
        out.put("integralCount", Handlers.ACTIVATE_COST);
        out.put("qoe", 1);
        out.put("activateTip", "您好，该部分内容需要积分解锁，是否消耗" + Handlers.ACTIVATE_COST + "积分解锁【" + what + "】");
        return out;
    }

    private static List<Map<String, Object>> byId(List<Map<String, Object>> rows, String key) {
        rows.sort(Comparator.comparingLong(m -> Api.toLong(m.get(key), 0)));
        return rows;
    }

    private List<Map<String, Object>> mine(String table, Request r) {
        return r.user == null ? new ArrayList<>() : store.where(table, Map.of("createId", r.userId()));
    }

    private static long startOfDay(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis();
    }

    // ---- the dashboard ----

    /** answers the caller logged today: count, correct rate, points, and each against yesterday (-1, 0, 1) */
    private Answer todayData(Request r) {
        int[] today = answered(r, startOfDay(0), Long.MAX_VALUE);
        int[] yesterday = answered(r, startOfDay(1), startOfDay(0));
        int rate = today[0] == 0 ? 0 : today[1] * 100 / today[0];
        int rateBefore = yesterday[0] == 0 ? 0 : yesterday[1] * 100 / yesterday[0];
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("questionCount", String.valueOf(today[0]));
        out.put("correct", rate + "%");
        out.put("sakuraCoinCount", String.valueOf(Api.toInt(r.user.get("integral"), 0)));
        out.put("questionCountUp", Integer.compare(today[0], yesterday[0]));
        out.put("correctUp", Integer.compare(rate, rateBefore));
        out.put("sakuraCoinCountUp", 0);
        out.put("levelName", "Lv" + api.handlers().level(r.userId()));
        return Answer.pojo(out);
    }

    /**
     * v1/question/index: the exam-Japanese tiles' counts in the lexicon asked for (the dashboard names none: the
     * exam-Japanese one, 6): question levels, questions, real papers (paperType 0) and words
     */
    private Answer index(Request r) {
        String id = Store.isEmpty(r.pojo.get("lexiconId")) ? "6" : r.str("lexiconId");
        Map<String, Object> lexicon = Map.of("lexiconId", id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("gaokaoQuestionLevel", String.valueOf(store.where("questionLevel", lexicon).size()));
        out.put("gaokaoQuestion", String.valueOf(store.where("question", lexicon).size()));
        out.put("gaokaoRealQuestion", String.valueOf(store.where("paper", Map.of("lexiconId", id, "paperType", "0")).size()));
        out.put("gaokaWord", String.valueOf(store.where("word", lexicon).size()));
        return Answer.pojo(out);
    }

    /** {answered, right} of the caller's word and question logs in [from, to) */
    private int[] answered(Request r, long from, long to) {
        int[] n = new int[2];
        for (String t : List.of("wordLog", "questionLog")) {
            for (Map<String, Object> log : mine(t, r)) {
                long at = Api.toLong(log.get("createTime"), 0);
                if (at >= from && at < to) {
                    n[0]++;
                    n[1] += "0".equals(String.valueOf(log.get("rightIden"))) ? 1 : 0;
                }
            }
        }
        return n;
    }

    // ---- word and question levels ----

    /**
     * v1/word/levels, v1/question/levels: the lexicon's levels in order with the caller's progress (passIden 0 =
     * passed, ongoing 0 = the first one not passed yet) and the lexicon's price
     */
    private Answer levels(Request r) {
        boolean words = r.path.startsWith("v1/word/");
        String table = words ? "wordLevel" : "questionLevel";
        Object lexiconId = r.pojo.get("lexiconId");
        List<Map<String, Object>> rows = byId(Store.isEmpty(lexiconId) ? store.all(table)
                : store.where(table, Map.of("lexiconId", lexiconId)), "levelId");
        List<Map<String, Object>> list = new ArrayList<>();
        boolean ongoingGiven = false;
        for (Map<String, Object> level : rows) {
            Map<String, Object> m = new LinkedHashMap<>(level);
            boolean passed = mine(words ? "wordExam" : "questionExam", r).stream()
                    .anyMatch(e -> Store.same(e.get("levelId"), level.get("levelId")) && Api.toInt(e.get("passIden"), 1) == 0);
            m.put("passIden", passed ? 0 : 1);
            m.put("ongoing", !passed && !ongoingGiven ? 0 : 1);
            ongoingGiven |= !passed;
            list.add(m);
        }
        Map<String, Object> pojo = price(r, words ? "v1/integral/wordLevelActivate" : "v1/integral/questionLevelActivate",
                lexiconId, words ? "必考词汇" : "闯关题库");
        int count = Store.isEmpty(lexiconId) ? store.all(words ? "word" : "question").size()
                : store.where(words ? "word" : "question", Map.of("lexiconId", lexiconId)).size();
        pojo.put(words ? "wordCount" : "questionCount", String.valueOf(count));
        pojo.put("levelRule", "每关答对60%即可过关，过关后开启下一关");
        Answer a = api.page(r, list);
        a.pojo = pojo;
        return a;
    }

    /**
     * v1/word/saveWordLog, v1/question/saveQuestionLog: keeps one answer; a wrong one goes to (or moves up in) the
     * caller's mistake book, one entry per word or question
     */
    private Answer saveLog(Request r) {
        boolean words = r.path.startsWith("v1/word/");
        Map<String, Object> log = api.newRecord(r);
        store.insert(words ? "wordLog" : "questionLog", "logId", log);
        String idKey = words ? "wordId" : "questionId";
        if (r.user != null && "1".equals(r.str("rightIden"))) {
            Map<String, Object> item = store.find(words ? "word" : "question", idKey, r.pojo.get(idKey));
            if (item != null) {
                addMistake(words, item, r);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("awardName", "");
        return Answer.pojo(out);
    }

    private void addMistake(boolean words, Map<String, Object> item, Request r) {
        String table = words ? "errorWord" : "errorQuestion";
        String idKey = words ? "wordId" : "questionId";
        for (Map<String, Object> old : mine(table, r)) {
            if (Store.same(old.get(idKey), item.get(idKey))) {
                old.put("createTime", System.currentTimeMillis());
                return;
            }
        }
        Map<String, Object> e = new LinkedHashMap<>(item);
        if (!words) {
            e.put("question", item.get("content"));
            List<Object> answers = new ArrayList<>();
            for (Object o : Api.list(item.get("answers"))) {
                Map<String, Object> ans = new LinkedHashMap<>(Api.map(o));
                ans.put("answerIden", ans.get("rightIden"));
                answers.add(ans);
            }
            e.put("answers", answers);
        }
        e.put("logId", store.nextId());
        e.put("createId", r.userId());
        e.put("createTime", System.currentTimeMillis());
        store.insert(table, "logId", e);
    }

    /**
     * v1/word/saveWordExam, v1/question/saveQuestionExam: scores the level's answers (in.list, rightIden "0" = right),
     * passIden 0 from 60 on; the first pass of a level gives points, listed in awardList
     */
    private Answer saveExam(Request r) {
        boolean words = r.path.startsWith("v1/word/");
        String table = words ? "wordExam" : "questionExam";
        int right = 0;
        for (Object o : r.list) {
            right += "0".equals(String.valueOf(Api.map(o).get("rightIden"))) ? 1 : 0;
        }
        int score = r.list.isEmpty() ? 0 : right * 100 / r.list.size();
        boolean passedBefore = mine(table, r).stream()
                .anyMatch(e -> Store.same(e.get("levelId"), r.pojo.get("levelId")) && Api.toInt(e.get("passIden"), 1) == 0);
        Map<String, Object> rec = api.newRecord(r);
        rec.put("score", score);
        rec.put("rightCount", right);
        rec.put("errorCount", r.list.size() - right);
        rec.put("passIden", score >= 60 ? 0 : 1);
        store.insert(table, "logId", rec);
        Map<String, Object> out = new LinkedHashMap<>(rec);
        out.remove("list");
        List<Object> awards = new ArrayList<>();
        if (score >= 60 && !passedBefore && r.user != null) {
            r.user.put("integral", Api.toInt(r.user.get("integral"), 0) + 5);
            awards.add(Seed.rec("icon", "/images/award_integral.png", "content", "积分+5"));
        }
        out.put("awardName", score >= 60 ? "闯关成功" : "");
        out.put("awardList", awards);
        return Answer.pojo(out);
    }

    // ---- exam papers ----

    /** v1/paper/selectPaperList: the lexicon's papers of one type, unlock 0 once the caller has unlocked one */
    private Answer papers(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : byId(store.where("paper", Map.of("lexiconId", r.str("lexiconId"),
                "paperType", r.str("paperType"))), "paperId")) {
            Map<String, Object> m = new LinkedHashMap<>(p);
            m.remove("elements");
            m.put("unlock", activate(r, "v1/integral/paperActivate", p.get("paperId")));
            list.add(m);
        }
        Answer a = api.page(r, list);
        return a;
    }

    /** v1/paper/selectElementsByPaperId: the paper with the elements of the chosen module (examType 9: all) */
    private Answer paper(Request r) {
        Map<String, Object> p = store.find("paper", "paperId", r.pojo.get("paperId"));
        if (p == null) {
            return Answer.fail("0005", "试卷不存在");
        }
        Map<String, Object> out = new LinkedHashMap<>(p);
        int examType = Api.toInt(r.pojo.get("examType"), 9);
        if (examType != 9) {
            List<Object> elements = new ArrayList<>();
            for (Object e : Api.list(p.get("elements"))) {
                if (Api.toInt(Api.map(e).get("elementType"), -1) == examType) {
                    elements.add(e);
                }
            }
            out.put("elements", elements);
        }
        return Answer.pojo(out);
    }

    /** v1/paper/submitExam: keeps the caller's answers (in.list) and score as an exam record; answers the transcript */
    private Answer submitExam(Request r) {
        Map<String, Object> p = store.find("paper", "paperId", r.pojo.get("paperId"));
        Map<String, Object> rec = api.newRecord(r);
        rec.put("paperName", p == null ? "" : p.get("paperName"));
        rec.put("totalScore", p == null ? 100 : p.get("totalScore"));
        rec.put("appContent", "日语考试，高分神器！");
        store.insert("paperExam", "logId", rec);
        Map<String, Object> out = new LinkedHashMap<>(rec);
        out.remove("list");
        return Answer.pojo(out);
    }

    /** v1/paper/selectPaperExamDetail: the record's paper, each option the caller chose marked with select */
    private Answer examDetail(Request r) {
        Map<String, Object> rec = null;
        for (Map<String, Object> e : mine("paperExam", r)) {
            if (Store.same(e.get("logId"), r.pojo.get("logId"))) {
                rec = e;
            }
        }
        if (rec == null) {
            return Answer.fail("0005", "考试记录不存在");
        }
        Map<String, Object> chosen = new LinkedHashMap<>();
        for (Object o : Api.list(rec.get("list"))) {
            Map<String, Object> a = Api.map(o);
            chosen.put(String.valueOf(a.get("questionId")), a);
        }
        Map<String, Object> p = store.find("paper", "paperId", rec.get("paperId"));
        Map<String, Object> req = new LinkedHashMap<>();
        req.put("paperId", rec.get("paperId"));
        req.put("examType", rec.get("examType"));
        Request pr = new Request();
        pr.pojo = req;
        Map<String, Object> paper = p == null ? new LinkedHashMap<>() : paper(pr).pojo;
        Map<String, Object> out = new LinkedHashMap<>(rec);
        out.remove("list");
        out.put("elements", mark(paper.get("elements"), chosen));
        return Answer.pojo(out);
    }

    /** a deep copy of the elements where each question's chosen answer carries select (a fill-in its userAnswer) */
    private Object mark(Object node, Map<String, Object> chosen) {
        if (node instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : Api.list(node)) {
                out.add(mark(o, chosen));
            }
            return out;
        }
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        Api.map(node).forEach((k, v) -> m.put(k, mark(v, chosen)));
        Map<String, Object> answer = Api.map(chosen.get(String.valueOf(m.get("id"))));
        if (m.get("answers") instanceof List && !answer.isEmpty()) {
            for (Object o : Api.list(m.get("answers"))) {
                Map<String, Object> option = Api.map(o);
                if (Store.same(option.get("id"), answer.get("answerSubId"))) {
                    option.put("select", 1);
                }
                if (answer.get("content") != null) {
                    option.put("userAnswer", answer.get("content"));
                }
            }
        }
        return m;
    }

    // ---- grammar ----

    /** v1/grammar/selectTypesByLexiconId: the lexicon's grammar types with their counts, and its price */
    private Answer grammarTypes(Request r) {
        Object lexiconId = r.pojo.get("lexiconId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : byId(store.where("grammarType", Map.of("lexiconId", lexiconId)), "typeId")) {
            Map<String, Object> m = new LinkedHashMap<>(t);
            List<Map<String, Object>> grammars = store.where("grammar", Map.of("typeId", t.get("typeId")));
            StringBuilder names = new StringBuilder();
            for (Map<String, Object> g : grammars) {
                names.append(names.length() == 0 ? "" : "、").append(g.get("content"));
            }
            m.put("count", grammars.size());
            m.put("grammarContent", names.toString());
            list.add(m);
        }
        Map<String, Object> lexicon = store.find("grammarLexicon", "lexiconId", lexiconId);
        Answer a = api.page(r, list);
        a.pojo = price(r, "v1/integral/grammarActivate", lexiconId,
                lexicon == null ? "语法" : String.valueOf(lexicon.get("lexiconName")));
        return a;
    }

    /** v1/grammar/selectGrammarById: the grammar point, its sort and the other points of its type (otherGrammars) */
    private Answer grammarDetail(Request r) {
        Map<String, Object> g = store.find("grammar", "grammarId", r.pojo.get("grammarId"));
        if (g == null) {
            return Answer.fail("0005", "语法不存在");
        }
        Map<String, Object> out = new LinkedHashMap<>(g);
        List<Object> others = new ArrayList<>();
        for (Map<String, Object> o : byId(store.where("grammar", Map.of("typeId", g.get("typeId"))), "sort")) {
            if (!Store.same(o.get("grammarId"), g.get("grammarId"))) {
                others.add(Seed.rec("grammarId", o.get("grammarId"), "content", o.get("content"), "sort", o.get("sort")));
            }
        }
        out.put("otherGrammars", others);
        return Answer.pojo(out);
    }

    // ---- textbook units ----

    /** v1/question/selectCourses: the book's units, each with its courses, and the book's price */
    private Answer units(Request r) {
        Object bookId = r.pojo.get("bookId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : byId(store.where("unit", Map.of("bookId", bookId)), "unitId")) {
            Map<String, Object> m = new LinkedHashMap<>(u);
            m.put("courses", new ArrayList<>(byId(store.where("unitCourse", Map.of("unitId", u.get("unitId"))), "courseId")));
            list.add(m);
        }
        Answer a = api.page(r, list);
        a.pojo = price(r, "v1/integral/questionBookActivate", bookId, "课本");
        return a;
    }

    /** v1/question/selectLevelByCourseId: the course (its unit's name too) and its levels */
    private Answer unitLevels(Request r) {
        Map<String, Object> course = store.find("unitCourse", "courseId", r.pojo.get("courseId"));
        if (course == null) {
            return Answer.fail("0005", "课程不存在");
        }
        Map<String, Object> pojo = new LinkedHashMap<>(course);
        Map<String, Object> unit = store.find("unit", "unitId", course.get("unitId"));
        pojo.put("unitName", unit == null ? "" : unit.get("unitName"));
        Answer a = api.page(r, byId(store.where("unitLevel", Map.of("courseId", course.get("courseId"))), "id"));
        a.pojo = pojo;
        return a;
    }
}
