/*
 * Stand-in server (see StubServer): the account endpoints: register, login by password, tourist
 * login, QQ/Weibo/WeChat login and binding, SMS codes, find/set/modify password, pen name, avatar
 * upload and logout. Accounts are State.users; what else a user has (pen name, bindings, the
 * tourist's device) is kept in User.extra.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Answers the account calls from the State that server.state() hands to register(), whose handlers
 * find users by name or phone (byName), by a platform's usid (byPlatform) or by State.byPhone.
 * Every successful login reply goes through login() and profile(), so it carries the wallet fields
 * from WalletEndpoints.money and one bind_ flag per platform. SMS codes are kept per phone and are
 * single use: member_sms_verify stores a random six-digit code, and takeCode removes it on a
 * match, so findpsw, tourist_phone and bind_phone each need a fresh verify first. Tourist login
 * reuses the user whose idfv matches the device and answers exus 1 once that user is no longer a
 * tourist.
 */
public final class AccountEndpoints implements StubServer.Endpoints {

    /** The platforms by the suffix of their paths. */
    private static final String[] PLATFORMS = {"qq", "wb", "wx"};

    /** The last SMS code sent to each phone. */
    public static Map<String, String> smsCodes(State state) {
        return state.area("account.sms", HashMap::new);
    }

    /** Takes the phone's last SMS code when the call's "code" is it; false when none was sent or it differs. */
    static boolean takeCode(State state, Call call, String phone) {
        String sent = smsCodes(state).get(phone);
        if (sent == null || !sent.equals(call.param("code"))) {
            return false;
        }
        smsCodes(state).remove(phone);
        return true;
    }

    /** The uploaded avatars by uid. */
    static Map<String, byte[]> avatars(State state) {
        return state.area("account.avatars", HashMap::new);
    }

    /** The user's profile as the login replies carry it (every key cc.AppConfig.fromJson reads, money state included). */
    static JsonObject profile(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("token", u.token);
        o.addProperty("nickname", u.name == null ? "" : u.name);
        o.addProperty("avatar", u.avatar == null ? "" : u.avatar);
        o.addProperty("user_type", u.tourist ? "2" : "1");
        o.addProperty("mobile", u.phone == null ? "" : u.phone);
        o.addProperty("pen_name", u.extra("pen_name", ""));
        for (Map.Entry<String, JsonElement> money : WalletEndpoints.money(u).entrySet()) {
            o.add(money.getKey(), money.getValue());
        }
        for (String platform : PLATFORMS) {
            o.addProperty("bind_" + platform, u.extra(platform, "0"));
        }
        return o;
    }

    /** Binds the platform's account usid (and its unionid) to u. */
    static void bindPlatform(State.User u, String platform, String usid, String unionid) {
        u.extra.addProperty(platform, "1");
        u.extra.addProperty(platform + "_usid", usid);
        u.extra.addProperty(platform + "_unionid", unionid);
    }

    /** The login reply: the profile, and exus "1" when the device's tourist has become a member. */
    static Reply login(State.User u, String exus) {
        JsonObject data = profile(u);
        data.addProperty("exus", exus);
        return Reply.ok(data);
    }

