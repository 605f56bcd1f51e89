// Part of the API server stand-in: chat groups with their members, names and logos; a member with role 1 may rename a group.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageApi implements ApiServer.Area {
    @Override
    public void register(ApiServer s) {
        // getGroupChatList: data = {"items": the signed-in user's groups}, id and nums as numbers
        s.on("getGroupChatList", r -> {
            Object me = r.user().get("id");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> g : s.<Map<String, Object>>list("groups"))
                if (members(g).contains(me))
                    items.add(ApiServer.map("id", g.get("id"), "name", g.get("name"), "logo", g.get("logo"), "nums", members(g).size()));
            return ApiServer.map("items", items);
        });
        s.on("getGroupMemberList", r -> {
            Map<String, Object> g = group(s, r, "id");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> u : s.<Map<String, Object>>list("users"))
                if (members(g).contains(u.get("id"))) items.add(ApiServer.map("avatar", u.get("avatar"), "nickname", u.get("nickname")));
            return ApiServer.map("items", items);
        });
        s.on("modifGroupName", r -> {
            Map<String, Object> g = group(s, r, "group_id");
            if (((Number) r.user().get("role_id")).intValue() != 1) throw new ApiServer.Refused(400, "只有管理员可以修改群名称");
            g.put("name", r.param("name"));
            return null;
        });
        s.on("quitGroup", r -> { members(group(s, r, "group_id")).remove(r.user().get("id")); return null; });
    }

    @SuppressWarnings("unchecked")
    private static List<Object> members(Map<String, Object> group) {
        return (List<Object>) group.get("members");
    }

    /** The group named by the field key, which the signed-in user must belong to. */
    private static Map<String, Object> group(ApiServer s, Req r, String key) {
        for (Map<String, Object> g : s.<Map<String, Object>>list("groups"))
            if (r.param(key).equals(String.valueOf(((Number) g.get("id")).intValue()))) {
                if (!members(g).contains(r.user().get("id"))) throw new ApiServer.Refused(400, "你不在该群中");
                return g;
            }
        throw new ApiServer.Refused(400, "群组不存在");
    }
}
