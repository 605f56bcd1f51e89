// Part of the API server stand-in: registration, SMS and third-party sign-in, phone binding, passwords, profile, logout, version.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountApi implements ApiServer.Area {
    /**
     * Set by register; every route and helper reads it.
     */
    private ApiServer s;
    /** Third-party accounts waiting for a phone; connect_id is the index + 1. */
    private final List<Map<String, Object>> pending = new ArrayList<>();
    /** The mobile each session proved for registration, and the user each session verified by SMS. */
    private final Map<ApiServer.Session, String> registering = new HashMap<>();
    private final Map<ApiServer.Session, Map<String, Object>> verified = new HashMap<>();

    @Override
    public void register(ApiServer server) {
        s = server;
        s.on("checkoutVeriCode", r -> {
            code(r.param("mobile"), r.param("scope"), r.param("code"));
            // The proven mobile is kept per session for the next registerByPhonePwd.
            registering.put(r.session(), r.param("mobile"));
            return null;
        });
        s.on("registerByPhonePwd", r -> {
            String mobile = r.param("mobile");
            // remove takes the proof before either check, so a refused attempt needs a new code.
            if (!mobile.equals(registering.remove(r.session()))) throw new ApiServer.Refused(400, "请先验证手机号");
            if (s.userByMobile(mobile) != null) throw new ApiServer.Refused(400, "该手机号已注册");
            return signIn(r, newUser(mobile, r.param("password"), null));
        });
        // register: SMS login; an unknown mobile becomes a new user
        s.on("register", r -> {
            String mobile = r.param("mobile");
            code(mobile, "login", r.param("code"));
            Map<String, Object> user = s.userByMobile(mobile);
            return signIn(r, user != null ? user : newUser(mobile, null, null));
        });
        s.on("wxLogin", r -> {
            // remove lets each seeded code work once; a reused or unknown code gives null and a
            // 401.
            String openid = (String) seed("wechatCodes").remove(r.param("code"));
            if (openid == null) throw new ApiServer.Refused(401, "微信授权失败");
            return connect(r, ApiServer.map("client", r.param("client"), "openid", openid));
        });
        s.on("qqLogin", r -> {
            String openid = r.param("openid");
            // The access token must equal the seed's token for this openid; the profile fields are
            // read from the form directly, so they may be absent.
            if (!r.param("access_token").equals(seed("qqTokens").get(openid))) throw new ApiServer.Refused(401, "QQ授权失败");
            return connect(r, ApiServer.map("client", r.param("client"), "openid", openid, "nickname", r.form.get("nickname"),
                    "avatar", r.form.get("avatar"), "gender", r.form.get("gender")));
        });
        s.on("changeBindPhone", r -> {
            String mobile = r.param("mobile"), id = r.form.get("connect_id");
            Map<String, Object> user = s.userByMobile(mobile);
            // Without connect_id, the signed-in user's phone is changed; a mobile already held by
            // that same user passes.
            if (id == null) {
                Map<String, Object> me = r.user();
                if (user != null && user != me) throw new ApiServer.Refused(400, "该手机号已被绑定");
                code(mobile, "bind", r.param("code"));
                me.put("mobile", mobile);
                return s.profile(me);
            }
            // connect_id is the pending index plus one, so "1" reads slot 0; an out-of-range or
            // already used slot is refused.
            int i = Integer.parseInt(id) - 1;
            Map<String, Object> account = i >= 0 && i < pending.size() ? pending.get(i) : null;
            if (account == null) throw new ApiServer.Refused(400, "绑定信息已失效");
            code(mobile, "bind", r.param("code"));
            // The slot is nulled, not removed, so the indexes of other waiting accounts stay
            // valid.
            pending.set(i, null);
            // An existing user with this mobile gets the account bound; otherwise a new user
            // borrows the account's profile.
            if (user == null) user = newUser(mobile, null, account);
            // Same "client/openid" key that connect looks up, so the next login of this account
            // signs straight in.
            seed("connects").put(account.get("client") + "/" + account.get("openid"), user.get("id"));
            return signIn(r, user);
        });
        s.on("forgetPassWord", r -> {
            code(r.param("mobile"), "forget", r.param("captcha"));
            Map<String, Object> user = s.userByMobile(r.param("mobile"));
            if (user == null) throw new ApiServer.Refused(400, "该手机号未注册");
            user.put("password", r.param("password"));
            return null;
        });
        s.on("getVeriCodeByAccount", r -> { s.sendSmsCode((String) r.user().get("mobile"), "account"); return null; });
        s.on("veriCodeByAccount", r -> {
            Map<String, Object> me = r.user();
            code((String) me.get("mobile"), "account", r.param("code"));
            // The proof records the user object; modifyPassWord compares by identity and consumes
            // it.
            verified.put(r.session(), me);
            return null;
        });
        s.on("modifyPassWord", r -> {
            Map<String, Object> me = r.user();
            if (verified.remove(r.session()) != me) throw new ApiServer.Refused(400, "请先验证手机号");
            me.put("password", r.param("password"));
            return null;
        });
        s.on("setUsetInfo", r -> {
            Map<String, Object> me = r.user();
            // Exactly one field per call; for example {gender: "1"} stores the integer 1.
            if (r.form.size() != 1) throw new ApiServer.Refused(400, "参数错误");
            String key = r.form.keySet().iterator().next(), value = r.form.get(key);
            switch (key) {
                case "gender": case "marriage": case "children": me.put(key, Integer.parseInt(value)); break;
                case "avatar": me.put(key, s.url(value)); break;
                case "hobby":
                    List<Object> names = new ArrayList<>();
                    // Comma-separated category ids become their names in the given order; ids with
                    // no category are dropped.
                    for (String id : value.split(","))
                        for (Map<String, Object> c : s.<Map<String, Object>>list("categories")) if (c.get("id").equals(id)) names.add(c.get("name"));
                    me.put(key, names);
                    break;
                case "nickname": case "realname": case "birthday": me.put(key, value); break;
                default: throw new ApiServer.Refused(400, "参数错误");
            }
            return s.profile(me);
        });
        // A null user clears both the session and its device's signed-in user.
        s.on("logout", r -> { s.signIn(r.session(), null); return null; });
        s.on("version", r -> { r.session(); return s.seed.get("version"); });
        s.on("rongTest", r -> { r.session(); return null; });
    }

    /**
     * Returns the seed's own map, so removals and puts change server state until the server is
     * replaced.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> seed(String key) { return (Map<String, Object>) s.seed.get(key); }

    /** Refuses a wrong, used or replaced SMS code. */
    private void code(String mobile, String scope, String code) {
        // A code that passes is used up, so each SMS code serves one call.
        if (!s.checkSmsCode(mobile, scope, code)) throw new ApiServer.Refused(400, "验证码错误或已失效");
    }

    private Map<String, Object> signIn(Req r, Map<String, Object> user) {
        s.signIn(r.session(), user);
        return s.profile(user);
    }

    /** The bound user of a third-party account, signed in; else the account waits for a phone as connect_id. */
    private Map<String, Object> connect(Req r, Map<String, Object> account) {
        // Bound ids are looked up by "client/openid" and matched against the users list.
        Object id = seed("connects").get(account.get("client") + "/" + account.get("openid"));
        for (Map<String, Object> u : s.<Map<String, Object>>list("users")) if (u.get("id").equals(id)) return signIn(r, u);
        pending.add(account);
        // The first waiting account gets connect_id 1, the next 2.
        return ApiServer.map("connect_id", pending.size());
    }

    /** A role-0 user from the seed's template; a third-party account lends its nickname, avatar and gender. */
    private Map<String, Object> newUser(String mobile, String password, Map<String, Object> account) {
        List<Map<String, Object>> users = s.list("users");
        // The template is copied so later users start from the same values.
        Map<String, Object> u = new LinkedHashMap<>(seed("newUser"));
        // The id is the user count plus one (with 3 users, "4"); the nickname ends in the mobile's
        // last four digits, "13800001234" giving "用户1234".
        u.putAll(ApiServer.map("id", String.valueOf(users.size() + 1), "mobile", mobile, "password", password,
                "nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4))));
        // Empty or missing account fields keep the template's values; gender arrives as a string
        // and is stored as an integer.
        if (account != null) for (String k : new String[]{"nickname", "avatar", "gender"})
            if (account.get(k) != null && !"".equals(account.get(k))) u.put(k, k.equals("gender") ? Integer.parseInt((String) account.get(k)) : account.get(k));
        users.add(u);
        return u;
    }
}
