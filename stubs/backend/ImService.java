// Stand-in backend (plain JDK): the IM service that Tencent's servers run for the real SDK - one-to-one and group
// messages, conversations with unread counts, mentions, drafts and pins, receive options - answering the IM
// stand-in of stubs/java (com.tencent.imsdk.v2). Users and groups are the app's own records (ImRoutes).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every message and each user's conversation state in memory behind one lock, so all of it
 * is lost when the process stops, unlike the hosted service, which stores messages on its servers;
 * one counter numbers every change across all conversations, and the "sync" op returns what is
 * newer than the number a client last saw.
 */
public final class ImService {
    /** What the IM service reads from (and writes to) the app's own records. */
    public interface Directory {
        /** {nickName, faceUrl} of a user, or null when there is no such user. */
        String[] user(String userId);

        /** {groupName, faceUrl, introduction} of a group, or null when there is no such group. */
        String[] group(String groupId);

        /** member id -> name card, in join order; empty when there is no such group */
        Map<String, String> members(String groupId);

        /** true while the member may not speak in the group */
        boolean muted(String groupId, String userId);

        /** changes the introduction and/or face of a group; a null value is left as it is */
        void updateGroup(String groupId, String introduction, String faceUrl);
    }

    private static final class Msg {
        String msgID, sender, receiver, groupID, text, data, cloudCustomData;
        long seq, time;
        int elemType;
        boolean revoked;
        final List<String> atUserList = new ArrayList<>();
        final Set<String> deletedFor = new HashSet<>();

        String conversationOf(String user) {
            if (!groupID.isEmpty()) {
                return "group_" + groupID;
            }
            return "c2c_" + (sender.equals(user) ? receiver : sender);
        }
    }

    /** one user's state of one conversation */
    private static final class Conv {
        long readSeq, clearedSeq, draftTimestamp;
        String draftText = "";
        boolean pinned;
        int recvOpt;
    }

    private final Directory directory;
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, Conv> convs = new HashMap<>();
    private long seq;

    public ImService(Directory directory) {
        this.directory = directory;
    }

    /** one request of the IM stand-in: {"op": ..., "userID": the login user, ...}; answers {"code": 0, ...} */
    public synchronized Map<String, Object> handle(Map<String, Object> req) {
        String op = str(req, "op");
        String user = str(req, "userID");
        if (directory.user(user) == null) {
            return error(6206, "not logged in");
        }
        switch (op) {
            case "login":
                return ok("seq", seq);
            case "send":
                return send(user, req);
            case "sync":
                return sync(user, Api.toLong(req.get("since"), 0));
            case "history":
                return history(user, req);
            case "conversations":
                return conversations(user);
            case "conversation":
                return ok("conversation", conversation(user, str(req, "conversationID")));
            case "read":
                conv(user, str(req, "conversationID")).readSeq = seq;
                return ok();
            case "draft": {
                Conv c = conv(user, str(req, "conversationID"));
                c.draftText = str(req, "draftText");
                c.draftTimestamp = c.draftText.isEmpty() ? 0 : System.currentTimeMillis();
                return ok();
            }
            case "pin":
                conv(user, str(req, "conversationID")).pinned = Boolean.TRUE.equals(req.get("pinned"));
                return ok();
            case "deleteConversation": {
                Conv c = conv(user, str(req, "conversationID"));
                c.clearedSeq = seq;
                c.readSeq = seq;
                c.draftText = "";
                return ok();
            }
            case "deleteMessages":
                for (Object id : Api.list(req.get("msgIDList"))) {
                    Msg m = find(String.valueOf(id));
                    if (m != null) {
                        m.deletedFor.add(user);
                    }
                }
                return ok();
            case "revoke": {
                Msg m = find(str(req, "msgID"));
                // Any of the sender's own messages can be revoked here, however old it is, while
                // the hosted service allows a revoke only within a time limit after sending.
                if (m == null || !m.sender.equals(user)) {
                    return error(20016, "cannot revoke");
                }
                m.revoked = true;
                m.seq = ++seq;
                return ok();
            }
            case "setRecvOpt":
                for (Object id : Api.list(req.get("conversationIDList"))) {
                    conv(user, String.valueOf(id)).recvOpt = Api.toInt(req.get("opt"), 0);
                }
                return ok();
            case "getRecvOpt": {
                List<Object> opts = new ArrayList<>();
                for (Object id : Api.list(req.get("conversationIDList"))) {
                    opts.add(conv(user, String.valueOf(id)).recvOpt);
                }
                return ok("opts", opts);
            }
            case "users": {
                List<Object> users = new ArrayList<>();
                for (Object id : Api.list(req.get("userIDList"))) {
                    String[] u = directory.user(String.valueOf(id));
                    if (u != null) {
                        users.add(obj("userID", String.valueOf(id), "nickName", u[0], "faceUrl", u[1]));
                    }
                }
                return ok("users", users);
            }
            case "groupsInfo": {
                List<Object> groups = new ArrayList<>();
                for (Object id : Api.list(req.get("groupIDList"))) {
                    String[] g = directory.group(String.valueOf(id));
                    if (g != null) {
                        Map<String, Object> o = obj("groupID", String.valueOf(id), "groupName", g[0], "faceUrl", g[1],
                                "introduction", g[2]);
                        o.put("recvOpt", conv(user, "group_" + id).recvOpt);
                        groups.add(o);
                    }
                }
                return ok("groups", groups);
            }
            case "setGroupInfo": {
                String groupID = str(req, "groupID");
                if (!directory.members(groupID).containsKey(user)) {
                    return error(10007, "not a member");
                }
                directory.updateGroup(groupID, req.containsKey("introduction") ? str(req, "introduction") : null,
                        req.containsKey("faceUrl") ? str(req, "faceUrl") : null);
                return ok();
            }
            case "groupMembers": {
                List<Object> members = new ArrayList<>();
                for (Map.Entry<String, String> e : directory.members(str(req, "groupID")).entrySet()) {
                    String[] u = directory.user(e.getKey());
                    members.add(obj("userID", e.getKey(), "nickName", u == null ? "" : u[0], "nameCard", e.getValue(),
                            "faceUrl", u == null ? "" : u[1]));
                }
                return ok("members", members);
            }
            default:
                return error(6017, "unknown op " + op);
        }
    }

