// Stand-in for the Tencent IM SDK (not runnable on a JVM): groups and members as the stand-in backend keeps them.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    private static final int PAGE = 100;

    V2TIMGroupManager() {
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        JSONObject request = ImClient.json("groupID", info.getGroupID());
        try {
            if (info.getIntroduction() != null) request.put("introduction", info.getIntroduction());
            if (info.getFaceUrl() != null) request.put("faceUrl", info.getFaceUrl());
        } catch (Exception ignored) {
            // plain strings
        }
        ImClient.post("setGroupInfo", request, callback);
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        ImClient.post("groupsInfo", ImClient.json("groupIDList", groupIDList), new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                List<V2TIMGroupInfoResult> list = new ArrayList<>();
                JSONArray groups = answer.optJSONArray("groups");
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject g = groups.optJSONObject(i);
                    // Every group gets result code 0 here, whereas the SDK gives a nonzero code
                    // for a group it could not fetch.
                    list.add(new V2TIMGroupInfoResult(0, V2TIMGroupInfo.of(g.optString("groupID"), g.optString("groupName"),
                            g.optString("introduction"), g.optString("faceUrl"), g.optInt("recvOpt"))));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** All members, in pages of 100; filter is not used (all roles). */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        ImClient.post("groupMembers", ImClient.json("groupID", groupID), new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                JSONArray all = answer.optJSONArray("members");
                int size = all == null ? 0 : all.length();
                List<V2TIMGroupMemberFullInfo> page = new ArrayList<>();
                for (long i = nextSeq; i < size && i < nextSeq + PAGE; i++) {
                    JSONObject m = all.optJSONObject((int) i);
                    page.add(new V2TIMGroupMemberFullInfo(m.optString("userID"), m.optString("nickName"),
                            m.optString("nameCard"), m.optString("faceUrl")));
                }
                callback.onSuccess(new V2TIMGroupMemberInfoResult(page, nextSeq + PAGE < size ? nextSeq + PAGE : 0));
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }
}
