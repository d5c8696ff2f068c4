// Stand-in for the app's server (not the real one): the bookstore's routes, computed from stubs/server/data/bookstore/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The bookstore: the index page (each section the first books of its pool), a section's change batch (the next books
 * of its pool, those shown on the page skipped), the channel list, a channel's page and the book lists.
 */
final class BookstoreApi {
    private BookstoreApi() {
    }

    static void register(StubServer s) {
        s.route("/bookstore/index", call -> {
            JsonArray sections = new JsonArray();
            for (JsonElement e : StubServer.data("bookstore/index.json").getAsJsonArray()) {
                JsonObject def = e.getAsJsonObject();
                JsonObject section = copy(def, "type", "title", "moreText", "moreLink", "serial");
                section.addProperty("sectionId", def.get("id").getAsInt());
                section.addProperty("cdTrackPosition", track(def.get("id").getAsString(), null));
                section.add("bookList", books(ids(def.getAsJsonArray("pool")).subList(0, size(def)), def.get("id").getAsString(), false));
                sections.add(section);
            }
            return Map.of("sectionList", sections);
        });
        s.route("/bookstore/index/change", call -> {
            JsonObject def = find(StubServer.data("bookstore/index.json"), "id", call.param("sectionId", ""));
            Set<String> shown = new HashSet<>(Arrays.asList(call.param("shown", "").split(",")));
            List<String> next = new ArrayList<>();
            List<String> pool = ids(def.getAsJsonArray("pool"));
            for (String id : pool) if (!shown.contains(id)) next.add(id);
            for (String id : pool) if (shown.contains(id)) next.add(id); // a pool run dry starts over
            return books(next.subList(0, Math.min(size(def), next.size())), def.get("id").getAsString(), false);
        });
        s.route("/bookstore/channels", call -> {
            JsonArray channels = new JsonArray();
            for (JsonElement e : StubServer.data("bookstore/channels.json").getAsJsonArray()) {
                channels.add(copy(e.getAsJsonObject(), "cid", "name"));
            }
            return channels;
        });
        s.route("/bookstore/channel", call -> {
            JsonObject channel = find(StubServer.data("bookstore/channels.json"), "cid", call.param("cid", ""));
            JsonArray sections = new JsonArray();
            int i = 0;
            for (JsonElement e : channel.getAsJsonArray("sections")) {
                JsonObject def = e.getAsJsonObject();
                JsonObject section = copy(def, "type", "title", "moreText", "moreLink");
                String sectionTrack = channel.get("cid").getAsString() + "-" + i++;
                section.addProperty("cdTrackPosition", track(sectionTrack, null));
                section.add("bookList", books(ids(def.getAsJsonArray("books")), sectionTrack, true));
                sections.add(section);
            }
            return Map.of("sectionList", sections);
        });
        s.route("/bookstore/booklist", call -> {
            JsonObject list = find(StubServer.data("bookstore/booklists.json"), "id", call.param("id", ""));
            JsonObject page = copy(list, "title");
            page.add("bookList", books(ids(list.getAsJsonArray("books")), "list-" + list.get("id").getAsString(), true));
            return page;
        });
    }

    private static int size(JsonObject section) {
        return Math.min(section.get("size").getAsInt(), section.getAsJsonArray("pool").size());
    }

    /** The books of ids as a section shows them: on the index only the name and cover, else all that a channel shows. */
    private static JsonArray books(List<String> ids, String sectionTrack, boolean full) {
        JsonArray books = new JsonArray();
        for (String id : ids) {
            JsonObject book = book(id);
            JsonObject b = new JsonObject();
            b.addProperty("bookId", id);
            b.add("bookName", book.get("name"));
            b.add("coverUrl", book.get("coverUrl"));
            b.addProperty("cdTrackPosition", track(sectionTrack, id));
            if (full) {
                b.add("introduction", book.get("intro"));
                b.add("tagList", book.get("tags"));
                int reads = book.get("readNum").getAsInt();
                b.addProperty("readNumStr", (reads >= 1000 ? String.format(Locale.ROOT, "%.1fK", reads / 1000.0) : String.valueOf(reads)) + " reading");
            }
            books.add(b);
        }
        return books;
    }

    private static JsonObject book(String id) {
        return find(StubServer.data("bookstore/books.json"), "id", id);
    }

    /** The tracking blob the app reports back with a click or an exposure. */
    private static String track(String section, String bookId) {
        JsonObject t = new JsonObject();
        t.addProperty("section", section);
        if (bookId != null) t.addProperty("bookId", bookId);
        return t.toString();
    }

    private static JsonObject find(JsonElement array, String key, String value) {
        for (JsonElement e : array.getAsJsonArray()) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new StubServer.ApiError(404, "no " + key + " " + value);
    }

    private static List<String> ids(JsonArray array) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array) ids.add(e.getAsString());
        return ids;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
        return to;
    }
}