    /** a custom message from the server side (a notice or card): to receiver, or to the group when groupID is set */
    public synchronized void post(String sender, String receiver, String groupID, String payload) {
        Msg m = new Msg();
        m.sender = sender;
        m.receiver = receiver == null ? "" : receiver;
        m.groupID = groupID == null ? "" : groupID;
        m.elemType = 2;
        m.text = "";
        m.data = payload;
        m.cloudCustomData = "";
        store(m);
    }

    private Map<String, Object> send(String user, Map<String, Object> req) {
        Msg m = new Msg();
        m.sender = user;
        m.receiver = str(req, "receiver");
        m.groupID = str(req, "groupID");
        m.elemType = Api.toInt(req.get("elemType"), 1);
        m.text = str(req, "text");
        m.data = str(req, "data");
        m.cloudCustomData = str(req, "cloudCustomData");
        for (Object at : Api.list(req.get("atUserList"))) {
            m.atUserList.add(String.valueOf(at));
        }
        if (!m.groupID.isEmpty()) {
            if (!directory.members(m.groupID).containsKey(user)) {
                return error(10007, "您已不在该群组中");
            }
            if (directory.muted(m.groupID, user)) {
                return error(10017, "您已被禁言");
            }
        } else if (directory.user(m.receiver) == null) {
            return error(20003, "没有这个用户");
        }
        store(m);
        Conv c = conv(user, m.conversationOf(user));
        c.draftText = "";
        c.readSeq = seq;
        return ok("message", json(m));
    }

    private void store(Msg m) {
        m.seq = ++seq;
        m.msgID = "msg" + m.seq;
        m.time = System.currentTimeMillis() / 1000;
        messages.add(m);
    }

