// Part of the backend replacement (stubs/server): accounts, passwords and sign-in.
package com.evtelio.zbooking.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.server.StubServer.ApiError;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class Accounts {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** A new code for the same receiver only after this wait; a code lives this long; a checked reset address this long. */
    static final long CODE_WAIT = 60 * 1000L, CODE_LIFE = 30 * 60 * 1000L, RESET_LIFE = 30 * 60 * 1000L;

    private final StubServer server;
    /** By lower-case e-mail. Each account: id, email, password (the credential as the app sends it), disabled, and its details. */
    final Map<String, JSONObject> byEmail = new ConcurrentHashMap<>();
    final Map<Integer, JSONObject> byId = new ConcurrentHashMap<>();
    /** E-mail and SMS codes by receiver: code, sent (time), used. */
    private final Map<String, JSONObject> codes = new ConcurrentHashMap<>();
    /** Addresses whose code zbooking/modifyPwd/checkCode accepted, with the time: they may set a new password. */
    private final Map<String, Long> resets = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(StubServer server) {
        this.server = server;
        for (Object seed : server.data.getJSONArray("accounts")) {
            JSONObject account = (JSONObject) seed;
            add(account.getString("email"), account.getString("password")).putAll(account);
        }
        server.route("session/login", this::login);
        server.route("zbooking/register/checkemail", this::checkEmail);
        server.route("notification/email/sendcode", this::sendEmailCode);
        server.route("zbooking/register/create", this::register);
        server.route("zbooking/modifyPwd/checkCode", this::checkResetCode);
        server.route("zbooking/modifyPwd/forgetPwd", this::resetPassword);
        server.route("zbooking/system/info", this::loginState);
        server.route("info/pushbind", this::pushBind);
    }

    /** Makes a new random 6-digit code for the receiver (an e-mail address or a phone), keeps it and writes it to the log. */
    synchronized void sendCode(String receiver) throws ApiError {
        JSONObject last = codes.get(receiver);
        if (last != null && System.currentTimeMillis() - last.getLongValue("sent") < CODE_WAIT) {
            throw new ApiError(1106, "验证码发送过于频繁，请60秒后再试");
        }
        JSONObject code = new JSONObject();
        code.put("code", String.format("%06d", random.nextInt(1000000)));
        code.put("sent", System.currentTimeMillis());
        codes.put(receiver, code);
        StubServer.LOG.info("code for " + receiver + ": " + code.getString("code"));
    }

    /** Checks the receiver's last code and marks it used. */
    synchronized void useCode(String receiver, String given) throws ApiError {
        JSONObject code = codes.get(receiver);
        if (given.isEmpty()) {
            throw new ApiError(1102, "验证码不能为空");
        }
        if (code == null || !code.getString("code").equals(given)) {
            throw new ApiError(1104, "验证码错误");
        }
        if (code.getBooleanValue("used")) {
            throw new ApiError(1103, "验证码已经被使用");
        }
        if (System.currentTimeMillis() - code.getLongValue("sent") > CODE_LIFE) {
            throw new ApiError(1105, "验证码过期");
        }
        code.put("used", true);
    }

    /** The last code sent to the receiver (what its owner reads in the mail or the SMS; here, the log), or null. */
    public String lastCode(String receiver) {
        JSONObject code = codes.get(receiver);
        return code == null ? null : code.getString("code");
    }

    private static String email(StubServer.Request r, String name) throws ApiError {
        String email = r.param(name);
        if (email.isEmpty()) {
            throw new ApiError(721, "邮箱不能为空");
        }
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(722, "邮箱格式不正确");
        }
        return email;
    }

    private Object sendEmailCode(StubServer.Request r) throws ApiError {
        sendCode(email(r, "receiver").toLowerCase());
        return new JSONObject();
    }

    private Object register(StubServer.Request r) throws ApiError {
        String email = email(r, "email");
        if (byEmail.containsKey(email.toLowerCase())) {
            throw new ApiError(723, "该邮箱已注册");
        }
        if (r.param("password").isEmpty()) {
            throw new ApiError(731, "密码不能为空");
        }
        useCode(email.toLowerCase(), r.param("code"));
        JSONObject account = add(email, r.param("password"));
        JSONObject answer = new JSONObject();
        answer.put("uid", account.getString("id"));
        answer.put("email", email);
        return answer;
    }

    private Object checkResetCode(StubServer.Request r) throws ApiError {
        String email = email(r, "email").toLowerCase();
        if (!byEmail.containsKey(email)) {
            throw new ApiError(1011, "账号不存在");
        }
        useCode(email, r.param("code"));
        resets.put(email, System.currentTimeMillis());
        return new JSONObject();
    }

    private Object resetPassword(StubServer.Request r) throws ApiError {
        String email = email(r, "email").toLowerCase();
        if (r.param("password").isEmpty()) {
            throw new ApiError(731, "密码不能为空");
        }
        Long checked = resets.get(email);
        if (checked == null) {
            throw new ApiError(1104, "验证码错误");
        }
        if (System.currentTimeMillis() - checked > RESET_LIFE) {
            throw new ApiError(1105, "验证码过期");
        }
        resets.remove(email);
        byEmail.get(email).put("password", r.param("password"));
        return new JSONObject();
    }

    /** Stage 1 while the account lacks a name or a phone (the details asked for after sign-up), else 0. */
    private Object loginState(StubServer.Request r) throws ApiError {
        JSONObject account = get(r.uid());
        boolean noName = StubServer.empty(account.getString("firstName")) && StubServer.empty(account.getString("lastName"));
        JSONObject answer = new JSONObject();
        answer.put("uid", account.getString("id"));
        answer.put("registerStage", noName || StubServer.empty(account.getString("phone")) ? 1 : 0);
        answer.put("registerStageMsg", "请完善个人信息");
        return answer;
    }

    /** Keeps the device's push binding with the account, one per push channel. */
    private Object pushBind(StubServer.Request r) throws ApiError {
        JSONObject account = get(r.uid());
        JSONObject binding = r.bodyText().trim().startsWith("{") ? JSON.parseObject(r.bodyText()) : null;
        if (binding == null) {
            throw new ApiError(701, "参数不能为空");
        }
        JSONArray bindings = account.getJSONArray("pushBindings");
        if (bindings == null) {
            bindings = new JSONArray();
            account.put("pushBindings", bindings);
        }
        synchronized (bindings) {
            bindings.removeIf(b -> java.util.Objects.equals(((JSONObject) b).getString("baiduChannelId"), binding.getString("baiduChannelId")));
            bindings.add(binding);
        }
        return new JSONObject();
    }

    /** Creates an account with no details yet (registration; the seed; a test's own account). */
    public synchronized JSONObject add(String email, String password) {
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

    /** The account of the e-mail address, or null. */
    public JSONObject find(String email) {
        return byEmail.get(email.toLowerCase());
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
