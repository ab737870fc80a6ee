// Stand-in backend (plain JDK): the named handlers of the route table - accounts and tokens, SMS codes, uploads,
// points and orders (orders stay unpaid), scoring, and the screens whose answer joins several tables.
package backend;

import backend.Api.Answer;
import backend.Api.Request;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Handlers {
    /** a token lives this long */
    public static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;
    /** points that unlocking (activating) a level, book, paper, grammar or clip costs */
    public static final int ACTIVATE_COST = 10;

    private final Api api;
    private final Store store;
    private final Random random = new Random();
    /** called after each answered API call: (request, answer); for other parts of the stand-in (IM) */
    public final List<BiConsumer<Request, Answer>> listeners = new CopyOnWriteArrayList<>();
    /** handlers that other parts of the stand-in add (the route table's handler column names them) */
    public final Map<String, Function<Request, Answer>> named = new ConcurrentHashMap<>();

    Handlers(Api api) {
        this.api = api;
        this.store = api.store;
    }

    Answer dispatch(Routes.Route route, Request r) throws Exception {
        switch (route.handler) {
            case "ok": return Answer.ok();
            case "login": return login(r);
            case "checkToken": return checkToken(r);
            case "register": return register(r);
            case "sendCode": return sendCode(r);
            case "checkCode": return checkCode(r) ? Answer.ok() : Answer.fail("0001", "验证码错误");
            case "checkUser": return checkUser(r);
            case "setPassword": return setPassword(r);
            case "changePassword": return changePassword(r);
            case "cancelUser": return cancelUser(r);
            case "captcha": return captcha();
            case "saveUser": return saveUser(r);
            case "uploadUser": return uploadUser(route, r);
            case "userHome": return userHome(r);
            case "fansList": return fansList(r);
            case "userSetting": return userSetting(r);
            case "uploadOne": return uploadOne(r);
            case "uploadBatch": return uploadBatch(r);
            case "shareDub": saveFiles(r); return api.save(route, r);
            case "integralAmount": return integralAmount(r);
            case "integralIndex": return integralIndex(route, r);
            case "integralUse": return integralUse(r);
            case "activate": return activate(r);
            case "buyFaceSurround": return buyFaceSurround(r);
            case "useFaceSurround": return useFaceSurround(r);
            case "taskGive": return taskGive(r);
            case "cashOut": return cashOut(r);
            case "rewardAccount": return rewardAccount(r);
            case "readyPay": return readyPay(r);
            case "price": return price(route, r);
            case "addCourse": return addCourse(r);
            case "courseIndex": return courseIndex(route, r);
            case "delMany": return delMany(route, r);
            case "count": return count(route, r);
            case "studyReport": return studyReport(r);
            case "saveExam": return saveExam(route, r);
            case "submitExam": return saveExam(route, r);
            case "listenResult": return listenResult(r);
            case "addComment": return addComment(route, r);
            case "dynamicList": return dynamicList(route, r);
            case "dubSubmit": return dubSubmit(r);
            case "subtitles": return subtitles(r);
            case "subtitleSets": return subtitleSets(route, r);
            case "subTitleSubmit": return subTitleSubmit(r);
            case "competitionList": return competitionList(route, r);
            case "competitionDetail": return competitionDetail(r);
            case "competitionUsers": return competitionUsers(r);
            case "joinCompetition": return joinCompetition(r);
            case "leaveCompetition": return leaveCompetition(r);
            case "extendCompetition": return extendCompetition(r);
            case "submitCompetitionDub": return submitCompetitionDub(r);
            case "commentDub": return commentDub(r);
            default:
                Function<Request, Answer> f = named.get(route.handler);
                if (f != null) {
                    return f.apply(r);
                }
                throw new IllegalStateException("no handler " + route.handler + " for " + route.path);
        }
    }

    // ---- accounts, tokens and codes ----

    /** the user of a live token, or null */
    public Map<String, Object> userOf(String token) {
        Map<String, Object> session = store.sessions.get(token);
        if (session == null || Api.toLong(session.get("tokenExpire"), 0) < System.currentTimeMillis()) {
            return null;
        }
        return leveled(store.find("users", "userId", session.get("userId")));
    }

    /** the user's record, its levelIcon kept in step with the computed level, for the answers that copy it */
    public Map<String, Object> leveled(Map<String, Object> user) {
        if (user != null) {
            user.put("levelIcon", levelIcon(level(user.get("userId"))));
        }
        return user;
    }

    /** the badge of a level, as the app loads it */
    private static String levelIcon(Object level) {
        return "/images/level" + level + ".png";
    }

    /** a new token for the user, and the user map that login answers with */
    public Map<String, Object> issueToken(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("userId", user.get("userId"));
        session.put("tokenExpire", System.currentTimeMillis() + TOKEN_LIFE);
        store.sessions.put(token, session);
        return loginMap(user, token);
    }

    Map<String, Object> loginMap(Map<String, Object> user, String token) {
        Map<String, Object> m = new LinkedHashMap<>(user);
        m.remove("password");
        m.put("userToken", token);
        m.put("tokenExpire", store.sessions.get(token).get("tokenExpire"));
        m.put("userSig", "stand-in-" + user.get("userId"));
        m.put("userLevel", level(user.get("userId")));
        m.put("levelIcon", levelIcon(m.get("userLevel")));
        directMessage(user, m);
        return m;
    }

    /**
     * private messages by the level rules: a user of the entry level (the lowest of levelRule) or above may send them
     * (directMessage 0); the titles say why a chat is refused
     */
    private void directMessage(Map<String, Object> user, Map<String, Object> m) {
        int need = store.all("levelRule").stream().mapToInt(l -> Api.toInt(l.get("level"), 1)).min().orElse(1);
        m.put("directMessage", level(user.get("userId")) >= need ? 0 : 1);
        m.put("directMessageTitle", "等级达到Lv" + need + "才可以发私信哦~");
        m.put("toDirectMessageTitle", "对方已将你加入黑名单，不能给TA发私信");
    }

    public static String md5(String s) throws Exception {
        return StandInServer.hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private Answer login(Request r) throws Exception {
        Map<String, Object> user = null;
        if (!r.str("userName").isEmpty()) {
            for (Map<String, Object> u : store.all("users")) {
                if ((r.str("userName").equals(u.get("phone")) || r.str("userName").equals(u.get("userName"))
                        || r.str("userName").equals(u.get("email")))
                        && (r.str("password").equalsIgnoreCase(String.valueOf(u.get("password"))))) {
                    user = u;
                }
            }
            if (user == null) {
                return Answer.fail("0001", "账号或密码错误");
            }
        } else if (!r.str("phoneToken").isEmpty()) {
            user = findOrCreate("phone", r.str("phoneToken"), r.str("phoneToken"));
        } else if (r.pojo.get("userInfo") != null) {
            Map<String, Object> info = Api.map(r.pojo.get("userInfo"));
            Object openId = info.getOrDefault("openid", info.getOrDefault("unionid", info.getOrDefault("uid", info.get("id"))));
            user = findOrCreate("openId", String.valueOf(openId),
                    String.valueOf(info.getOrDefault("nickname", info.getOrDefault("name", "用户" + openId))));
        } else {
            return Answer.fail("0001", "请输入账号和密码");
        }
        return Answer.pojo(issueToken(user));
    }

    private Map<String, Object> findOrCreate(String key, String value, String name) {
        Map<String, Object> user = store.find("users", key, value);
        if (user == null) {
            user = Seed.user(store, name, key.equals("phone") ? value : "", "");
            user.put(key, value);
        }
        return user;
    }

    private Answer checkToken(Request r) {
        String token = r.str("token");
        Map<String, Object> user = userOf(token);
        return user == null ? Answer.fail("0003", "登录已过期，请重新登录") : Answer.pojo(loginMap(user, token));
    }

    private Answer register(Request r) throws Exception {
        if (!checkCode(r)) {
            return Answer.fail("0001", "验证码错误");
        }
        if (store.find("users", "phone", r.str("phone")) != null) {
            return Answer.fail("0001", "该手机号已注册");
        }
        Seed.user(store, "用户" + r.str("phone").substring(Math.max(0, r.str("phone").length() - 4)), r.str("phone"),
                md5(r.str("password")));
        return Answer.ok();
    }

    /**
     * where a code goes: the request's phone or e-mail, else the account of a recovery token (checkUserOnForgetPwd),
     * else the caller's phone
     */
    private String codeTarget(Request r) {
        if (!r.str("phone").isEmpty()) {
            return r.str("phone");
        }
        if (!r.str("email").isEmpty()) {
            return r.str("email");
        }
        String recovered = store.smsCodes.get("recovery:" + r.str("token"));
        if (recovered != null) {
            return recovered;
        }
        Map<String, Object> user = r.user != null ? r.user : userOf(r.str("token"));
        return user == null ? "" : String.valueOf(user.get("phone"));
    }

    /** sends (keeps) a 4-digit code for the phone or e-mail; registerSmsSend also checks the picture code */
    private Answer sendCode(Request r) {
        if (r.path.endsWith("registerSmsSend") && store.smsCodes.containsKey("captcha")
                && !r.str("imageCode").equalsIgnoreCase(store.smsCodes.get("captcha"))) {
            return Answer.fail("0001", "图形验证码错误");
        }
        store.smsCodes.put(codeTarget(r), String.format("%04d", random.nextInt(10000)));
        return Answer.ok();
    }

    private boolean checkCode(Request r) {
        return !r.str("vcode").isEmpty() && r.str("vcode").equals(store.smsCodes.get(codeTarget(r)));
    }

    /** the account (phone, e-mail or name) whose password is forgotten: answers it with a recovery token */
    private Answer checkUser(Request r) {
        Map<String, Object> user = null;
        for (String k : List.of("phone", "email", "userName")) {
            user = user != null || r.str("phone").isEmpty() ? user : store.find("users", k, r.str("phone"));
        }
        if (user == null) {
            return Answer.fail("0001", "账号不存在");
        }
        String token = "recovery" + UUID.randomUUID().toString().replace("-", "");
        String account = Store.isEmpty(user.get("phone")) ? String.valueOf(user.get("email")) : String.valueOf(user.get("phone"));
        store.smsCodes.put("recovery:" + token, account);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("phone", user.get("phone"));
        out.put("email", user.get("email"));
        out.put("userName", user.get("userName"));
        out.put("token", token);
        return Answer.pojo(out);
    }

    private Answer setPassword(Request r) throws Exception {
        String account = codeTarget(r);
        Map<String, Object> user = store.find("users", "phone", account);
        user = user != null ? user : store.find("users", "email", account);
        if (user == null) {
            return Answer.fail("0001", "账号不存在");
        }
        user.put("password", md5(r.str("password")));
        return Answer.ok();
    }

    private Answer changePassword(Request r) throws Exception {
        String old = String.valueOf(r.user.get("password"));
        if (!old.equalsIgnoreCase(r.str("oldPassword")) && !old.equals(md5(r.str("oldPassword")))) {
            return Answer.fail("0001", "原密码错误");
        }
        String pw = r.str("newPassword");
        r.user.put("password", pw.matches("[0-9a-fA-F]{32}") ? pw.toLowerCase() : md5(pw));
        return Answer.ok();
    }

    private Answer cancelUser(Request r) {
        store.remove("users", r.user);
        store.sessions.values().removeIf(s -> Store.same(s.get("userId"), r.userId()));
        return Answer.ok();
    }

    private Answer captcha() throws Exception {
        String code = String.format("%04d", random.nextInt(10000));
        store.smsCodes.put("captcha", code);
        Answer a = Answer.ok();
        a.raw = Media.png(120, 48, 0xFFE0E0E0 + Integer.parseInt(code));
        a.rawType = "image/png";
        return a;
    }

    private Answer saveUser(Request r) throws Exception {
        if (r.path.startsWith("userLogin/") && !checkCode(r)) {
            return Answer.fail("0001", "验证码错误");
        }
        for (Map.Entry<String, Object> e : r.pojo.entrySet()) {
            if (!List.of("token", "currentTime", "vcode", "type", "password").contains(e.getKey())) {
                r.user.put(e.getKey(), e.getValue());
            }
        }
        if (r.pojo.containsKey("password")) {
            r.user.put("password", md5(r.str("password")));
            r.user.put("pwdIden", "0");
        }
        return Answer.pojo(loginMap(r.user, r.str("token")));
    }

    /** setHeadPortrait / saveUserBgImage: the file becomes the user's picture; answers its path */
    private Answer uploadUser(Routes.Route route, Request r) throws Exception {
        List<String> paths = saveFiles(r);
        if (paths.isEmpty()) {
            return Answer.fail("0001", "没有文件");
        }
        r.user.put(route.key.equals("headPortrait") ? "headPicture" : route.key, paths.get(0));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(route.key, paths.get(0));
        out.put("filePath", paths.get(0));
        return Answer.pojo(out);
    }

    private Answer userHome(Request r) {
        Object id = Store.isEmpty(r.pojo.get("userId")) ? r.userId() : r.pojo.get("userId");
        Map<String, Object> user = store.find("users", "userId", id);
        if (user == null) {
            return Answer.fail(r.user == null ? "0003" : "0005", r.user == null ? "请先登录" : "用户不存在");
        }
        Map<String, Object> m = api.decorate("users", List.of(user), r).get(0);
        m.put("follow", store.related("focus", id, false).size());
        m.put("fans", store.related("focus", id, true).size());
        m.put("fansCount", m.get("fans"));
        m.put("isFollow", store.has("focus", r.userId(), id) ? 0 : 1);
        m.put("visitorCount", store.related("visited", id, true).size());
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        m.put("todayVisitorCount", (int) store.all("relations").stream().filter(v -> "visited".equals(v.get("rel"))
                && Store.same(v.get("targetId"), id) && Api.toLong(v.get("createTime"), 0) >= today).count());
        m.put("user_level", level(id));
        m.put("levelIcon", levelIcon(m.get("user_level")));
        Map<String, Object> level = store.find("levelRule", "level", m.get("user_level"));
        m.put("levelName", level == null ? "" : level.get("levelName"));
        int[] dubs = dubsAndPraise(id);
        int dynamics = store.where("dynamic", Map.of("createId", id)).size();
        m.put("dubCount", dubs[0]);
        m.put("dubPraiseCount", dubs[1]);
        m.put("dynamicCount", dynamics);
        int dynamicPraise = likes("dynamicPraise", "dynamic", "dynamicId", id);
        int musicPraise = likes("musicPraise", "music", "musicId", id);
        m.put("dynamicPraiseCount", dynamicPraise);
        m.put("musicPraiseCount", musicPraise);
        m.put("praiseCount", dubs[1] + dynamicPraise + musicPraise);
        m.put("toDirectMessage", store.has("userBlack", id, r.userId()) ? 1 : 0);
        m.putIfAbsent("timbers", new ArrayList<>());
        m.put("dubJoinCount", 0);
        m.put("courseCount", store.where("userCourse", Map.of("createId", id)).size());
        m.put("elementCount", store.where("element", Map.of("createId", id)).size());
        m.put("collectCount", String.valueOf(store.related("videoCollect", id, false).size()));
        m.put("integralCount", Api.toInt(user.get("integral"), 0));
        for (Map<String, Object> remark : store.where("remarkName", Map.of("userId", String.valueOf(id), "createId", String.valueOf(r.userId())))) {
            m.put("remarkName", remark.get("remarkName"));
        }
        Map<String, Object> mine = r.user == null ? null : store.find("userSetting", "userId", r.userId());
        if (r.user != null && !Store.same(id, r.userId()) && (mine == null || !"0".equals(mine.get("hideVisitor")))) { // 隐身访问 leaves no visit
            if (store.has("visited", r.userId(), id)) {
                store.toggle("visited", r.userId(), id); // a visit again: the latest one counts
            }
            store.set("visited", r.userId(), id);
        }
        return Answer.pojo(m);
    }

    /** the user's level: the highest levelRule whose dubCount and dubPraise the user's dubs have reached (1 before any) */
    public int level(Object userId) {
        int[] dubs = dubsAndPraise(userId);
        int lv = 1;
        for (Map<String, Object> rule : store.all("levelRule")) {
            if (dubs[0] >= Api.toInt(rule.get("dubCount"), 0) && dubs[1] >= Api.toInt(rule.get("dubPraise"), 0)) {
                lv = Math.max(lv, Api.toInt(rule.get("level"), 1));
            }
        }
        return lv;
    }

    /** the number of the user's dubs and the likes they got */
    private int[] dubsAndPraise(Object userId) {
        int[] n = new int[2];
        for (Map<String, Object> d : store.all("dub")) {
            if (Store.same(d.get("userId"), userId)) {
                n[0]++;
                n[1] += Api.toInt(d.get("praiseCount"), 0);
            }
        }
        return n;
    }

    /** the likes (rel) that the works of table made by user got */
    private int likes(String rel, String table, String key, Object user) {
        int n = 0;
        for (Map<String, Object> l : store.all("relations")) {
            Map<String, Object> work = rel.equals(l.get("rel")) ? store.find(table, key, l.get("targetId")) : null;
            if (work != null && Store.same(work.get("createId"), user)) {
                n++;
            }
        }
        return n;
    }

    /** type "fans" (who follow userId) or else the users userId follows, each with its fansCount and dubCount */
    private Answer fansList(Request r) {
        Object id = Store.isEmpty(r.pojo.get("userId")) ? r.userId() : r.pojo.get("userId");
        boolean fans = r.str("type").contains("fan") || r.str("type").equals("1");
        List<Object> ids = store.related("focus", id, fans);
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> u : store.all("users")) {
            if (ids.stream().anyMatch(x -> Store.same(x, u.get("userId")))) {
                users.add(u);
            }
        }
        List<Map<String, Object>> rows = api.decorate("users", users, r);
        for (Map<String, Object> m : rows) { // each row's own counts, as userHome counts them
            m.put("fansCount", store.related("focus", m.get("userId"), true).size());
            m.put("dubCount", dubsAndPraise(m.get("userId"))[0]);
        }
        return api.page(r, rows);
    }

    /**
     * the caller's switches, one field each: permitIden (who may comment), inviteSwitch (接受评论邀请) and hideVisitor
     * (隐身访问), "0" = on; a save sets or flips its switch, and each answer gives the path's switch as switchStatus.
     * Turning 隐身访问 on takes the points of the 隐身访问卡 item; its action 1 only asks, with that cost as content.
     */
    private Answer userSetting(Request r) {
        Map<String, Object> s = store.find("userSetting", "userId", r.userId());
        if (s == null) {
            s = new LinkedHashMap<>();
            s.put("userId", r.userId());
            s.put("permitIden", "0");
            s.put("inviteSwitch", "0");
            s.put("hideVisitor", "1");
            store.insert("userSetting", null, s);
        }
        Map<String, Object> card = store.find("integralItem", "itemName", "隐身访问卡");
        int cost = card == null ? 0 : Api.toInt(card.get("integral"), 0);
        Map<String, Object> out = new LinkedHashMap<>();
        if (r.path.endsWith("setUserCommentPermit")) {
            s.put("permitIden", r.pojo.get("permitIden"));
        } else if (r.path.endsWith("saveInviteCommentSwitch")) {
            s.put("inviteSwitch", "0".equals(s.get("inviteSwitch")) ? "1" : "0");
        } else if (r.path.endsWith("saveHideVisitorSwitch") && Api.toInt(r.pojo.get("action"), 0) == 1) {
            out.put("content", "开启隐身访问需要消耗" + cost + "积分，是否继续？");
        } else if (r.path.endsWith("saveHideVisitorSwitch")) {
            String status = Api.toInt(r.pojo.get("status"), 1) == 0 ? "0" : "1";
            if (status.equals("0") && !"0".equals(s.get("hideVisitor")) && !spend(r.user, cost, "隐身访问")) {
                return Answer.fail("0004", "积分不足，开启隐身访问需要" + cost + "积分");
            }
            s.put("hideVisitor", status);
        }
        out.putAll(s);
        out.put("switchStatus", s.get(r.path.toLowerCase().contains("hidevisitor") ? "hideVisitor" : "inviteSwitch"));
        return Answer.pojo(out);
    }

    // ---- uploads ----

    /** saves the request's file parts under /upload/<date>/; answers their server paths */
    List<String> saveFiles(Request r) throws Exception {
        List<String> paths = new ArrayList<>();
        for (StandInServer.Part p : r.files) {
            String name = p.fileName.isEmpty() ? "file" : p.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "/upload/" + store.nextId() + "/" + name;
            File f = new File(api.server.files, path);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), p.data);
            paths.add(path);
        }
        return paths;
    }

    private Answer uploadOne(Request r) throws Exception {
        List<String> paths = saveFiles(r);
        if (paths.isEmpty()) {
            return Answer.fail("0001", "没有文件");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("filePath", paths.get(0));
        return Answer.pojo(out);
    }

    /** answers [{fileName, filePath}], each part matched to in.list by its file name */
    private Answer uploadBatch(Request r) throws Exception {
        List<String> paths = saveFiles(r);
        Answer a = Answer.ok();
        a.list = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("fileName", r.files.get(i).fileName);
            m.put("filePath", paths.get(i));
            a.list.add(m);
        }
        return a;
    }

    // ---- points and orders ----

    private int points(Map<String, Object> user) {
        return Api.toInt(user.get("integral"), 0);
    }

    /** takes points from the user; false (nothing taken) when there are too few */
    public boolean spend(Map<String, Object> user, int cost, String what) {
        synchronized (user) {
            if (points(user) < cost) {
                return false;
            }
            user.put("integral", points(user) - cost);
        }
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("createId", user.get("userId"));
        log.put("integral", -cost);
        log.put("remark", what);
        log.put("createTime", System.currentTimeMillis());
        store.insert("integralLog", "logId", log);
        return true;
    }

    private Answer integralAmount(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("integral", points(r.user));
        out.put("integralCount", points(r.user));
        out.put("amount", points(r.user));
        return Answer.pojo(out);
    }

    private Answer integralIndex(Routes.Route route, Request r) {
        Answer a = api.page(r, store.all("integralItem"));
        a.pojo = integralAmount(r).pojo;
        return a;
    }

    private Answer integralUse(Request r) {
        Map<String, Object> item = store.find("integralItem", "itemId", r.pojo.get("itemId"));
        if (item == null) {
            return Answer.fail("0005", "商品不存在");
        }
        return spend(r.user, Api.toInt(item.get("integral"), 0), String.valueOf(item.get("itemName")))
                ? integralAmount(r) : Answer.fail("0004", "积分不够");
    }

    /** unlocks the thing the request names (its *Id) for ACTIVATE_COST points (a clip for its own integral), once */
    private Answer activate(Request r) {
        String target = r.path;
        for (Map.Entry<String, Object> e : r.pojo.entrySet()) {
            if (e.getKey().endsWith("Id")) {
                target += ":" + e.getValue();
            }
        }
        Map<String, Object> clip = r.path.equals("v1/vshow/videoActivate")
                ? store.find("video", "videoId", r.pojo.get("videoId")) : null;
        if (!store.has("activated", r.userId(), target)) {
            if (!spend(r.user, clip == null ? ACTIVATE_COST : Api.toInt(clip.get("integral"), 0), target)) {
                return Answer.fail("0004", "积分不够，请先获取积分");
            }
            store.set("activated", r.userId(), target);
        }
        return integralAmount(r);
    }

    private Answer buyFaceSurround(Request r) {
        Map<String, Object> face = store.find("faceSurround", "decorateId", r.pojo.get("decorateId"));
        if (face == null) {
            return Answer.fail("0005", "头像框不存在");
        }
        if (!spend(r.user, Api.toInt(face.get("integral"), 0), String.valueOf(face.get("decorateName")))) {
            return Answer.fail("0004", "积分不够");
        }
        Object to = Store.isEmpty(r.pojo.get("giveUserId")) ? r.userId() : r.pojo.get("giveUserId");
        store.set("faceOwned", to, face.get("decorateId"));
        return integralAmount(r);
    }

    private Answer useFaceSurround(Request r) {
        Map<String, Object> face = store.find("faceSurround", "decorateId", r.pojo.get("decorateId"));
        r.user.put("faceSurround", face == null ? "" : face.get("decoratePath"));
        return Answer.ok();
    }

    private Answer taskGive(Request r) {
        Map<String, Object> task = store.find("signTask", "ruleId", r.pojo.get("ruleId"));
        if (task == null || store.has("taskGiven", r.userId(), task.get("ruleId"))) {
            return Answer.fail("0004", "已领取");
        }
        store.set("taskGiven", r.userId(), task.get("ruleId"));
        r.user.put("integral", points(r.user) + Api.toInt(task.get("integral"), 0));
        return integralAmount(r);
    }

    private Answer cashOut(Request r) {
        int amount = Api.toInt(r.pojo.get("amount"), 0);
        int balance = Api.toInt(r.user.get("rewardBalance"), 0);
        if (amount <= 0 || amount > balance) {
            return Answer.fail("0004", "余额不足");
        }
        r.user.put("rewardBalance", balance - amount);
        r.pojo.put("cashFee", (double) amount); // the withdrawal list reads the amount as a decimal
        return api.log(api.routes.get(r.path), r);
    }

    private Answer rewardAccount(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("rewardBalance", Api.toInt(r.user.get("rewardBalance"), 0));
        out.put("rewardTotal", Api.toInt(r.user.get("rewardBalance"), 0));
        return Answer.pojo(out);
    }

    /** a new unpaid order and dummy pay-SDK fields; the stand-in never marks it paid */
    private Answer readyPay(Request r) {
        Map<String, Object> order = api.newRecord(r);
        order.put("order", "SO" + System.currentTimeMillis() + store.nextId());
        order.put("payState", "0");
        store.insert("orders", null, order);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("order", order.get("order"));
        out.put("alipayRequest", "out_trade_no=" + order.get("order"));
        out.put("huaweiPayId", "");
        out.put("appid", "");
        out.put("partnerid", "");
        out.put("prepayid", "");
        out.put("package", "Sign=WXPay");
        out.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        out.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        out.put("sign", "");
        return Answer.pojo(out);
    }

    private Answer price(Routes.Route route, Request r) {
        List<Map<String, Object>> rows = api.select(route, r);
        return Answer.pojo(rows.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(rows.get(0)));
    }

    // ---- courses ----

    private Answer addCourse(Request r) {
        Map<String, Object> course = store.find("course", "courseId", r.pojo.get("courseId"));
        if (course == null) {
            return Answer.fail("0005", "课程不存在");
        }
        if (!"1".equals(String.valueOf(r.user.get("buyVip")))) {
            return Answer.fail("0004", "开通会员后可免费学习");
        }
        if (store.where("userCourse", Map.of("createId", r.userId(), "courseId", course.get("courseId"))).isEmpty()) {
            Map<String, Object> mine = new LinkedHashMap<>(course);
            mine.put("createId", r.userId());
            mine.put("createTime", System.currentTimeMillis());
            store.insert("userCourse", null, mine);
        }
        return Answer.ok();
    }

    /** the course home: its courses in pojo.courses */
    private Answer courseIndex(Routes.Route route, Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("courses", new ArrayList<Object>(api.decorate("course", store.all("course"), r)));
        Answer a = Answer.pojo(out);
        a.list = new ArrayList<>(api.decorate("course", store.all("course"), r));
        return a;
    }

    /** deletes the caller's records named by the route key (in pojo, or as in.list ids or maps) */
    private Answer delMany(Routes.Route route, Request r) {
        List<Object> ids = new ArrayList<>();
        if (!Store.isEmpty(r.pojo.get(route.key))) {
            ids.add(r.pojo.get(route.key));
        }
        for (Object o : r.list) {
            ids.add(o instanceof Map ? Api.map(o).get(route.key) : o);
        }
        for (Map<String, Object> rec : store.all(route.table)) {
            if (Store.same(rec.get("createId"), r.userId())
                    && (ids.isEmpty() || ids.stream().anyMatch(x -> Store.same(x, rec.get(route.key))))) {
                store.remove(route.table, rec);
            }
        }
        return Answer.ok();
    }

    /** adds one to the route's set= field of the record */
    private Answer count(Routes.Route route, Request r) {
        Map<String, Object> rec = store.find(route.table, route.key, r.pojo.get(route.key));
        if (rec != null) {
            String field = route.opt("set", "playCount");
            rec.put(field, Api.toInt(rec.get(field), 0) + 1);
        }
        return Answer.ok();
    }

    // ---- study: logs, exams, scores ----

    private Answer studyReport(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        int words = 0;
        int questions = 0;
        for (String t : List.of("wordLog", "wordExam")) {
            words += store.where(t, Map.of("createId", r.userId())).size();
        }
        for (String t : List.of("questionLog", "questionExam")) {
            questions += store.where(t, Map.of("createId", r.userId())).size();
        }
        out.put("wordCount", words);
        out.put("questionCount", questions);
        out.put("examCount", store.where("paperExam", Map.of("createId", r.userId())).size());
        out.put("studyTime", 0);
        out.put("praiseCount", 0);
        return Answer.pojo(out);
    }

    /**
     * saveWordExam / saveQuestionExam / submitExam: scores in.list answers ({rightIden:"0"} is right),
     * keeps the record (wrong ones go to the error book) and answers score and passIden (0 = passed).
     */
    private Answer saveExam(Routes.Route route, Request r) {
        int right = 0;
        int total = 0;
        Map<String, Object> rec = api.newRecord(r);
        store.insert(route.table, route.key, rec);
        String errorTable = route.table.startsWith("word") ? "errorWord" : "errorQuestion";
        for (Object o : r.list) {
            Map<String, Object> ans = Api.map(o);
            total++;
            if ("0".equals(String.valueOf(ans.get("rightIden")))) {
                right++;
            } else if (!route.table.equals("paperExam")) {
                Map<String, Object> err = new LinkedHashMap<>(ans);
                Map<String, Object> item = store.find(route.table.startsWith("word") ? "word" : "question",
                        route.table.startsWith("word") ? "wordId" : "questionId",
                        ans.get(route.table.startsWith("word") ? "wordId" : "questionId"));
                if (item != null) {
                    err.putAll(item);
                }
                err.put("logId", rec.get(route.key));
                err.put("createId", r.userId());
                err.put("createTime", System.currentTimeMillis());
                store.insert(errorTable, null, err);
            }
        }
        int score = total == 0 ? Api.toInt(r.pojo.get("score"), 0) : right * 100 / total;
        rec.put("score", score);
        rec.put("rightCount", right);
        rec.put("errorCount", total - right);
        rec.put("passIden", score >= 60 ? 0 : 1);
        rec.put("awardName", score >= 60 ? "闯关成功" : "");
        return Answer.pojo(new LinkedHashMap<>(rec));
    }

    private Answer listenResult(Request r) {
        Map<String, Object> rec = api.newRecord(r);
        int right = Api.toInt(r.pojo.get("selectRight"), 0);
        int wrong = Api.toInt(r.pojo.get("selectError"), 0);
        rec.put("score", right + wrong == 0 ? 0 : right * 100 / (right + wrong));
        store.insert("listenResult", "logId", rec);
        return Answer.pojo(new LinkedHashMap<>(rec));
    }

    // ---- feed, dubs, clips ----

    /** a comment on a dynamic or dub: stored, the parent's commentCount goes up, answers then= or the comment */
    private Answer addComment(Routes.Route route, Request r) throws Exception {
        String parentTable = route.table.startsWith("dynamic") ? "dynamic" : "dub";
        String parentKey = parentTable + "Id";
        Map<String, Object> parent = store.find(parentTable, parentKey, r.pojo.get(parentKey));
        if (parent == null) {
            return Answer.fail("0005", "内容不存在或已删除");
        }
        Map<String, Object> c = api.newRecord(r);
        if (c.get("content") == null) {
            c.put("content", c.get("commentText"));
        }
        store.insert(route.table, route.key, c);
        parent.put("commentCount", Api.toInt(parent.get("commentCount"), 0) + 1);
        ImRoutes.interaction(r.user, parentTable, parent, "评论", c.get("content"));
        String then = route.opt("then", null);
        return then != null ? api.route(api.retarget(r, then)) : Answer.pojo(new LinkedHashMap<>(c));
    }

    /** the feed: friend = only followed users', createId = one user's, label = with that label */
    private Answer dynamicList(Routes.Route route, Request r) {
        List<Map<String, Object>> rows = api.select(route, r);
        if (!r.str("friend").isEmpty() && r.user != null) {
            List<Object> followed = store.related("focus", r.userId(), false);
            rows.removeIf(d -> followed.stream().noneMatch(x -> Store.same(x, d.get("createId"))));
        }
        for (Object black : store.related("dynamicBlack", r.userId(), false)) {
            rows.removeIf(d -> Store.same(black, d.get("createId")));
        }
        if (!r.str("label").isEmpty()) {
            rows.removeIf(d -> !Store.same(r.str("label"), d.get("labels")));
        }
        return api.page(r, api.decorate(route.table, rows, r));
    }

    /** a published dub: the clip's data, the uploaded file's path (the host of an absolute URL dropped) */
    private Answer dubSubmit(Request r) {
        Map<String, Object> video = store.find("video", "videoId", r.pojo.get("videoId"));
        if (video == null) {
            return Answer.fail("0005", "素材不存在");
        }
        Map<String, Object> dub = api.newRecord(r);
        for (String k : List.of("videoName", "coverPath", "bgmPath", "labels", "typeId")) {
            dub.putIfAbsent(k, video.get(k));
        }
        String path = r.str("filePath").replaceFirst("^https?://[^/]+", "");
        dub.put("videoPath", path);
        dub.put("dubPath", path);
        dub.put("subTitles", Seed.dubLines(store, Store.isEmpty(r.pojo.get("infoId")) ? video.get("infoId") : r.pojo.get("infoId")));
        dub.put("representIden", "0");
        dub.put("exhibition", "0");
        store.insert("dub", "dubId", dub);
        video.put("dubCount", Api.toInt(video.get("dubCount"), 0) + 1);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("dubId", dub.get("dubId"));
        out.put("videoPath", path);
        return Answer.pojo(out);
    }

    /**
     * the lines of a subtitle set (infoId), each load recorded as a use of the set, or of the clip's first set when only
     * videoId is given
     */
    private Answer subtitles(Request r) {
        Object infoId = r.pojo.get("infoId");
        if (!Store.isEmpty(infoId)) {
            store.insert("subtitleUse", "useId", Seed.rec("infoId", infoId, "userId", r.userId(),
                    "createTime", System.currentTimeMillis()));
        } else {
            List<Map<String, Object>> sets = store.where("subtitleSet", Map.of("videoId", r.str("videoId")));
            infoId = sets.isEmpty() ? "" : sets.get(0).get("infoId");
        }
        List<Map<String, Object>> lines = store.where("subtitle", Map.of("infoId", infoId));
        lines.sort((a, b) -> Integer.compare(Api.toInt(a.get("beginTime"), 0), Api.toInt(b.get("beginTime"), 0)));
        Answer a = Answer.ok();
        a.list = new ArrayList<>(lines);
        return a;
    }

    /** a clip's subtitle sets (the route's filter), each with its useCount: the loads of its lines */
    private Answer subtitleSets(Routes.Route route, Request r) {
        List<Map<String, Object>> sets = api.decorate(route.table, api.select(route, r), r);
        sets.forEach(s -> s.put("useCount", store.where("subtitleUse", Map.of("infoId", s.get("infoId")), true).size()));
        return api.page(r, sets);
    }

    /** a user's own subtitles: in.list lines {b, e, c, r} = begin, end, content, role */
    private Answer subTitleSubmit(Request r) {
        Map<String, Object> set = api.newRecord(r);
        store.insert("subtitleSet", "infoId", set);
        for (Object o : r.list) {
            Map<String, Object> l = Api.map(o);
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("infoId", set.get("infoId"));
            line.put("beginTime", Api.toInt(l.get("b"), 0));
            line.put("endTime", Api.toInt(l.get("e"), 0));
            line.put("subTitleContent", l.get("c"));
            line.put("ruleId", l.get("r"));
            Map<String, Object> role = store.find("role", "ruleId", l.get("r"));
            line.put("ruleName", role == null ? "" : role.get("ruleName"));
            store.insert("subtitle", "subTitleId", line);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("infoId", set.get("infoId"));
        return Answer.pojo(out);
    }

    // ---- competitions ----

    /** type hot = all open ones, create = the caller's, join = those the caller joined */
    private Answer competitionList(Routes.Route route, Request r) {
        List<Map<String, Object>> rows = store.all("competition");
        if (r.str("type").equals("create")) {
            rows.removeIf(c -> !Store.same(c.get("createId"), r.userId()));
        } else if (r.str("type").equals("join")) {
            List<Object> joined = store.related("competitionJoin", r.userId(), false);
            rows.removeIf(c -> joined.stream().noneMatch(x -> Store.same(x, c.get("competitionId"))));
        } else {
            rows.removeIf(c -> Api.toInt(c.get("status"), 1) == 2);
        }
        rows.sort(Api.NEWEST_FIRST);
        return api.page(r, api.decorate("competition", rows, r));
    }

    private Answer competitionDetail(Request r) {
        Map<String, Object> c = store.find("competition", "competitionId", r.pojo.get("competitionId"));
        if (c == null) {
            return Answer.fail("0005", "比赛不存在");
        }
        Map<String, Object> m = api.decorate("competition", List.of(c), r).get(0);
        List<Map<String, Object>> dubs = store.where("competitionDub", Map.of("competitionId", c.get("competitionId")));
        m.put("joinUserCount", store.count("competitionJoin", c.get("competitionId")));
        m.put("totalCount", dubs.size());
        m.put("userSubmitDubCount", (int) dubs.stream().filter(d -> Store.same(d.get("createId"), r.userId())).count());
        m.put("juryIden", store.where("jury", Map.of("competitionId", c.get("competitionId"), "userId",
                String.valueOf(r.userId()))).isEmpty() ? "1" : "0");
        m.put("jurys", new ArrayList<Object>(store.where("jury", Map.of("competitionId", c.get("competitionId")))));
        m.put("judgeCount", ((List<?>) m.get("jurys")).size());
        List<Object> groups = new ArrayList<>();
        List<Object> in = Api.list(c.get("groups") != null ? c.get("groups") : c.get("list"));
        for (Object o : in) {
            Map<String, Object> g = new LinkedHashMap<>(Api.map(o));
            g.put("dubs", new ArrayList<Object>(store.where("competitionDub", Map.of("competitionId",
                    c.get("competitionId"), "groupName", String.valueOf(g.get("groupName"))))));
            groups.add(g);
        }
        m.put("groups", groups);
        return Answer.pojo(m);
    }

    private Answer competitionUsers(Request r) {
        List<Object> ids = store.related("competitionJoin", r.pojo.get("competitionId"), true);
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> u : store.all("users")) {
            if (ids.stream().anyMatch(x -> Store.same(x, u.get("userId")))
                    && (r.str("userName").isEmpty() || String.valueOf(u.get("userName")).contains(r.str("userName")))) {
                users.add(u);
            }
        }
        return api.page(r, api.decorate("users", users, r));
    }

    private Answer joinCompetition(Request r) {
        Map<String, Object> c = !r.str("competitionNo").isEmpty()
                ? store.find("competition", "competitionNo", r.pojo.get("competitionNo"))
                : store.find("competition", "competitionId", r.pojo.get("competitionId"));
        if (c == null) {
            return Answer.fail("0005", "比赛不存在");
        }
        if (Api.toLong(c.get("endTime"), Long.MAX_VALUE) < System.currentTimeMillis()) {
            return Answer.fail("0004", "比赛已结束");
        }
        store.set("competitionJoin", r.userId(), c.get("competitionId"));
        return Answer.pojo(new LinkedHashMap<>(c));
    }

    private Answer leaveCompetition(Request r) {
        Object user = Store.isEmpty(r.pojo.get("userId")) ? r.userId() : r.pojo.get("userId");
        if (store.has("competitionJoin", user, r.pojo.get("competitionId"))) {
            store.toggle("competitionJoin", user, r.pojo.get("competitionId"));
        }
        return Answer.ok();
    }

    private Answer extendCompetition(Request r) {
        Map<String, Object> c = store.find("competition", "competitionId", r.pojo.get("competitionId"));
        if (c == null) {
            return Answer.fail("0005", "比赛不存在");
        }
        c.put("endTime", Math.max(Api.toLong(c.get("endTime"), 0), System.currentTimeMillis())
                + Api.toInt(r.pojo.get("days"), 0) * 86400000L);
        return Answer.ok();
    }

    /** a dub of the caller entered in a competition, a copy of the dub */
    private Answer submitCompetitionDub(Request r) {
        Map<String, Object> dub = store.find("dub", "dubId", r.pojo.get("dubId"));
        Map<String, Object> c = store.find("competition", "competitionId", r.pojo.get("competitionId"));
        if (dub == null || c == null) {
            return Answer.fail("0005", "内容不存在或已删除");
        }
        Map<String, Object> entry = new LinkedHashMap<>(dub);
        entry.putAll(api.newRecord(r));
        entry.put("score", 0);
        store.insert("competitionDub", null, entry);
        return Answer.ok();
    }

    /** a jury score on a competition dub; answers the next dub to judge */
    private Answer commentDub(Request r) {
        Map<String, Object> d = store.find("competitionDub", "dubId", r.pojo.get("dubId"));
        if (d == null) {
            return Answer.fail("0005", "作品不存在");
        }
        d.put("score", Api.toInt(r.pojo.get("score"), 0));
        Map<String, Object> next = store.find("competitionDub", "dubId", r.pojo.get("nextDubId"));
        return Answer.pojo(next == null ? new LinkedHashMap<>() : new LinkedHashMap<>(next));
    }
}
