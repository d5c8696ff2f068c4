// The points center's part of the server stand-in: achievements, donation rankings, a friend's home page, thumb-ups,
// collecting energy balls and taking walks, computed from stubs/server/data/points/ and the state the calls change.
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class PointsApi {
    static final int RANK_PAGE_SIZE = 5;
    static final int EVENT_PAGE_SIZE = 5;

    static final class Ball { long id; int energy; int status; int vipType; }
    record Event(String content, String time) {}
    static final class PointsUser {
        long userId; String nickname; String headUrl; long totalEnergy; int takeAWalkLeftTimes; boolean resists;
        Map<String, Integer> donations; int thisWeek; int lastWeek; List<Long> medals; List<Long> thumbUpBy;
        List<Ball> balls; List<Event> events; int walks;
    }
    record Item(long id, String name, String coverUrl, String iconUrl, String desc) {}

    record User(long userId, long totalEnergy, int takeAWalkLeftTimes) {}
    record Book(long id, String name, String coverUrl, int userDonateCount) {}
    record Medal(long id, String name, String iconUrl, String desc, boolean obtained) {}
    record RankItem(long userId, String rankNum, String userIcon, String headFrameUrl, String nickname,
                    String donateCount, String energy) {}
    record Friend(long userId, String nickname, String headUrl, int donateNum, String thumbUpNum, boolean hasThumbUp) {}
    record CollectResult(int position, int energy, Ball newEnergyBall, boolean beResisted, User user) {}

    private static final Map<Long, PointsUser> users = new LinkedHashMap<>();
    private static List<Item> books;
    private static List<Item> medals;

    static void register(StubServer s) {
        List<PointsUser> list = StubServer.GSON.fromJson(StubServer.data("points/users.json"),
                new TypeToken<List<PointsUser>>() {}.getType());
        list.forEach(u -> users.put(u.userId, u));
        books = StubServer.GSON.fromJson(StubServer.data("points/books.json"), new TypeToken<List<Item>>() {}.getType());
        medals = StubServer.GSON.fromJson(StubServer.data("points/medals.json"), new TypeToken<List<Item>>() {}.getType());
        s.route("/points/achievements", PointsApi::achievements);
        s.route("/points/ranking", PointsApi::ranking);
        s.route("/points/others", PointsApi::othersPage);
        s.route("/points/thumbUp", PointsApi::thumbUp);
        s.route("/points/energyBall/collect", PointsApi::collect);
        s.route("/points/takeAWalk", PointsApi::takeAWalk);
    }

    private static PointsUser user(StubServer.Call c, String param) {
        String id = c.param(param, "");
        PointsUser u = id.isEmpty() ? null : users.get(Long.parseLong(id));
        if (u == null) throw new StubServer.ApiError(404, "no such user");
        return u;
    }

    private static int donated(PointsUser u) {
        return u.donations.values().stream().mapToInt(Integer::intValue).sum();
    }

    private static User state(PointsUser u) {
        return new User(u.userId, u.totalEnergy, u.takeAWalkLeftTimes);
    }

    private static synchronized Object achievements(StubServer.Call c) {
        PointsUser u = user(c, "userId");
        List<Book> bookList = books.stream()
                .map(b -> new Book(b.id(), b.name(), b.coverUrl(), u.donations.getOrDefault(String.valueOf(b.id()), 0)))
                .collect(Collectors.toList());
        List<Medal> medalList = medals.stream()
                .map(m -> new Medal(m.id(), m.name(), m.iconUrl(), m.desc(), u.medals.contains(m.id())))
                .collect(Collectors.toList());
        // the avatars of the latest three who thumbed up, comma-separated
        List<Long> by = u.thumbUpBy;
        String iconUrls = by.subList(Math.max(0, by.size() - 3), by.size()).stream()
                .map(id -> users.get(id).headUrl).collect(Collectors.joining(","));
        return Map.of(
                "userAchievement", Map.of("totalEnergy", u.totalEnergy, "donateNum", donated(u), "medalNum", u.medals.size()),
                "thumbUp", Map.of("number", by.size(), "numberStr", String.valueOf(by.size()), "iconUrls", iconUrls),
                "bookList", bookList, "medalList", medalList);
    }

    /** This week's ranking a page at a time, or last week's whole; ties go to the one with more energy. */
    private static synchronized Object ranking(StubServer.Call c) {
        boolean thisWeek = Boolean.parseBoolean(c.param("thisWeek", "true"));
        List<PointsUser> ranked = users.values().stream()
                .filter(u -> (thisWeek ? u.thisWeek : u.lastWeek) > 0)
                .sorted(Comparator.comparingInt((PointsUser u) -> thisWeek ? u.thisWeek : u.lastWeek)
                        .thenComparingLong(u -> u.totalEnergy).reversed())
                .collect(Collectors.toList());
        List<RankItem> rows = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) rows.add(row(ranked.get(i), String.valueOf(i + 1), thisWeek));
        if (thisWeek) {
            int page = c.intParam("page", 1);
            rows = rows.subList(Math.min(rows.size(), (page - 1) * RANK_PAGE_SIZE), Math.min(rows.size(), page * RANK_PAGE_SIZE));
        }
        String me = c.param("myUserId", "");
        PointsUser self = me.isEmpty() ? null : users.get(Long.parseLong(me));
        RankItem userRank = self == null ? new RankItem(0, "-", "", "", "", "", "")
                : row(self, ranked.contains(self) ? String.valueOf(ranked.indexOf(self) + 1) : "-", thisWeek);
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(thisWeek ? 0 : 1);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        return Map.of("userRank", userRank, "rankList", rows, "week", f.format(monday) + "-" + f.format(monday.plusDays(6)));
    }

    private static RankItem row(PointsUser u, String rankNum, boolean thisWeek) {
        int count = thisWeek ? u.thisWeek : u.lastWeek;
        return new RankItem(u.userId, rankNum, u.headUrl, "", u.nickname, "Donated " + count + " books", u.totalEnergy + "g");
    }

    private static Friend friend(PointsUser u, String viewer) {
        boolean thumbed = !viewer.isEmpty() && u.thumbUpBy.contains(Long.parseLong(viewer));
        return new Friend(u.userId, u.nickname, u.headUrl, donated(u), String.valueOf(u.thumbUpBy.size()), thumbed);
    }

    /** The friend, up to six balls, a page of events (latest first) and the viewer's own state. */
    private static synchronized Object othersPage(StubServer.Call c) {
        PointsUser u = user(c, "userId");
        String me = c.param("myUserId", "");
        int page = c.intParam("page", 1);
        List<Event> events = u.events.subList(Math.min(u.events.size(), (page - 1) * EVENT_PAGE_SIZE),
                Math.min(u.events.size(), page * EVENT_PAGE_SIZE));
        Map<String, Object> answer = new LinkedHashMap<>();
        PointsUser self = me.isEmpty() ? null : users.get(Long.parseLong(me));
        if (self != null) answer.put("user", state(self));
        answer.put("friend", friend(u, me));
        answer.put("energyBalls", u.balls.subList(0, Math.min(6, u.balls.size())));
        answer.put("events", events);
        return answer;
    }

    private static void addEvent(PointsUser u, String content) {
        u.events.add(0, new Event(content, DateTimeFormatter.ofPattern("MM-dd HH:mm").format(LocalDateTime.now())));
    }

    /** A viewer's thumb-up counts once. */
    private static synchronized Object thumbUp(StubServer.Call c) {
        PointsUser u = user(c, "userId");
        PointsUser self = user(c, "myUserId");
        if (!u.thumbUpBy.contains(self.userId)) {
            u.thumbUpBy.add(self.userId);
            addEvent(u, self.nickname + " thumbed up");
        }
        return friend(u, String.valueOf(self.userId));
    }

    /** A ripe ordinary ball of someone else: its energy moves to the collector, unless its owner resists. */
    private static synchronized Object collect(StubServer.Call c) {
        PointsUser self = user(c, "myUserId");
        long ballId = Long.parseLong(c.param("ballId", "0"));
        int position = c.intParam("position", 0);
        for (PointsUser owner : users.values()) {
            for (Ball b : owner.balls) {
                if (b.id != ballId) continue;
                if (owner == self || b.status != 1 || b.vipType != 0) throw new StubServer.ApiError(1, "cannot collect");
                if (owner.resists) return new CollectResult(position, 0, b, true, state(self));
                owner.balls.remove(b);
                owner.totalEnergy -= b.energy;
                self.totalEnergy += b.energy;
                addEvent(owner, self.nickname + " collected " + b.energy + "g");
                return new CollectResult(position, b.energy, null, false, state(self));
            }
        }
        throw new StubServer.ApiError(404, "no such energy ball");
    }

    /** Spends a walk; the users to visit are the others, starting a step further along at each walk. */
    private static synchronized Object takeAWalk(StubServer.Call c) {
        PointsUser self = user(c, "myUserId");
        if (self.takeAWalkLeftTimes <= 0) throw new StubServer.ApiError(2, "no walks left");
        self.takeAWalkLeftTimes--;
        List<Map<String, Long>> others = users.values().stream().filter(u -> u != self)
                .map(u -> Map.of("userId", u.userId)).collect(Collectors.toList());
        java.util.Collections.rotate(others, -(self.walks++ % others.size()));
        return Map.of("user", state(self), "visitors", others);
    }
}