    /** what the user has not seen since the change number since: others' new messages, and revokes */
    private Map<String, Object> sync(String user, long since) {
        List<Object> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.seq > since && visible(m, user) && (!m.sender.equals(user) || m.revoked)) {
                list.add(json(m));
            }
        }
        Map<String, Object> answer = ok("messages", list);
        answer.put("seq", seq);
        return answer;
    }

    private Map<String, Object> history(String user, Map<String, Object> req) {
        String convID = str(req, "groupID").isEmpty() ? "c2c_" + str(req, "peer") : "group_" + str(req, "groupID");
        List<Msg> list = messagesOf(user, convID);
        int count = Api.toInt(req.get("count"), list.size());
        List<Object> out = new ArrayList<>();
        for (Msg m : list.subList(Math.max(0, list.size() - count), list.size())) {
            out.add(json(m));
        }
        return ok("messages", out);
    }

    /** the user's conversations: pinned first, then the latest message (or draft) first */
    private Map<String, Object> conversations(String user) {
        Set<String> ids = new HashSet<>();
        for (Msg m : messages) {
            if (visible(m, user)) {
                ids.add(m.conversationOf(user));
            }
        }
        for (Map.Entry<String, Conv> e : convs.entrySet()) {
            if (e.getKey().startsWith(user + "|") && !e.getValue().draftText.isEmpty()) {
                ids.add(e.getKey().substring(user.length() + 1));
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            if (!messagesOf(user, id).isEmpty() || !conv(user, id).draftText.isEmpty()) {
                list.add(conversation(user, id));
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> o) -> !Boolean.TRUE.equals(o.get("pinned")))
                .thenComparing(o -> -Api.toLong(o.get("orderKey"), 0)));
        return ok("conversations", new ArrayList<Object>(list));
    }

    private Map<String, Object> conversation(String user, String convID) {
        Conv c = conv(user, convID);
        boolean group = convID.startsWith("group_");
        String id = convID.substring(group ? 6 : 4);
        String[] names = group ? directory.group(id) : directory.user(id);
        List<Msg> list = messagesOf(user, convID);
        Msg last = list.isEmpty() ? null : list.get(list.size() - 1);
        int unread = 0;
        List<Object> at = new ArrayList<>();
        for (Msg m : list) {
            if (m.seq > c.readSeq && !m.sender.equals(user) && !m.revoked) {
                unread++;
                if (m.atUserList.contains(user)) {
                    at.add(m.seq);
                }
            }
        }
        Map<String, Object> o = obj("conversationID", convID, "peer", group ? "" : id, "groupID", group ? id : "",
                "showName", names == null ? id : names[0], "faceUrl", names == null ? "" : names[1], "draftText", c.draftText);
        o.put("type", group ? 2 : 1);
        o.put("unreadCount", c.recvOpt == 1 ? 0 : unread);
        o.put("pinned", c.pinned);
        o.put("recvOpt", c.recvOpt);
        o.put("draftTimestamp", c.draftTimestamp / 1000);
        o.put("orderKey", Math.max(last == null ? 0 : last.time, c.draftTimestamp / 1000));
        if (last != null) {
            o.put("lastMessage", json(last));
        }
        o.put("atSeqList", at);
        return o;
    }

    /** the messages of a conversation that the user still sees, oldest first */
    private List<Msg> messagesOf(String user, String convID) {
        Conv c = conv(user, convID);
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.seq > c.clearedSeq && visible(m, user) && m.conversationOf(user).equals(convID)) {
                list.add(m);
            }
        }
        return list;
    }

    private boolean visible(Msg m, String user) {
        if (m.deletedFor.contains(user)) {
            return false;
        }
        if (!m.groupID.isEmpty()) {
            return directory.members(m.groupID).containsKey(user);
        }
        return m.sender.equals(user) || m.receiver.equals(user);
    }

    private Map<String, Object> json(Msg m) {
        String[] u = directory.user(m.sender);
        String nameCard = m.groupID.isEmpty() ? "" : directory.members(m.groupID).get(m.sender);
        Map<String, Object> o = obj("msgID", m.msgID, "sender", m.sender, "receiver", m.receiver, "groupID", m.groupID,
                "nickName", u == null ? m.sender : u[0], "faceUrl", u == null ? "" : u[1],
                "nameCard", nameCard == null ? "" : nameCard, "text", m.text, "data", m.data,
                "cloudCustomData", m.cloudCustomData);
        o.put("seq", m.seq);
        o.put("time", m.time);
        o.put("elemType", m.elemType);
        o.put("revoked", m.revoked);
        o.put("atUserList", new ArrayList<Object>(m.atUserList));
        return o;
    }

    private Msg find(String msgID) {
        for (Msg m : messages) {
            if (m.msgID.equals(msgID)) {
                return m;
            }
        }
        return null;
    }

    private Conv conv(String user, String convID) {
        return convs.computeIfAbsent(user + "|" + convID, k -> new Conv());
    }

    private static String str(Map<String, Object> o, String key) {
        Object v = o.get(key);
        return v == null ? "" : v.toString();
    }

    private static Map<String, Object> obj(String... keyValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("code", 0);
        return o;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> o = ok();
        o.put(key, value);
        return o;
    }

    private static Map<String, Object> error(int code, String desc) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("code", code);
        o.put("desc", desc);
        return o;
    }
}
