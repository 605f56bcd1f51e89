// Part of the API server stand-in: the find feed per area, likes and comments.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindApi implements ApiServer.Area {
    @Override
    public void register(ApiServer s) {
        // fetchFindList: data = {"items": the posts of the area (all when none is given), as the signed-in user sees them}
        s.on("fetchFindList", r -> {
            Map<String, Object> me = r.session().user;
            String area = r.form.getOrDefault("area", "");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> post : s.<Map<String, Object>>list("findPosts"))
                if (area.isEmpty() || area.equals(post.get("area"))) items.add(row(s, post, me));
            return ApiServer.map("items", items);
        });
        // like: toggles the signed-in user's like; data = the new liked state
        s.on("like", r -> {
            Object id = r.user().get("id");
            List<Object> likers = list(post(s, r.param("dynamic_id")), "likers");
            if (likers.remove(id)) return false;
            return likers.add(id);
        });
        // sendComment: data = the stored comment {"nickname", "content"}
        s.on("sendComment", r -> {
            Map<String, Object> comment = ApiServer.map("nickname", r.user().get("nickname"), "content", r.param("content"));
            list(post(s, r.param("dynamic_id")), "comments").add(comment);
            return comment;
        });
    }

    private static Map<String, Object> post(ApiServer s, String id) {
        for (Map<String, Object> post : s.<Map<String, Object>>list("findPosts")) if (id.equals(post.get("id"))) return post;
        throw new ApiServer.Refused(404, "动态不存在");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> post, String key) { return (List<Object>) post.get(key); }

    /** The row the app reads: the author's nickname and avatar, the likers' nicknames (or the post's own "likes" where the post carries one, even null) and whether me is among them. */
    private static Map<String, Object> row(ApiServer s, Map<String, Object> post, Map<String, Object> me) {
        Map<String, Object> author = user(s, post.get("user"));
        List<Object> likes = new ArrayList<>();
        for (Object id : list(post, "likers")) likes.add(user(s, id).get("nickname"));
        return ApiServer.map("id", post.get("id"), "user", ApiServer.map("nickname", author.get("nickname"), "avatar", author.get("avatar")),
                "content", post.get("content"), "thumbs", post.get("pics"), "pics", post.get("pics"), "time", post.get("time"),
                "liked", me != null && list(post, "likers").contains(me.get("id")), "likes", post.containsKey("likes") ? post.get("likes") : likes, "comments", post.get("comments"));
    }

    private static Map<String, Object> user(ApiServer s, Object id) {
        for (Map<String, Object> u : s.<Map<String, Object>>list("users")) if (u.get("id").equals(id)) return u;
        throw new ApiServer.Refused(404, "用户不存在");
    }
}
