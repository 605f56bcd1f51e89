// Part of the API server stand-in: the web pages' course orders (getOrderInfo); payment never happens here, so every order stays unpaid.
package server;

import com.dalnoren.jasonnetlibs.encrypt.SHA256Util;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class WebApi implements ApiServer.Area {
    @Override
    public void register(ApiServer s) {
        // getOrderInfo: paymode (wechat|alipay), course_id → a new unpaid order of the signed-in user;
        // data = {"alipay": order string} or {"wechat": {appid, partnerid, prepayid, package, noncestr, timestamp, sign}}
        s.on("getOrderInfo", r -> {
            Map<String, Object> user = r.user(), course = null;
            String way = r.param("paymode"), id = r.param("course_id");
            for (Map<String, Object> c : s.<Map<String, Object>>list("courses")) if (id.equals(c.get("id"))) course = c;
            if (course == null) throw new ApiServer.Refused(404, "课程不存在");
            if (!way.equals("wechat") && !way.equals("alipay")) throw new ApiServer.Refused(400, "不支持的支付方式");
            List<Map<String, Object>> orders = s.list("orders");
            String no = System.currentTimeMillis() + String.format("%04d", orders.size() + 1), now = "" + System.currentTimeMillis() / 1000;
            Map<String, Object> order = ApiServer.map("order_no", no, "course_id", id, "user_id", user.get("id"), "paymode", way,
                    "amount", course.get("price"), "paid", false);
            orders.add(order);
            Map<String, Object> fields = new TreeMap<>();
            if (way.equals("alipay")) {
                fields.putAll(ApiServer.map("app_id", s.seed.get("alipayAppId"), "method", "alipay.trade.app.pay", "charset", "utf-8",
                        "sign_type", "RSA2", "timestamp", now, "version", "1.0", "biz_content", new Gson().toJson(ApiServer.map(
                                "out_trade_no", no, "total_amount", course.get("price"), "subject", course.get("name")))));
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, Object> f : fields.entrySet())
                    text.append(f.getKey()).append('=').append(URLEncoder.encode("" + f.getValue(), StandardCharsets.UTF_8)).append('&');
                return ApiServer.map("alipay", text.append("sign=").append(sign(s, fields)).toString());
            }
            order.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
            fields.putAll(ApiServer.map("appid", s.seed.get("wxAppId"), "partnerid", s.seed.get("wxPartnerId"), "prepayid",
                    order.get("prepayid"), "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().substring(0, 16), "timestamp", now));
            fields.put("sign", sign(s, fields));
            return ApiServer.map("wechat", fields);
        });
    }

    /** The merchant's signature of the sorted fields: SHA-256 of k=v&...&key=payKey. */
    private static String sign(ApiServer s, Map<String, Object> sorted) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> f : sorted.entrySet()) text.append(f.getKey()).append('=').append(f.getValue()).append('&');
        return SHA256Util.getSHA256StrJava(text + "key=" + s.seed.get("payKey"));
    }
}
