// Stand-in for the app's server (not the real one): the app modules' routes, computed from stubs/server/data/modules/.
package stubserver;

import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The app modules' endpoints: the action popup that a device has not shown yet. */
final class ModulesApi {
    private ModulesApi() {
    }

    static void register(StubServer s) {
        // the first popup of modules/popups.json whose id is not among the device's shown ids, or null
        s.route("/modules/popup/pending", call -> {
            Set<String> shown = new HashSet<>(Arrays.asList(call.param("shownIds", "").split(",")));
            for (JsonElement popup : StubServer.data("modules/popups.json").getAsJsonArray()) {
                if (!shown.contains(popup.getAsJsonObject().get("id").getAsString())) return popup;
            }
            return null;
        });
    }
}
