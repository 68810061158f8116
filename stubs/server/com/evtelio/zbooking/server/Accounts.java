// Part of the backend replacement (stubs/server): accounts, passwords and sign-in.
package com.evtelio.zbooking.server;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.server.StubServer.ApiError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class Accounts {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private final StubServer server;
    /** By lower-case e-mail. Each account: id, email, password (the credential as the app sends it), disabled, and its details. */
    final Map<String, JSONObject> byEmail = new ConcurrentHashMap<>();
    final Map<Integer, JSONObject> byId = new ConcurrentHashMap<>();

    Accounts(StubServer server) {
        this.server = server;
        for (Object seed : server.data.getJSONArray("accounts")) {
            JSONObject account = (JSONObject) seed;
            add(account.getString("email"), account.getString("password")).putAll(account);
        }
        server.route("session/login", this::login);
        server.route("zbooking/register/checkemail", this::checkEmail);
    }

    /** Creates an account with no details yet. */
    synchronized JSONObject add(String email, String password) {
        JSONObject account = new JSONObject();
        account.put("id", byId.size() + 1);
        account.put("email", email);
        account.put("username", email);
        account.put("password", password);
        account.put("phoneVerify", "0");
        account.put("isSetFavor", "0");
        byEmail.put(email.toLowerCase(), account);
        byId.put(account.getIntValue("id"), account);
        return account;
    }

    public JSONObject get(int uid) {
        return byId.get(uid);
    }

    private Object login(StubServer.Request r) throws ApiError {
        if (r.param("username").isEmpty()) {
            throw new ApiError(741, "用户名不能为空");
        }
        if (r.param("password").isEmpty()) {
            throw new ApiError(731, "密码不能为空");
        }
        JSONObject account = byEmail.get(r.param("username").toLowerCase());
        if (account == null) {
            throw new ApiError(1011, "账号不存在");
        }
        if (account.getBooleanValue("disabled")) {
            throw new ApiError(1012, "账号已停用");
        }
        if (!account.getString("password").equals(r.param("password"))) {
            throw new ApiError(1013, "用户名／密码不匹配");
        }
        String token = server.openSession(account.getIntValue("id"));
        r.header("x-auth-token", token);
        r.header("Set-Cookie", "SESSION=" + token + "; Path=/");
        return account.getString("id");
    }

    private Object checkEmail(StubServer.Request r) throws ApiError {
        String email = r.param("email");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(722, "邮箱格式不正确");
        }
        JSONObject account = byEmail.get(email.toLowerCase());
        JSONObject answer = new JSONObject();
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
        if (account != null) {
            answer.put("checkResult", account.getBooleanValue("disabled") ? 2 : 1);
        } else {
            answer.put("checkResult", server.data.getJSONArray("refusedDomains").contains(domain) ? 3 : 0);
        }
        return answer;
    }
}
