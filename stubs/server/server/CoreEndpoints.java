/* Stand-in server (see StubServer): the start's endpoints — the phone's statistics upload. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class CoreEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        State state = server.state();
        // SendStatisticsService: the phone's system and app version, once per install.
        server.handle("android_channel.php", call -> {
            JsonObject upload = new JsonObject();
            for (String name : new String[]{"idfv", "os", "os_ver", "build", "version"}) {
                upload.addProperty(name, call.param(name, ""));
            }
            state.area("statistics", JsonArray::new).add(upload);
            JsonObject data = new JsonObject();
            data.addProperty("message", "ok");
            return Reply.ok(data);
        });
    }
}
