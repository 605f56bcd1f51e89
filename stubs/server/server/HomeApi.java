// Part of the API server stand-in: courses, schools, teachers, follows, browsing history, my courses and demands.
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeApi implements ApiServer.Area {
    private ApiServer s;

    @Override
    public void register(ApiServer server) {
        s = server;
        // fetchCourseList: id (category or sub-category, "0" all), area, sort (auto/last/recent), time, or name from search
        s.on("fetchCourseList", r -> {
            Map<String, Object> u = r.session().user;
            String id = r.form.getOrDefault("id", "0"), area = r.form.getOrDefault("area", ""), name = r.form.getOrDefault("name", "");
            String time = r.form.getOrDefault("time", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.<Map<String, Object>>list("courses"))
                if (("0".equals(id) || id.equals(c.get("category")) || id.equals(c.get("sub")))
                        && (area.isEmpty() || area.equals(c.get("area"))) && str(c, "name").contains(name) && inTime(c, time))
                    rows.add(row(c, u));
            String sort = r.form.getOrDefault("sort", "");
            if (sort.equals("last")) rows.sort(Comparator.comparing((Map<String, Object> c) -> str(c, "added")).reversed());
            if (sort.equals("recent")) rows.sort(Comparator.comparing((Map<String, Object> c) -> str(c, "begintime")));
            return items(rows);
        });
        s.on("fetchRecommendList", r -> {
            Map<String, Object> u = r.session().user;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.<Map<String, Object>>list("courses"))
                if (Boolean.TRUE.equals(c.get("recommend"))) rows.add(row(c, u));
            return items(rows);
        });
        s.on("schoolList", r -> filtered("schools", r));
        s.on("teacherList", r -> filtered("teachers", r));
        // teacherDetail?id=: the teacher with certs (image URLs) and attention (followed by the signed-in user)
        s.on("teacherDetail", r -> {
            Map<String, Object> u = r.session().user, t = byId("teachers", r.param("id"));
            if (t == null) throw new ApiServer.Refused(404, "老师不存在");
            Map<String, Object> d = new LinkedHashMap<>(t);
            d.put("attention", u != null && follows(u, "teachers").contains(t.get("id")));
            return d;
        });
        s.on("goodCourseList", r -> {
            Map<String, Object> u = r.session().user;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.<Map<String, Object>>list("courses"))
                if (r.param("id").equals(c.get("teacherid"))) rows.add(row(c, u));
            return items(rows);
        });
        // attention: follows or unfollows teacher id for the signed-in user; data = the new state
        s.on("attention", r -> {
            List<Object> ids = follows(r.user(), "teachers");
            if (byId("teachers", r.param("id")) == null) throw new ApiServer.Refused(404, "老师不存在");
            return ids.remove(r.param("id")) ? false : ids.add(r.param("id"));
        });
        s.on("attentionSchoolList", r -> items(rowsOf("schools", follows(r.user(), "schools"), null)));
        s.on("attentionTeacherList", r -> items(rowsOf("teachers", follows(r.user(), "teachers"), null)));
        s.on("historyList", r -> { Map<String, Object> u = r.user(); return items(rowsOf("courses", perUser("history", u), u)); });
        s.on("myCourse", r -> {
            Map<String, Object> u = r.user();
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> m : s.<Map<String, Object>>list("myCourses")) if (u.get("id").equals(m.get("user"))) ids.add(m.get("course"));
            return items(rowsOf("courses", ids, u));
        });
        // fabuDemand: checks the SMS code sent to mobile for scope publish, then stores the demand
        s.on("fabuDemand", r -> {
            Map<String, Object> d = ApiServer.map("user", r.user().get("id"));
            for (String k : new String[]{"categorys", "province", "city", "district", "address_detail", "begin_date", "age_min", "age_max", "limit_min", "limit_max", "contact", "mobile"})
                d.put(k, r.param(k));
            if (!s.checkSmsCode(r.param("mobile"), "publish", r.param("code"))) throw new ApiServer.Refused(400, "验证码错误");
            s.list("demands").add(d);
            return ApiServer.map("status", true);
        });
    }

    private static Map<String, Object> items(List<?> rows) { return ApiServer.map("items", rows); }

    /** The rows of key in the call's area (any when none is sent) whose name holds the call's name. */
    private Map<String, Object> filtered(String key, Req r) {
        r.session();
        String area = r.form.getOrDefault("area", ""), name = r.form.getOrDefault("name", "");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> x : s.<Map<String, Object>>list(key))
            if ((area.isEmpty() || area.equals(x.get("area"))) && str(x, "name").contains(name)) rows.add(x);
        return items(rows);
    }

    private static String str(Map<String, Object> m, String k) { return String.valueOf(m.get(k)); }

    private Map<String, Object> byId(String key, Object id) {
        for (Map<String, Object> m : s.<Map<String, Object>>list(key)) if (m.get("id").equals(id)) return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Object> perUser(String key, Map<String, Object> u) {
        return ((Map<String, List<Object>>) s.seed.get(key)).computeIfAbsent((String) u.get("id"), k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private List<Object> follows(Map<String, Object> u, String kind) {
        return ((Map<String, List<Object>>) s.seed.get("follows_" + kind)).computeIfAbsent((String) u.get("id"), k -> new ArrayList<>());
    }

    private List<Map<String, Object>> rowsOf(String key, List<Object> ids, Map<String, Object> u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : ids) rows.add(u == null ? byId(key, id) : row(byId(key, id), u));
        return rows;
    }

    /** A course row: begintime from its day offset, and order {ispay} when the user has bought or ordered it. */
    private Map<String, Object> row(Map<String, Object> c, Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(c), order = new LinkedHashMap<>();
        m.put("begintime", LocalDate.now().plusDays(((Number) c.get("days")).longValue()) + " " + c.get("hour"));
        for (Map<String, Object> o : s.<Map<String, Object>>list("myCourses"))
            if (u != null && u.get("id").equals(o.get("user")) && c.get("id").equals(o.get("course")))
                order.put("ispay", Boolean.TRUE.equals(o.get("ispay")));
        m.put("order", order);
        return m;
    }

    private static boolean inTime(Map<String, Object> c, String time) {
        long days = ((Number) c.get("days")).longValue();
        LocalDate day = LocalDate.now().plusDays(days);
        switch (time) {
            case "today": return days == 0;
            case "tomorrow": return days == 1;
            case "weekend": return days >= 0 && days < 7 && day.getDayOfWeek().compareTo(DayOfWeek.SATURDAY) >= 0
                    && !day.isAfter(LocalDate.now().with(DayOfWeek.SUNDAY));
            case "week": return days >= 0 && days < 7;
            case "month": return days >= 0 && days <= 30;
            default: return true;
        }
    }
}
