// Stand-in backend (plain JDK): the little catalogue it starts with - users (one test user), clips with roles and
// subtitles, dubs, feed posts, courses, FM, music, competitions, groups, points shop and settings (words,
// questions, exam papers, grammar and textbook units: seed/jlpt.json). Media paths are relative; the server makes
// small files for them on request.
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Seed {
    /** the test user's account: phone and password as typed in the login form */
    public static final String TEST_PHONE = "13800000001";
    public static final String TEST_PASSWORD = "123456";
    static final long DAY = 24L * 3600 * 1000;

    public static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> listOf(Object... items) {
        return new ArrayList<>(List.of(items));
    }

    /** a new user with the fields that login answers with */
    public static Map<String, Object> user(Store store, String name, String phone, String passwordMd5) {
        long now = System.currentTimeMillis();
        int id = store.nextId();
        Map<String, Object> u = rec("userId", id, "userName", name, "headPicture", "/images/head_" + id + ".png",
                "identity", "0", "email", "", "phone", phone, "password", passwordMd5, "expiryTime", now - DAY,
                "buyVip", "0", "loginWay", "0", "bgImage", "/images/bg_" + id + ".png", "pwdIden", "0",
                "signature", "日语配音爱好者", "sex", "1", "faceSurround", "", "levelIcon", "/images/level1.png",
                "userLevel", 1, "timberAuthenticate", 1, "directMessage", 1, "directMessageTitle", "",
                "toDirectMessageTitle", "", "groupCreateOrAdd", 0, "groupCreateOrAddTitle", "", "integral", 100,
                "rewardBalance", 0, "createTime", now);
        store.insert("users", "userId", u);
        return u;
    }

    /** the catalogue below, then each seed/*.json of the backend folder ({"table": [records]}, ids below 1000) */
    /** a subtitle set's lines as a dub carries them: {b: begin ms, e: end ms, c: text} */
    public static List<Object> dubLines(Store store, Object infoId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : store.where("subtitle", Map.of("infoId", String.valueOf(infoId)))) {
            out.add(rec("b", l.get("beginTime"), "e", l.get("endTime"), "c", l.get("subTitleContent")));
        }
        return out;
    }

    static void fill(Store store, File dir) {
        try {
            fillAll(store);
            File[] files = new File(dir, "seed").listFiles((d, n) -> n.endsWith(".json"));
            Arrays.sort(files == null ? new File[0] : files);
            for (File f : files == null ? new File[0] : files) {
                Map<String, Object> tables = Json.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (Map.Entry<String, Object> t : tables.entrySet()) {
                    for (Object o : Api.list(t.getValue())) {
                        store.insert(t.getKey(), null, Api.map(times(o)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "@now", "@now-2d", "@now+30d", "@now-3h", "@now-10m" in seed files -> epoch ms */
    static Object times(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            Api.map(o).forEach((k, v) -> m.put(k, times(v)));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            Api.list(o).forEach(v -> l.add(times(v)));
            return l;
        }
        if (o instanceof String && ((String) o).matches("@now([+-]\\d+[dhm])?")) {
            String s = (String) o;
            long t = System.currentTimeMillis();
            if (s.length() > 4) {
                long n = Long.parseLong(s.substring(4, s.length() - 1));
                char unit = s.charAt(s.length() - 1);
                t += n * (unit == 'd' ? DAY : unit == 'h' ? 3600_000L : 60_000L);
            }
            return t;
        }
        return o;
    }

    private static void fillAll(Store s) throws Exception {
        long now = System.currentTimeMillis();
        Map<String, Object> test = user(s, "测试用户", TEST_PHONE, Handlers.md5(TEST_PASSWORD));
        Map<String, Object> hana = user(s, "花子", "13800000002", Handlers.md5("hana123"));
        Map<String, Object> taro = user(s, "太郎", "13800000003", Handlers.md5("taro123"));
        test.put("email", "test@example.com");
        s.set("focus", test.get("userId"), hana.get("userId"));
        s.set("focus", taro.get("userId"), test.get("userId"));

        // dubbing material: types, labels, albums, clips with roles and subtitle lines
        for (String[] t : new String[][]{{"1", "动漫"}, {"2", "日剧"}, {"3", "电影"}}) {
            s.insert("dubType", "typeId", rec("typeId", Integer.valueOf(t[0]), "typeName", t[1], "name", t[1]));
        }
        s.insert("label", "labelId", rec("labelName", "日常"));
        s.insert("label", "labelId", rec("labelName", "热血"));
        Map<String, Object> set = s.insert("videoSet", "setId", rec("setName", "初级配音合集", "setDesc", "适合入门的片段",
                "coverPath", "/images/set1.png", "createTime", now));
        String[][] clips = {{"夏日的约定", "1"}, {"放学后的教室", "1"}, {"东京的雨夜", "2"}, {"告别的车站", "3"}};
        String[][] lines = {{"おはようございます。", "早上好。"}, {"今日はいい天気ですね。", "今天天气真好。"},
                {"一緒に行きませんか。", "一起去吗？"}, {"また明日。", "明天见。"}};
        int n = 0;
        for (String[] c : clips) {
            n++;
            Map<String, Object> v = s.insert("video", "videoId", rec("videoName", c[0], "typeId", Integer.valueOf(c[1]),
                    "setId", set.get("setId"), "coverPath", "/images/video" + n + ".png", "videoPath", "/video/video" + n + ".mp4",
                    "bgmPath", "/audio/bgm" + n + ".mp3", "duration", 12000, "labels", "日常", "level", "初级",
                    "dubCount", 0, "playCount", 10 * n, "integral", n == 4 ? 20 : 0, "sex", "0",
                    "videoDesc", "片段" + n, "createTime", now - n * DAY));
            Map<String, Object> r1 = s.insert("role", "ruleId", rec("videoId", v.get("videoId"), "ruleName", "A", "sex", "1",
                    "timberId", 1));
            Map<String, Object> r2 = s.insert("role", "ruleId", rec("videoId", v.get("videoId"), "ruleName", "B", "sex", "0",
                    "timberId", 2));
            Map<String, Object> info = s.insert("subtitleSet", "infoId", rec("videoId", v.get("videoId"),
                    "subTitleName", "官方字幕", "createTime", now - n * DAY));
            for (int i = 0; i < lines.length; i++) {
                Map<String, Object> role = i % 2 == 0 ? r1 : r2;
                s.insert("subtitle", "subTitleId", rec("infoId", info.get("infoId"), "beginTime", i * 3000,
                        "endTime", i * 3000 + 2500, "subTitleContent", lines[i][0], "translate", lines[i][1],
                        "ruleId", String.valueOf(role.get("ruleId")), "ruleName", role.get("ruleName")));
            }
            v.put("infoId", info.get("infoId"));
            Map<String, Object> author = n % 2 == 0 ? hana : taro;
            s.insert("dub", "dubId", rec("videoId", v.get("videoId"), "videoName", c[0], "coverPath", v.get("coverPath"),
                    "videoPath", "/video/dub" + n + ".mp4", "userId", author.get("userId"), "createId", author.get("userId"),
                    "userName", author.get("userName"), "headPicture", author.get("headPicture"), "faceSurround", "",
                    "levelIcon", "/images/level1.png", "remark", "第" + n + "个作品", "praiseCount", n, "commentCount", 0,
                    "playCount", 5 * n, "typeId", v.get("typeId"), "createTime", now - n * 3600_000L));
            v.put("dubCount", 1);
            s.find("dub", "videoId", v.get("videoId")).put("subTitles", dubLines(s, info.get("infoId")));
        }
        s.insert("banner", "bannerId", rec("imagePath", "/images/banner1.png", "title", "新手配音挑战", "targetAction", "video",
                "targetId", 1005, "isQualified", "1"));
        s.insert("timber", "timberId", rec("timberId", 1, "timberName", "少年音", "sex", "0"));
        s.insert("timber", "timberId", rec("timberId", 2, "timberName", "少女音", "sex", "1"));
        s.insert("commentDemo", "demoId", rec("content", "发音很标准！"));

        // feed
        s.insert("dynamic", "dynamicId", rec("content", "今天练习了日语配音，好开心", "createId", hana.get("userId"),
                "userId", hana.get("userId"), "userName", hana.get("userName"), "headPicture", hana.get("headPicture"),
                "faceSurround", "", "sex", "0", "signature", "", "levelIcon", "/images/level1.png",
                "images", "[{\"smallUrl\":\"/images/post1.png\",\"bigUrl\":\"/images/post1.png\",\"width\":64,\"height\":64}]", "voice", "", "labels", "日常",
                "areaName", "上海", "readCount", 3, "commentCount", 0, "praiseCount", 1, "createTime", now - 2 * 3600_000L));
        s.insert("dynamic", "dynamicId", rec("content", "求一起配音的小伙伴", "createId", taro.get("userId"),
                "userId", taro.get("userId"), "userName", taro.get("userName"), "headPicture", taro.get("headPicture"),
                "faceSurround", "", "sex", "1", "signature", "", "levelIcon", "/images/level1.png", "images", "[]",
                "voice", "", "labels", "", "areaName", "", "readCount", 1, "commentCount", 0, "praiseCount", 0,
                "createTime", now - 5 * 3600_000L));

        // courses, speaking, FM and music: seed/study.json
        s.insert("vipPrice", "logId", rec("vipType", 1, "goodsName", "月度会员", "goodsDesc", "VIP", "orderIcon",
                "/images/vip.png", "price", 30.0, "favorablePrice", 25.0, "months", 1));
        s.insert("vipPrice", "logId", rec("vipType", 2, "goodsName", "年度会员", "goodsDesc", "VIP", "orderIcon",
                "/images/vip.png", "price", 298.0, "favorablePrice", 198.0, "months", 12));

        // competitions, groups
        s.insert("competition", "competitionId", rec("competitionName", "春季配音大赛", "competitionNo", "100001",
                "posterPath", "/images/poster1.png", "competitionLabel", "官方", "sponsor", "配音社", "competitionDesc",
                "欢迎参加", "competitionRule", "每人限投2个作品", "judgeRule", 0, "dubCountLimit", 2, "joinType", "0",
                "status", 1, "toDirectMessage", 0, "createId", hana.get("userId"), "beginTime", now - 3 * DAY,
                "endTime", now + 30 * DAY, "groups", listOf(rec("groupName", "成人组", "medalCount", 3)), "createTime", now - 3 * DAY));
        s.insert("groupLabel", "typeId", rec("typeId", 1, "typeName", "学校专区", "iconPath", "/images/gl1.png"));
        Map<String, Object> group = s.insert("group", "groupId", rec("groupName", "日语配音学习组", "groupDesc", "一起练习",
                "groupPath", "/images/group1.png", "groupTypeId", 1, "groupLabelId", listOf(1), "groupNum", "100100", "userCountLimit", 200,
                "createId", hana.get("userId"), "createTime", now - DAY));
        for (Map<String, Object> u : List.of(hana, taro)) {
            s.insert("groupUser", null, rec("groupId", group.get("groupId"), "userId", u.get("userId"), "userName",
                    u.get("userName"), "headPicture", u.get("headPicture"), "faceSurround", "", "groupUserName",
                    u.get("userName"), "groupUserState", u == hana ? "0" : "1", "createTime", now - DAY));
            s.set("groupMember", u.get("userId"), group.get("groupId"));
        }

        // points shop, decorations, tasks, settings
        s.insert("integralItem", "itemId", rec("itemName", "补签卡", "integral", 20, "itemIcon", "/images/card.png"));
        s.insert("faceSurround", "decorateId", rec("decorateName", "樱花头像框", "decoratePath", "/images/face1.png",
                "integral", 50, "priceId", 1, "days", 30));
        s.insert("signTask", "ruleId", rec("ruleName", "每日配音", "integral", 5, "taskCount", 1));
        s.insert("appAdvert", null, rec("images", listOf()));
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);
        s.insert("appUpdate", null, rec("downloadurl", "https://media.example/apk/peiyinkuang.apk",
                "appContent", "修复已知问题，配音更流畅", "updateType", 0, "version", 1, "fileMd5", "",
                "homePageData", listOf(rec("pageId", "1", "pagePath", "https://media.example/images/launch1.png",
                        "pageLink", "", "beginDate", day.format(now - DAY), "endDate", day.format(now + 30 * DAY),
                        "beginTime", "00", "endTime", "24"))));
        s.insert("dataListSub", null, rec("content", "用户协议与隐私政策", "html", "/pages/agreement.html"));
        s.insert("shareTemplate", "templateId", rec("templateName", "默认", "templatePath", "/images/share1.png"));
        s.insert("news", "newsId", rec("newsTitle", "欢迎使用", "newsContent", "配音学日语", "createTime", now));
        s.insert("competitionRule", null, rec("content", "比赛规则：作品须为原创配音。"));
        s.insert("auditRule", null, rec("content", "审核规则"));
    }
}
