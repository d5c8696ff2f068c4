// Stand-in for the app's server (not the real one): the core routes, the server's configuration and the users,
// computed from stubs/server/data/core/ and the users this run hands out.
package stubserver;

import com.google.gson.JsonObject;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The core endpoints: the server's configuration, and the user of an install (known, or a new guest). */
public final class CoreApi {
    /** The users this run has handed out, by install guid. */
    public static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private static final AtomicLong nextGuestId = new AtomicLong();

    private CoreApi() {
    }

    static void register(StubServer s) {
        s.route("/core/config", call -> StubServer.data("core/config.json"));
        s.route("/core/user", CoreApi::user);
    }

    /** The user of the install named by the "guid" parameter, each with a session of its own. */
    private static Object user(StubServer.Call call) {
        String guid = call.param("guid", "");
        if (guid.isBlank()) throw new StubServer.ApiError(400, "guid missing");
        return users.computeIfAbsent(guid, g -> {
            JsonObject data = StubServer.data("core/users.json").getAsJsonObject();
            JsonObject known = data.getAsJsonObject("users").getAsJsonObject(g);
            JsonObject user = known != null ? known.deepCopy() : data.getAsJsonObject("guest").deepCopy();
            if (known == null) {
                nextGuestId.compareAndSet(0, data.get("firstGuestId").getAsLong());
                user.addProperty("userId", nextGuestId.getAndIncrement());
            }
            user.addProperty("session", UUID.randomUUID().toString());
            return user;
        });
    }
}
