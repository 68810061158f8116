// Part of the backend replacement (stubs/server): the personal centre: user details, avatar, phone check, feedback, version check.
package com.evtelio.zbooking.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.server.StubServer.ApiError;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Personal {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    /** The fields of an account the app's UserInfoModel reads (never the password). */
    private static final String[] USER_FIELDS = {"id", "username", "email", "headImg", "status", "state", "role",
            "createTime", "updateTime", "firstName", "lastName", "emailVerify", "phone", "phoneVerify", "isSetFavor"};

    private final StubServer server;
    /** Avatars by account id: the picture's bytes and its type. */
    private final Map<Integer, Object[]> avatars = new ConcurrentHashMap<>();
    /** The update package of the latest version (data.json "version"): a few random bytes made at start. */
    private final byte[] updateFile = new byte[3000];

    Personal(StubServer server) {
        this.server = server;
        new SecureRandom().nextBytes(updateFile);
        server.route("zbooking/modifyUser/userInfo", this::userInfo);
        server.route("zbooking/modifyUser/modifyUser", this::modifyUser);
        server.route("notification/sms/sendcode", this::sendSmsCode);
        server.route("zbooking/modifyUser/checkPhone", this::checkPhone);
        server.route("storage/headimg/upload", this::uploadAvatar);
        server.route("storage/headimg/show", this::showAvatar);
        server.route("zbooking/feedBack/add", this::feedback);
        server.route("zbooking/aboutUs/feedback", this::survey);
        server.route("zbooking/modifyVersion/checkVersion", this::checkVersion);
        server.route("zbooking/modifyVersion/download", this::download);
    }

    private JSONObject account(StubServer.Request r) throws ApiError {
        return server.accounts.get(r.uid());
    }

    private Object userInfo(StubServer.Request r) throws ApiError {
        JSONObject account = account(r);
        JSONObject user = new JSONObject();
        for (String field : USER_FIELDS) {
            user.put(field, account.get(field));
        }
        JSONObject answer = new JSONObject();
        answer.put("userAccount", user);
        return answer;
    }

    /** Changes the fields sent (the app leaves out empty ones); a changed phone is no longer verified. */
    private Object modifyUser(StubServer.Request r) throws ApiError {
        JSONObject account = account(r);
        String phone = r.param("phone");
        if (!phone.isEmpty() && !StubServer.MOBILE.matcher(phone).matches()) {
            throw new ApiError(702, "手机号格式不正确");
        }
        synchronized (account) {
            for (String field : new String[] {"firstName", "lastName"}) {
                if (!r.param(field).isEmpty()) {
                    account.put(field, r.param(field));
                }
            }
            if (!phone.isEmpty() && !phone.equals(account.getString("phone"))) {
                account.put("phone", phone);
                account.put("phoneVerify", "0");
            }
        }
        return new JSONObject();
    }

    private static String phone(StubServer.Request r) throws ApiError {
        String phone = r.param("receiver");
        if (phone.isEmpty()) {
            throw new ApiError(701, "手机号不能为空");
        }
        if (!StubServer.MOBILE.matcher(phone).matches()) {
            throw new ApiError(702, "手机号格式不正确");
        }
        return phone;
    }

    private Object sendSmsCode(StubServer.Request r) throws ApiError {
        r.uid();
        server.accounts.sendCode(phone(r));
        return new JSONObject();
    }

    /** A right code makes the number the account's verified phone. */
    private Object checkPhone(StubServer.Request r) throws ApiError {
        JSONObject account = account(r);
        String phone = phone(r);
        server.accounts.useCode(phone, r.param("code"));
        account.put("phone", phone);
        account.put("phoneVerify", "1");
        return new JSONObject();
    }

    /** multipart/form-data: the file part (any field name with a filename) becomes the account's avatar. */
    private Object uploadAvatar(StubServer.Request r) throws ApiError {
        JSONObject account = account(r);
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            throw new ApiError(702, "请上传图片文件");
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher file = PART_FILE.matcher(head);
            Matcher name = PART_NAME.matcher(head);
            if (name.find() && file.find() && next - 2 > headEnd + 4) {
                byte[] picture = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String lower = file.group(1).toLowerCase();
                String mime = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                        : lower.endsWith(".bmp") ? "image/bmp" : "image/jpeg";
                int uid = account.getIntValue("id");
                avatars.put(uid, new Object[] {picture, mime});
                String url = r.url("storage/headimg/show?uid=" + uid + "&v=" + System.currentTimeMillis());
                account.put("headImg", url);
                JSONObject answer = new JSONObject();
                answer.put("url", url);
                return answer;
            }
            at = next;
        }
        throw new ApiError(702, "请上传图片文件");
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The avatar at the URL the upload answered (the image loader fetches it without a session). */
    private Object showAvatar(StubServer.Request r) throws ApiError {
        Object[] avatar;
        try {
            avatar = avatars.get(Integer.parseInt(r.param("uid")));
        } catch (NumberFormatException e) {
            avatar = null;
        }
        if (avatar == null) {
            throw new ApiError(1011, "头像不存在");
        }
        r.header("Content-Type", (String) avatar[1]);
        return avatar[0];
    }

    private static JSONArray list(JSONObject account, String key) {
        synchronized (account) {
            JSONArray list = account.getJSONArray(key);
            if (list == null) {
                list = new JSONArray();
                account.put(key, list);
            }
            return list;
        }
    }

    private Object feedback(StubServer.Request r) throws ApiError {
        JSONObject account = account(r);
        if (r.param("content").trim().isEmpty()) {
            throw new ApiError(701, "反馈内容不能为空");
        }
        JSONObject feedback = new JSONObject();
        feedback.put("content", r.param("content"));
        feedback.put("terminalType", r.param("terminalType"));
        feedback.put("createTime", System.currentTimeMillis());
        list(account, "feedback").add(feedback);
        return new JSONObject();
    }

    /** The questionnaire: a JSON array of {question, answer}, kept whole. */
    private Object survey(StubServer.Request r) throws ApiError {
        JSONObject account = account(r);
        String body = r.bodyText().trim();
        JSONArray answers = body.startsWith("[") ? JSON.parseArray(body) : null;
        if (answers == null || answers.isEmpty()) {
            throw new ApiError(701, "问卷内容不能为空");
        }
        for (Object answer : answers) {
            if (!(answer instanceof JSONObject) || StubServer.empty(((JSONObject) answer).getString("question"))) {
                throw new ApiError(702, "问卷内容不正确");
            }
        }
        list(account, "surveys").add(answers);
        return new JSONObject();
    }

    /** The latest version of the package (data.json "version"); isVersion when it is newer than the caller's versionCode. */
    private Object checkVersion(StubServer.Request r) throws ApiError {
        int versionCode;
        try {
            versionCode = Integer.parseInt(r.param("versionCode"));
        } catch (NumberFormatException e) {
            throw new ApiError(702, "版本号不正确");
        }
        JSONObject latest = server.data.getJSONObject("version");
        JSONObject upgrade = new JSONObject();
        if (latest.getString("packageName").equals(r.param("packageName"))) {
            upgrade.putAll(latest);
            upgrade.put("versionCode", latest.getString("versionCode"));
            upgrade.put("size", String.valueOf(updateFile.length));
            upgrade.put("downloadUrl", r.url("zbooking/modifyVersion/download?versionCode=" + latest.getString("versionCode")));
            upgrade.put("isVersion", latest.getIntValue("versionCode") > versionCode);
        } else {
            upgrade.put("isVersion", false);
        }
        JSONObject answer = new JSONObject();
        answer.put("clientUpgrade", upgrade);
        return answer;
    }

    private Object download(StubServer.Request r) throws ApiError {
        if (!server.data.getJSONObject("version").getString("versionCode").equals(r.param("versionCode"))) {
            throw new ApiError(1001, "版本不存在");
        }
        r.header("Content-Type", "application/vnd.android.package-archive");
        return updateFile;
    }
}
