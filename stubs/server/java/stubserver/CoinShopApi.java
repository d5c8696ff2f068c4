// The coin shop's and the payment flow's routes of the server stand-in: the page, exposure reports (which start a
// limited offer's time), coupons, the pay configuration, orders (created unpaid), the retention offer and the web
// payment page, computed from stubs/server/data/coinshop/ and the state kept here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CoinShopApi {
    /** When each limited offer (by cost key) was first seen. */
    static final Map<String, Long> offerStarts = new ConcurrentHashMap<>();
    /** The orders made, in order; each with its status. */
    public static final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    public static final AtomicInteger pageLoads = new AtomicInteger();
    private static volatile long doubleCoinsStart = System.currentTimeMillis();

    private CoinShopApi() {}

    /** Forgets the offers seen and the orders made, as a new day on the server. */
    public static void reset() {
        offerStarts.clear();
        orders.clear();
        pageLoads.set(0);
        doubleCoinsStart = System.currentTimeMillis();
    }

    public static boolean offerStarted(String costKey) {
        return offerStarts.containsKey(costKey);
    }

    static void register(StubServer s) {
        s.route("/coinshop/page", CoinShopApi::page);
        s.route("/coinshop/expose", call -> {
            JsonArray accepted = new JsonArray();
            for (JsonElement key : call.body.getAsJsonArray("keys")) {
                if (offer(key.getAsString()) != null) {
                    offerStarts.putIfAbsent(key.getAsString(), System.currentTimeMillis());
                    accepted.add(key);
                }
            }
            return accepted;
        });
        s.route("/coinshop/coupons", call -> StubServer.data("coinshop/coupons.json"));
        s.route("/pay/config", call -> {
            String xml = Files.readString(Paths.get("stubs/server/data/coinshop/payconfig.xml"));
            JsonObject config = new JsonObject();
            config.addProperty("content", Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
            return config;
        });
        s.route("/pay/order/create", call -> createOrder(call, call.param("payConfigId", ""), call.param("orderPrice", "")));
        s.route("/pay/h5", call -> createOrder(call, call.param("payconfigid", ""), call.param("money", "")));
        s.route("/pay/detainment", call -> {
            double price = Double.parseDouble(call.param("orderPrice", "0"));
            for (JsonElement rule : StubServer.data("coinshop/detainment.json").getAsJsonArray()) {
                if (price >= rule.getAsJsonObject().get("minPrice").getAsDouble()) return rule;
            }
            throw new StubServer.ApiError(404, "no offer");
        });
    }

    private static JsonObject page(StubServer.Call call) {
        pageLoads.incrementAndGet();
        JsonObject page = StubServer.data("coinshop/page.json").getAsJsonObject();
        String from = call.param("from", "");
        page.addProperty("paySource", page.get("paySource").getAsString() + (from.isEmpty() ? "" : "_" + from));
        long left = page.remove("doubleCoinsSeconds").getAsLong() * 1000 - (System.currentTimeMillis() - doubleCoinsStart);
        page.addProperty("remainingTime", Math.max(0, left / 1000));
        for (JsonElement p : page.getAsJsonArray("paymentList")) {
            JsonObject payment = p.getAsJsonObject();
            if (payment.has("thirdPaymentUrl")) {
                payment.addProperty("thirdPaymentUrl", "http://127.0.0.1:" + StubServer.PORT + payment.get("thirdPaymentUrl").getAsString());
            }
        }
        for (String list : new String[] {"itemList", "svipItems", "newBonusCards"}) {
            JsonArray shown = new JsonArray();
            for (JsonElement e : page.getAsJsonArray(list)) {
                if (withOfferTime(e.getAsJsonObject())) shown.add(e);
            }
            page.add(list, shown);
        }
        int usable = 0;
        for (JsonElement c : StubServer.data("coinshop/coupons.json").getAsJsonArray()) {
            if (!c.getAsJsonObject().has("donotUse") || !c.getAsJsonObject().get("donotUse").getAsBoolean()) usable++;
        }
        page.addProperty("hasCoupon", usable > 0);
        page.addProperty("couponNumRemark", usable > 0 ? usable + " available" : "None available");
        return page;
    }

    /** Gives a limited offer its time: all of it until first seen, then what is left; false once it has run out. */
    private static boolean withOfferTime(JsonObject item) {
        JsonElement seconds = item.remove("offerSeconds");
        if (seconds == null) return true;
        Long start = offerStarts.get(item.get("costKey").getAsString());
        item.addProperty("needExpose", start == null);
        long left = start == null ? seconds.getAsLong() : seconds.getAsLong() - (System.currentTimeMillis() - start) / 1000;
        item.addProperty("actTime", left);
        return left > 0;
    }

    private static JsonObject offer(String costKey) {
        JsonObject page = StubServer.data("coinshop/page.json").getAsJsonObject();
        for (String list : new String[] {"itemList", "svipItems", "newBonusCards"}) {
            for (JsonElement e : page.getAsJsonArray(list)) {
                JsonElement key = e.getAsJsonObject().get("costKey");
                if (key != null && key.getAsString().equals(costKey) && e.getAsJsonObject().has("offerSeconds")) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An unpaid order for a pay configuration id of the page (an item's or one of its payment SKUs'), at its price. */
    private static JsonObject createOrder(StubServer.Call call, String payConfigId, String price) {
        JsonObject page = StubServer.data("coinshop/page.json").getAsJsonObject();
        for (String list : new String[] {"itemList", "svipItems", "newBonusCards"}) {
            for (JsonElement e : page.getAsJsonArray(list)) {
                JsonObject item = e.getAsJsonObject();
                List<String> ids = new ArrayList<>(List.of(item.get("id").getAsString()));
                for (JsonElement sku : item.getAsJsonArray("correspondingSkuItemList")) ids.add(sku.getAsJsonObject().get("id").getAsString());
                if (!ids.contains(payConfigId)) continue;
                if (Double.parseDouble(price) != item.get("price").getAsDouble()) throw new StubServer.ApiError(400, "wrong price");
                JsonObject order = new JsonObject();
                order.addProperty("orderId", "CS" + (orders.size() + 1));
                order.addProperty("status", "unpaid");
                order.addProperty("payConfigId", payConfigId);
                order.addProperty("couponId", call.param("couponId", call.param("couponid", "0")));
                order.addProperty("developerPayload", call.param("developerPayload", ""));
                order.addProperty("paySource", call.param("paySource", ""));
                for (String key : new String[] {"ticketId", "rechargeTarget", "fromSource", "bookId"}) order.addProperty(key, call.param(key, ""));
                orders.add(order);
                return order;
            }
        }
        throw new StubServer.ApiError(404, "no such item");
    }
}