    static State.User byName(State state, String name) {
        for (State.User u : state.users.values()) {
            if (name.equals(u.name) || name.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user who has bound this platform id, or null. */
    static State.User byPlatform(State state, String platform, String usid) {
        for (State.User u : state.users.values()) {
            if (usid.equals(u.extra(platform + "_usid", null))) {
                return u;
            }
        }
        return null;
    }

    @Override
    public void register(StubServer server) {
        State state = server.state();

        server.handle("p/member_register.php", call -> {
            String name = call.required("username");
            String password = call.required("password");
            if (name.length() > 20) {
                return Reply.fail(1005, "用户名不能超过20个字符");
            }
            if (byName(state, name) != null) {
                return Reply.fail(1005, "该用户名已被注册");
            }
            state.newUser(null, password, name);
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_login.php", call -> {
            String name = call.required("username");
            String password = call.required("password");
            State.User u = byName(state, name);
            if (u == null || u.tourist || !password.equals(u.password)) {
                return Reply.fail(1005, "用户名或密码错误");
            }
            return login(u, "0");
        });

        server.handle("p/member_login_tourist_jud.php", call -> {
            String device = call.param("idfv", "");
            State.User found = null;
            if (!device.isEmpty()) {
                for (State.User u : state.users.values()) {
                    if (device.equals(u.extra("idfv", null))) {
                        found = u;
                    }
                }
            }
            if (found != null && !found.tourist) {
                // this device's tourist has bound a phone and become a member
                return login(found, "1");
            }
            if (found == null) {
                found = state.newUser(null, null, null);
                found.tourist = true;
                found.name = "游客" + found.uid;
                found.extra.addProperty("idfv", device);
            }
            return login(found, "0");
        });

        for (String platform : PLATFORMS) {
            server.handle("p/member_login_" + platform + ".php", call -> {
                String usid = call.required("usid");
                State.User u = byPlatform(state, platform, usid);
                if (u == null) {
                    u = state.newUser(null, null, call.param("username", platform + usid));
                    u.avatar = call.param("iconurl", "");
                    bindPlatform(u, platform, usid, call.param("unionid", ""));
                }
                return login(u, "0");
            });
            StubServer.Handler bind = call -> {
                State.User u = call.requireUser();
                if ("unbind".equals(call.param("type"))) {
                    u.extra.addProperty(platform, "0");
                    u.extra.remove(platform + "_usid");
                    u.extra.remove(platform + "_unionid");
                    return Reply.ok(Reply.result("ok"));
                }
                String usid = call.required("usid");
                State.User other = byPlatform(state, platform, usid);
                if (other != null && other != u) {
                    return Reply.fail(1005, "该账号已绑定其他用户");
                }
                bindPlatform(u, platform, usid, call.param("unionid", ""));
                return Reply.ok(Reply.result("ok"));
            };
            server.handle("p/member_bind_" + platform + ".php", bind);
            server.handle("p/tourist_bind_" + platform + ".php", bind);
        }

        server.handle("p/member_sms_verify.php", call -> {
            String phone = call.required("phone");
            State.User holder = state.byPhone(phone);
            if ("bind".equals(call.param("type"))) {
                if (holder != null) {
                    return Reply.fail(1005, "该手机号已绑定其他账号");
                }
            } else if (holder == null) {
                return Reply.fail(1005, "该手机号未注册");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            smsCodes(state).put(phone, code);
            // the code goes to the phone by SMS only, never in the reply
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_findpsw.php", call -> {
            String phone = call.required("phone");
            String pass = call.required("pass");
            State.User u = state.byPhone(phone);
            if (u == null || !takeCode(state, call, phone)) {
                return Reply.fail(1005, "验证码错误");
            }
            u.password = pass;
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_tourist_phone.php", call -> {
            State.User u = call.requireUser();
            String phone = call.required("phone");
            String pass = call.required("pass");
            if (state.byPhone(phone) != null) {
                return Reply.fail(1005, "该手机号已绑定其他账号");
            }
            if (!takeCode(state, call, phone)) {
                return Reply.fail(1005, "验证码错误");
            }
            u.phone = phone;
            u.password = pass;
            u.tourist = false;
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_bind_phone.php", call -> {
            State.User u = call.requireUser();
            String phone = call.required("phone");
            State.User holder = state.byPhone(phone);
            if (holder != null && holder != u) {
                return Reply.fail(1005, "该手机号已绑定其他账号");
            }
            if (!takeCode(state, call, phone)) {
                return Reply.fail(1005, "验证码错误");
            }
            u.phone = phone;
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_login_out.php", call -> {
            State.User u = call.requireUser();
            // the old token stops working
            u.token = UUID.randomUUID().toString().replace("-", "");
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_password.php", call -> {
            State.User u = call.requireUser();
            String old = call.required("opassword");
            String password = call.required("password");
            if (!old.equals(u.password)) {
                return Reply.fail(1005, "原密码错误");
            }
            u.password = password;
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_penname.php", call -> {
            State.User u = call.requireUser();
            u.extra.addProperty("pen_name", call.required("contact"));
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_avatar.php", call -> {
            State.User u = call.requireUser();
            byte[] picture;
            try {
                picture = Base64.getMimeDecoder().decode(call.required("file"));
            } catch (IllegalArgumentException e) {
                return Reply.fail(1005, "图片格式错误");
            }
            Map<String, byte[]> stored = avatars(state);
            stored.put(u.uid, picture);
            u.avatar = server.url() + "/p/member_avatar_file.php?uid=" + u.uid + "&v=" + System.nanoTime();
            JsonObject info = new JsonObject();
            info.addProperty("id", u.uid);
            info.addProperty("pic", u.avatar);
            return Reply.ok(info);
        });

        server.handle("p/member_avatar_file.php", call -> {
            byte[] picture = avatars(state).get(call.param("uid", ""));
            return picture == null ? Reply.raw(404, "text/plain", "no avatar") : Reply.bytes("image/png", picture);
        });
    }
}
