// Part of the API server stand-in: authorisation, sign-in, SMS codes, chat tokens, categories, start and home data, uploads, pictures.
package server;

import com.dalnoren.jasonnetlibs.encrypt.SHA256Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class CoreApi implements ApiServer.Area {
    private static final String APP_ID = "YOUR_APP_ID", APP_KEY = "YOUR_APP_KEY";
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    @Override
    public void register(ApiServer s) {
        s.on("oauth2", r -> {
            String signed = APP_KEY + r.param("appid") + r.param("build") + r.param("install") + r.param("os")
                    + r.param("sn") + r.param("timestamp") + r.param("nonce");
            String sign = SHA256Util.getSHA256StrJava(signed);
            if (!APP_ID.equals(r.param("appid")) || !sign.equals(r.param("sign"))) throw new ApiServer.Refused(401, "签名错误");
            if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(r.param("timestamp"))) > 300)
                throw new ApiServer.Refused(401, "请求已过期");
            return ApiServer.map("access_token", s.issueToken(r.param("sn")));
        });
        s.on("login", r -> {
            ApiServer.Session session = r.session();
            Map<String, Object> user = s.userByMobile(r.param("username"));
            if (user == null || !r.param("password").equals(user.get("password"))) throw new ApiServer.Refused(401, "手机号或密码错误");
            s.signIn(session, user);
            return s.profile(user);
        });
        s.on("autoLogin", r -> s.profile(r.user()));
        // getVeriCode: an SMS code for the mobile and scope (register, login, forget, bind, publish)
        s.on("getVeriCode", r -> { r.session(); s.sendSmsCode(r.param("mobile"), r.param("scope")); return null; });
        // getRongToken: data = {"token": the chat token of the signed-in user}
        s.on("getRongToken", r -> ApiServer.map("token", "rong-" + r.user().get("id")));
        s.on("fetchCategoryList", r -> { r.session(); return s.list("categories"); });
        s.on("getH5List", r -> { r.session(); return s.seed.get("h5"); });
        // startPic: data = {"url": picture URL}
        s.on("startPic", r -> { r.session(); return ApiServer.map("url", s.seed.get("startPic")); });
        s.on("fetchHomeBanner", r -> { r.session(); return s.seed.get("banner"); });
        s.on("fetchHomeRecommandList", r -> {
            r.session();
            String area = r.form.getOrDefault("area", "");
            List<Map<String, Object>> sections = new ArrayList<>();
            for (Map<String, Object> section : s.<Map<String, Object>>list("sections"))
                if ("".equals(section.get("area")) || area.equals(section.get("area"))) sections.add(section);
            return sections;
        });
        s.on("uploadFiles", r -> {
            r.user();
            Req.Upload file = r.files.get("imageFile");
            if (file == null) throw new ApiServer.Refused(400, "缺少文件");
            String path = "uploads/" + uploads.size() + "_" + file.name;
            uploads.put(path, file.bytes);
            return ApiServer.map("url", s.url(path), "path", path);
        });
        s.on("uploads", r -> {
            byte[] bytes = uploads.get(r.path);
            return new ApiServer.Raw(bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
        });
        // pics/<name>: a solid-colour PNG, its colour taken from the name
        s.on("pics", r -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) image.setRGB(i % 64, i / 64, r.path.hashCode() & 0xffffff);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new ApiServer.Raw(200, "image/png", out.toByteArray());
        });
    }
}
