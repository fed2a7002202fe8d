/*
 * Stand-in server (see StubServer): the main screen's endpoints: the update check and the APK it
 * names, and the click reports.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MainEndpoints implements StubServer.Endpoints {

    /** The newest version the server offers (seed key "upgrade"); tests may change it. */
    public static final class Upgrade {
        public int vcode;
        public String ver;
        public List<String> des = new ArrayList<>();
        public String slo = "";
    }

    /** The newest version, made from the seed on first use. */
    public static Upgrade upgrade(State state) {
        return state.area("main.upgrade", () -> {
            Upgrade u = new Upgrade();
            JsonObject seed = state.seed.has("upgrade") ? state.seed.getAsJsonObject("upgrade") : new JsonObject();
            u.vcode = seed.has("vcode") ? seed.get("vcode").getAsInt() : 0;
            u.ver = seed.has("ver") ? seed.get("ver").getAsString() : "";
            if (seed.has("des")) {
                for (JsonElement e : seed.getAsJsonArray("des")) {
                    u.des.add(e.getAsString());
                }
            }
            u.slo = seed.has("slo") ? seed.get("slo").getAsString() : "";
            return u;
        });
    }

    /** The click reports received, each a copy of its parameters. */
    public static List<Map<String, String>> clicks(State state) {
        return state.area("main.clicks", ArrayList::new);
    }

    /** Where the server serves the newest version's package. */
    public static final String APK_PATH = "download/bsread-update.apk";

    /** The package of the newest version: a zip holding its version record. */
    static byte[] apk(Upgrade u) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            // The package is not an installable APK, unlike a real Android package, which must
            // hold at least an AndroidManifest.xml. This zip holds only version.txt, so an
            // installer given the download would reject it, even though it is served with the APK
            // content type.
            zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            zip.write(("versionCode=" + u.vcode + "\nversionName=" + u.ver + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Override
    public void register(StubServer server) {
        server.handle("upgrade.php", call -> {
            Upgrade u = upgrade(server.state());
            int vcode = call.intParam("vcode", 0);
            JsonObject data = new JsonObject();
            boolean newer = u.vcode > vcode;
            data.addProperty("up", newer ? 1 : 0);
            data.addProperty("ver_last", u.ver);
            data.addProperty("url", newer ? server.url() + "/" + APK_PATH : "");
            JsonArray des = new JsonArray();
            for (String line : u.des) {
                des.add(line);
            }
            data.add("des", des);
            data.addProperty("slo", u.slo);
            return Reply.ok(data);
        });
        server.handle(APK_PATH, call -> Reply.bytes("application/vnd.android.package-archive", apk(upgrade(server.state()))));
        server.handle("a/stc_bclick.php", call -> {
            clicks(server.state()).add(new java.util.LinkedHashMap<>(call.params));
            return Reply.ok(Reply.result("ok"));
        });
    }
}
