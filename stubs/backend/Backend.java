// Stand-in for the app's backend service (which cannot be had here): every /v05/ call the client
// makes, doing its work on in-memory state: users and sessions, buddies and requests, positions,
// locations, favourites, feeds, events, chats with per-user poll queues, photos, comments,
// ratings, profile, interests, map settings and social links. Map tiles, adverts, the desk image,
// the icon sprite and the cell-id lookup are plain stand-ins. Not the real service. Settings
// (system properties): backend.advert, the text advert (empty: no advert); backend.deskLink, when
// set, offers the desk image with this link (login im=1); backend.smsNumber, the SMS registration
// number (unset: unavailable).
package backend;

import static backend.Model.Json.arr;
import static backend.Model.Json.obj;

import backend.Model.*;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;

final class Backend {
    /** A decoded request: its form, query or multipart fields and the uploaded file, if any. */
    static final class Req {
        final Map<String, String> p;
        final byte[] file;

        Req(Map<String, String> p, byte[] file) {
            this.p = p;
            this.file = file;
        }

        String s(String k) {
            return p.getOrDefault(k, "");
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        int i(String k, int def) {
            return (int) d(k, def);
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A redirect, as go_to_url answers the browser. */
    static final class Reply {
        final String location;

        Reply(String location) {
            this.location = location;
        }
    }

    /** A picture and the web page it leads to (the X-Link header), as desk_img answers. */
    static final class Linked {
        final byte[] body;
        final String link;

        Linked(byte[] body, String link) {
            this.body = body;
            this.link = link;
        }
    }

    /** Thrown where a call needs a signed-in user and the PHPSESSID names none. */
    private static final class NoSession extends RuntimeException {
        NoSession() {
            super(null, null, false, false);
        }
    }

    private static final String[] INTERESTS = {"cm", "jb", "fl", "mt", "sc", "pa", "sp", "ho", "fe"};
    private static final int ICON_VERSION = 1, CHAT_PAGE = 20, CHAT_LINES = 50;
    /** What check_location knows: street, postcode, city, country code, country, latitude, longitude. */
    private static final String[][] ADDRESSES = {
        {"Damrak 1", "1012 LG", "Amsterdam", "NL", "Netherlands", "52.37631", "4.89738"},
        {"Museumstraat 1", "1071 XX", "Amsterdam", "NL", "Netherlands", "52.36000", "4.88520"},
        {"Dam 1", "1012 JS", "Amsterdam", "NL", "Netherlands", "52.37310", "4.89320"},
        {"Nieuwmarkt 4", "1012 CR", "Amsterdam", "NL", "Netherlands", "52.37280", "4.90040"},
    };

    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, double[]> cells = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Location> locations = new LinkedHashMap<>();
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    private final Map<Integer, Chat> chats = new LinkedHashMap<>();
    private final Map<Integer, Photo> photos = new HashMap<>();
    /** Newest first. */
    private final List<Msg> comments = new ArrayList<>();
    /** "kind id:rater" to the rating 1-5. */
    private final Map<String, Integer> ratings = new HashMap<>();
    private final List<Feed> feeds = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Backend() {
        route("/v05/login", this::login);
        route("/v05/login/guest_login", r -> ok(0));
        route("/v05/logout", this::logout);
        route("/v05/register", this::register);
        route("/v05/register/get_providers", this::providers);
        route("/v05/poll", this::poll);
        route("/v05/poll/advertisement", r -> System.getProperty("backend.advert", "Meet people near you").isEmpty() ? ok(-1)
                : obj("r", 0, "l", "http://www.app.example/advert", "t", System.getProperty("backend.advert", "Meet people near you")));
        route("/v05/utils/cell_id_server", this::cell);
        route("/v05/utils/desk_img", r -> new Linked(Pictures.plain(r.i("w", 240), r.i("w", 240) / 2, 0xe0e8f0, 0x8090a0),
                System.getProperty("backend.deskLink", "")));
        route("/v05/utils/icon_downloader", this::icons);
        route("/mob/v02/smalltile8_simpler.php", this::tiles);
        route("/v05/users/get_public_users", this::publicUsers);
        route("/v05/users/get_friends", this::buddies);
        route("/v05/users/add_buddy", this::addBuddy);
        route("/v05/users/response_add_buddy", this::answerBuddy);
        route("/v05/users/delete_buddy", this::deleteBuddy);
        route("/v05/users/set_friendship_status", this::block);
        route("/v05/users/get_avatar", r -> avatar(users.get(r.i("ui", 0)), r));
        route("/v05/locations/get_avatar", r -> avatar(locations.get(r.i("li", 0)), r));
        route("/v05/locations/get_event_avatar", r -> avatar(events.get(r.i("ei", 0)), r));
        route("/v05/feeds/get_avatar", this::feedAvatar);
        route("/v05/feeds/get_feedcats", this::feedCategories);
        route("/v05/locations/get_public", this::publicLocations);
        route("/v05/locations/get_favorites", this::favourites);
        route("/v05/locations/get_friends", this::locationFans);
        route("/v05/locations/get_events", this::events);
        route("/v05/locations/check_at_location", this::checkIn);
        route("/v05/locations/add_user_location", this::addLocation);
        route("/v05/locations/set_public", this::setPublic);
        route("/v05/locations/set_info", this::setInfo);
        route("/v05/locations/check_location", this::checkLocation);
        route("/v05/locations/get_feed_info", this::feedInfo);
        route("/v05/settings/go_to_url", this::goToUrl);
        route("/v05/chats/initiate", this::initiate);
        route("/v05/chats/add_recipient", this::addRecipient);
        route("/v05/chats/send_message", this::send);
        route("/v05/chats/get_chat_list", this::chatList);
        route("/v05/chats/get_chat", this::chat);
        route("/v05/chats/leave", this::leave);
        route("/v05/photos/upload_photo", this::upload);
        route("/v05/photos/get_photos", this::photoList);
        route("/v05/photos/get_photo", this::photo);
        route("/v05/photos/delete_photo", this::deletePhoto);
        route("/v05/settings/set_avatar", this::setAvatar);
        route("/v05/settings/get_comments", this::comments);
        route("/v05/settings/add_comment", this::addComment);
        route("/v05/settings/add_rating", this::rate);
        route("/v05/settings/edit_profile", this::editProfile);
        route("/v05/settings/set_status", this::setStatus);
        route("/v05/settings/get_interests", this::interests);
        route("/v05/settings/set_interests", this::setInterests);
        route("/v05/settings/set_map_settings", this::mapSettings);
        route("/v05/settings/get_facebook_apikey", r -> obj("k", "stand-in-" + me(r).id));
        route("/v05/settings/save_facebook", r -> link(r, "fb"));
        route("/v05/settings/save_hyves", r -> link(r, "hy"));
        route("/v05/settings/delete_facebook", r -> unlink(r, "fb"));
        route("/v05/settings/delete_hyves", r -> unlink(r, "hy"));
        route("/v05/settings/delete_twitter", r -> unlink(r, "tw"));
        route("/v05/settings/save_twitter", r -> { User u = me(r); if (r.s("un").trim().isEmpty()) return ok(2); setLink(u, "tw", "sync"); return ok(0); });
        route("/v05/settings/get_hyves_autorize_url", r -> obj("r", 0,
                "ur", "http://www.social.example/v05/settings/save_hyves?ui=" + me(r).id + "&r=0"));
        seed();
    }

    /** Feed categories and a few feed points of interest with an event: the service's own content. */
    private void seed() {
        feeds.add(new Feed(nextId++, "Museums", "museums", 2));
        feeds.add(new Feed(nextId++, "Food and drink", "food", 1));
        Location museum = place(ADDRESSES[1], "City Museum", feeds.get(0), "Art and history of the city.");
        museum.url = "http://www.app-host.example/museum";
        place(ADDRESSES[3], "Market Cafe", feeds.get(1), "Coffee and lunch on the square.");
        Event e = new Event(nextId++, museum.id, "Museum night");
        e.info = "Open late with guided tours.";
        e.fi = feeds.get(0).ri;
        e.ci = 2;
        e.tss = now() + 86400;
        e.tse = e.tss + 4 * 3600;
        events.put(e.id, e);
    }

    private Location place(String[] address, String name, Feed feed, String info) {
        Location l = new Location(nextId++, 0, name, Double.parseDouble(address[5]), Double.parseDouble(address[6]));
        setAddress(l, address);
        l.pub = true;
        l.ci = feed.ci;
        l.feeds.add(feed.ri);
        l.feedInfo.put(feed.ri, new String[] {info, ""});
        locations.put(l.id, l);
        return l;
    }

    private void route(String path, Function<Req, Object> h) {
        routes.put(path, h);
    }

    /** The answer for a path, or null when no call has this path. */
    synchronized Object serve(String path, Req r) {
        Function<Req, Object> h = routes.get(path);
        if (h == null) return null;
        try {
            return h.apply(r);
        } catch (NoSession e) {
            return path.startsWith("/v05/chats/get_chat") ? arr(-1) : ok(-1);
        }
    }

    // ---- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Json ok(int r) {
        return obj("r", r);
    }

    private static String str(double d) {
        return Double.toString(d);
    }

    private static String join(Collection<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (Integer id : ids) b.append(b.length() > 0 ? "," : "").append(id);
        return b.toString();
    }

    private static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<>();
        for (String s : list.split(",")) {
            try {
                out.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return out;
    }

    /** The signed-in user the request's PHPSESSID names. */
    private User me(Req r) {
        User u = viewer(r);
        if (u == null) throw new NoSession();
        return u;
    }

    /** The signed-in user, or null for a guest ("null" or an unknown session). */
    private User viewer(Req r) {
        Integer id = sessions.get(r.s("PHPSESSID"));
        return id == null ? null : users.get(id);
    }

    private User byName(String name) {
        for (User u : users.values()) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    /** The object named by the first of the keys that the request has. */
    private Target target(Req r, String... keys) {
        for (String k : keys) {
            if (r.has(k)) {
                int id = r.i(k, 0);
                return k.equals("ui") ? users.get(id) : k.equals("li") ? locations.get(id) : events.get(id);
            }
        }
        return null;
    }

    private static void setPosition(User u, double a, double o) {
        u.lat = a;
        u.lon = o;
        u.located = true;
        u.ts = now();
    }

    private static boolean buddies(User u, User viewer) {
        return viewer != null && u.buddies.contains(viewer.id);
    }

    /** Whether the viewer may see the user's buddies, favourites and interests (privacy pv). */
    private static boolean visible(User u, User viewer) {
        return u == viewer || u.pv == 0 || u.pv == 1 && buddies(u, viewer);
    }

    /** The status ss as the viewer may see it: "buddies only" is invisible to others. */
    private static int shownStatus(User u, User viewer) {
        return u != viewer && u.ss == 2 && !buddies(u, viewer) ? 0 : u.ss;
    }

    /** Sorted by distance from a/o, unknown positions last. */
    private static <T extends Target> List<T> near(Collection<T> items, double a, double o) {
        List<T> list = new ArrayList<>(items);
        double k = Math.cos(Math.toRadians(a));
        list.sort(Comparator.comparingDouble(t -> t instanceof User && !((User) t).located ? Double.MAX_VALUE
                : Math.pow(t.lat - a, 2) + Math.pow((t.lon - o) * k, 2)));
        return list;
    }

    private static <T> List<Json> jsons(List<T> items, int max, Function<T, Json> f) {
        List<Json> out = new ArrayList<>();
        for (T t : items.subList(0, Math.min(items.size(), Math.max(max, 0)))) out.add(f.apply(t));
        return out;
    }

    /** [count, item..., pageCount] for page p of am items, or [0] for an empty page. */
    private static Json paged(List<Json> all, int am, int p) {
        am = am > 0 ? am : 10;
        int from = Math.max(p, 0) * am, to = Math.min(all.size(), from + am);
        if (from >= to) return arr(0);
        List<Object> out = new ArrayList<>();
        out.add(to - from);
        out.addAll(all.subList(from, to));
        out.add((all.size() + am - 1) / am);
        return arr(out.toArray());
    }

    /** {average rounded, count} of the target's ratings. */
    private int[] rating(Target t) {
        String prefix = t.kind + t.id + ":";
        int sum = 0, n = 0;
        for (Map.Entry<String, Integer> e : ratings.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                sum += e.getValue();
                n++;
            }
        }
        return new int[] {n == 0 ? 0 : (int) Math.floor((double) sum / n + 0.5), n};
    }

    private Json user(User u, User viewer, String nameKey, boolean ownList) {
        int ss = shownStatus(u, viewer);
        boolean at = u.located && ss != 0;
        String none = ownList ? "" : "0.0";
        int[] rt = rating(u);
        int re = viewer == null ? 0 : viewer.blocked.contains(u.id) ? 2 : viewer.buddies.contains(u.id) ? 1 : 0;
        // "null" (no status) gets a placeholder only in the get_friends lists; people nearby show it as it is
        String status = nameKey.equals("u") && u.status.equals("null") ? "" : u.status;
        return obj("bi", u.id, nameKey, u.name, "a", at ? str(u.lat) : none, "o", at ? str(u.lon) : none,
                "ss", u.online ? ss : 0, "pv", u.pv, "i", status, "rt", rt[0], "crt", rt[1], "p", buddies(u, viewer) ? u.phone : "", "gn", u.gn,
                "bd", u.bd, "ts", u.ts, "co", u.co, "rl", u.rl, "re", re, "av", u.av, "npics", u.pics.size(),
                "pics", u.pics);
    }

    private Json loc(Location l) {
        int[] rt = rating(l);
        return obj("li", l.id, "n", l.name, "a", str(l.lat), "o", str(l.lon), "st", l.st, "zc", l.zc,
                "ct", l.ct, "cy", l.cy, "ur", l.url.isEmpty() ? 0 : 1, "if", l.info.isEmpty() ? 1 : 0, "i", l.info,
                "rt", rt[0], "crt", rt[1], "av", l.av, "f", join(l.feeds), "npics", l.pics.size(), "pics", l.pics,
                "ci", l.ci);
    }

    private Json event(Event e) {
        return obj("ei", e.id, "n", e.name, "fi", e.fi, "ur", e.url.isEmpty() ? 0 : 1, "i", e.info,
                "p", e.phone, "tss", e.tss, "tse", e.tse, "av", e.av, "ci", e.ci);
    }

    // ---- session, poll and system

    private Object login(Req r) {
        User u = byName(r.s("un"));
        String ps = r.s("ps");
        if (u == null || !(u.pass.equals(ps) || ps.isEmpty() && !u.token.isEmpty() && u.token.equals(r.s("p")))) {
            return arr(obj("r", 2));
        }
        String psi = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        sessions.put(psi, u.id);
        u.online = true;
        if (u.token.isEmpty()) u.token = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        int[] rt = rating(u);
        Json login = obj("r", 0, "psi", psi, "im", System.getProperty("backend.deskLink") != null ? 1 : 0, "u", "yes", "ms", "",
                "a", u.located ? str(u.lat) : "0", "o", u.located ? str(u.lon) : "0", "un", u.name, "i", u.status,
                "ui", u.id, "p", u.token, "pv", u.pv, "co", u.co, "rl", u.rl, "gn", u.gn, "bd", u.bd, "rt", rt[0],
                "crt", rt[1], "ss", u.ss, "ts", u.ts, "av", u.av, "fb", u.fb, "hy", u.hy, "tw", u.tw,
                "npics", u.pics.size(), "pics", u.pics, "lan", u.lan);
        Json settings = obj("ts", u.mapTs, "pp", u.pp, "cts", u.cts, "rss", u.rss);
        return arr(login, favouritesOf(u, u, u.lat, u.lon, r.i("am", 10), 0), arr(0), settings);
    }

    /** The SMS number of the stand-in's registration gateway (a setting; none: unavailable) and the text to send. */
    private Object providers(Req r) {
        String number = System.getProperty("backend.smsNumber");
        if (number == null) return ok(1);
        User u = viewer(r);
        return obj("r", 0, "msisdn", obj("pc", number, "boc", "REG " + (u == null ? "" : u.name)));
    }

    private Object logout(Req r) {
        Integer id = sessions.remove(r.s("PHPSESSID"));
        if (id != null && !sessions.containsValue(id)) users.get(id).online = false;
        return ok(0);
    }

    /** A new account; p, where the registering phone gives it, is that phone's number. */
    private Object register(Req r) {
        String un = r.s("un").trim(), ps = r.s("ps");
        int bits = (un.length() < 3 || ps.length() < 5 ? 2 : 0) | (byName(un) != null ? 1 : 0);
        if (bits == 0) {
            User u = new User(nextId++, un, ps);
            u.phone = r.s("p").trim();
            users.put(u.id, u);
        }
        return ok(bits);
    }

    /** [1,{STATE},nM,{MSG}...,nR,{REQ}...,0]: flat objects, read by the client by character position. */
    private Object poll(Req r) {
        User u = me(r);
        if (r.has("a") && r.has("o")) setPosition(u, r.d("a", u.lat), r.d("o", u.lon));
        u.ts = now();
        u.online = true;
        List<Object> out = new ArrayList<>(Arrays.asList(1, obj("rt", rating(u)[0], "i", u.status, "fb", u.fb,
                "hy", u.hy, "tw", u.tw, "npics", u.pics.size(), "pics", u.pics), u.inbox.size()));
        for (Msg m : u.inbox) {
            out.add(obj("cid", Integer.valueOf(m.about.substring(1)), "fr", Collections.singletonList(m.name),
                    "ts", m.ts, "bo", m.text));
        }
        u.inbox.clear();
        int at = out.size();
        for (int id : u.requests) {
            if (!u.blocked.contains(id)) out.add(obj("uid", id, "un", users.get(id).name));
        }
        out.add(at, out.size() - at);
        out.add(0);
        return arr(out.toArray());
    }

    /** "version,N,id1,...,idN" and the PNG sprite of the feed icons, or nothing when up to date. */
    private Object icons(Req r) {
        if (r.i("ts", -1) == ICON_VERSION) return new byte[0];
        int[] colors = new int[feeds.size()];
        StringBuilder b = new StringBuilder().append(ICON_VERSION).append(',').append(feeds.size());
        for (int i = 0; i < colors.length; i++) {
            colors[i] = feeds.get(i).ci;
            b.append(',').append(feeds.get(i).ri);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, b.toString().getBytes(StandardCharsets.US_ASCII));
        write(out, Pictures.sprite(r.i("sz", 16), colors));
        return out.toByteArray();
    }

    /**
     * The position of a cell (mcc, mnc, lac, cellid), learnt from the phones that send their GPS
     * position (a, o) with the cell they are in; r 2 for a cell no phone has reported yet.
     */
    private Object cell(Req r) {
        String cell = r.s("mcc") + "," + r.s("mnc") + "," + r.s("lac") + "," + r.s("cellid");
        if (r.has("a") && r.has("o")) cells.put(cell, new double[] {r.d("a", 0), r.d("o", 0)});
        double[] at = cells.get(cell);
        return at == null ? ok(2) : obj("r", 0, "a", str(at[0]), "o", str(at[1]));
    }

    /** One record "len|bytes" + "L" for each tile in the order asked. */
    private Object tiles(Req r) {
        List<Integer> xs = ids(r.s("x")), ys = ids(r.s("y"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < Math.min(xs.size(), ys.size()); i++) {
            record(out, Pictures.tile(Math.min(Math.max(r.i("s", 128), 1), 512), xs.get(i), ys.get(i)));
        }
        return out.toByteArray();
    }

    private static void record(ByteArrayOutputStream out, byte[] data) {
        write(out, (data.length + "|").getBytes(StandardCharsets.US_ASCII));
        write(out, data);
        out.write('L');
    }

    private static void write(ByteArrayOutputStream out, byte[] data) {
        out.write(data, 0, data.length);
    }

    // ---- users and buddies

    private Object publicUsers(Req r) {
        User v = viewer(r);
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.online && u.located && shownStatus(u, v) != 0 && (v == null || !u.blocked.contains(v.id))) {
                list.add(u);
            }
        }
        List<Json> items = jsons(near(list, r.d("a", 0), r.d("o", 0)), r.i("am", 10), u -> user(u, v, "u", false));
        return arr(items.size(), items);
    }

    /** The own buddies, or with ui another user's buddies. */
    private Object buddies(Req r) {
        boolean own = !r.has("ui");
        User v = own ? me(r) : viewer(r), of = own ? v : users.get(r.i("ui", 0));
        List<User> list = new ArrayList<>();
        if (of != null && visible(of, v)) for (int id : of.buddies) list.add(users.get(id));
        return paged(jsons(near(list, r.d("a", 0), r.d("o", 0)), list.size(), u -> user(u, v, "un", own)),
                r.i("am", 10), r.i("p", 0));
    }

    private Object addBuddy(Req r) {
        User me = me(r), t = users.get(r.i("ui", 0));
        if (t == null || t == me) return obj("r", 2, "ms", "This user cannot be added.");
        if (me.buddies.contains(t.id)) return obj("r", 1, "ms", t.name + " is already your buddy.");
        if (t.blocked.contains(me.id) || t.pv == 2) return obj("r", 4, "ms", t.name + " takes no buddy requests.");
        if (t.requests.contains(me.id)) return obj("r", 2, "ms", "Your request to " + t.name + " waits for an answer.");
        t.requests.add(me.id);
        return obj("r", 0, "ms", "Your buddy request was sent to " + t.name + ".");
    }

    private Object answerBuddy(Req r) {
        User me = me(r), from = users.get(r.i("ui", 0));
        if (from == null || !me.requests.remove(from.id)) return ok(2);
        if (r.i("rs", 0) != 0) {
            me.buddies.add(from.id);
            from.buddies.add(me.id);
            from.requests.remove(me.id);
        }
        return ok(0);
    }

    private Object deleteBuddy(Req r) {
        User me = me(r), t = users.get(r.i("bi", 0));
        if (t == null || !me.buddies.remove(t.id)) return ok(2);
        t.buddies.remove(me.id);
        return ok(0);
    }

    /** Block (ss=2) or unblock (ss=1) another user. */
    private Object block(Req r) {
        User me = me(r), t = users.get(r.i("ui", 0));
        int ss = r.i("ss", 0);
        if (t == null || t == me || ss < 1 || ss > 2) return ok(4);
        if (ss == 2) {
            me.blocked.add(t.id);
            me.requests.remove(t.id);
        } else {
            me.blocked.remove(t.id);
        }
        return ok(0);
    }

    private Object avatar(Target t, Req r) {
        Photo p = t == null ? null : photos.get(t.avatar);
        return p == null ? "-1" : Pictures.scale(p.bytes, r.i("sz", 50));
    }

    // ---- locations, feeds and events

    private Object feedAvatar(Req r) {
        for (Feed f : feeds) {
            if (f.ri == r.i("ri", 0)) return Pictures.sprite(r.i("sz", 50), new int[] {f.ci});
        }
        return "-1";
    }

    private Object feedCategories(Req r) {
        List<Json> list = new ArrayList<>();
        for (Feed f : feeds) list.add(obj("ri", f.ri, "n", f.n, "cn", f.cn, "ci", f.ci));
        return list.isEmpty() ? arr(arr(0), arr(0)) : arr(arr(list.size()), list);
    }

    private Object publicLocations(Req r) {
        List<Integer> f = ids(r.s("f"));
        boolean ug = r.i("ug", 0) == 1;
        List<Location> list = new ArrayList<>();
        for (Location l : locations.values()) {
            if (l.pub && l.feeds.isEmpty() && ug || !Collections.disjoint(l.feeds, f)) list.add(l);
        }
        List<Json> items = jsons(near(list, r.d("a", 0), r.d("o", 0)), r.i("am", 10), this::loc);
        return arr(items.size(), items);
    }

    /** The own favourites, or with ui another user's public favourites. */
    private Object favourites(Req r) {
        boolean own = !r.has("ui");
        User v = own ? me(r) : viewer(r), of = own ? v : users.get(r.i("ui", 0));
        if (of == null || !visible(of, v)) return arr(0);
        return favouritesOf(of, v, r.d("a", 0), r.d("o", 0), r.i("am", 10), r.i("p", 0));
    }

    private Json favouritesOf(User of, User viewer, double a, double o, int am, int p) {
        List<Location> list = new ArrayList<>();
        for (int li : of.favs) {
            Location l = locations.get(li);
            if (l != null && (l.pub || of == viewer)) list.add(l);
        }
        return paged(jsons(near(list, a, o), list.size(), this::loc), am, p);
    }

    /** The users who have the location among their favourites. */
    private Object locationFans(Req r) {
        User v = viewer(r);
        int li = r.i("li", 0);
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (u.favs.contains(li) && visible(u, v)) list.add(u);
        return paged(jsons(near(list, r.d("a", 0), r.d("o", 0)), list.size(), u -> user(u, v, "un", false)),
                r.i("am", 10), r.i("p", 0));
    }

    private Object events(Req r) {
        List<Event> list = new ArrayList<>();
        for (Event e : events.values()) if (e.li == r.i("li", 0)) list.add(e);
        list.sort(Comparator.comparingLong(e -> e.tss));
        return obj("r", 0, "events", paged(jsons(list, list.size(), this::event), r.i("am", 10), r.i("p", 0)));
    }

    private Object checkIn(Req r) {
        User me = me(r);
        Location l = locations.get(r.i("li", 0));
        if (l == null || !(l.pub || l.owner == me.id)) return ok(2);
        setPosition(me, l.lat, l.lon);
        return ok(0);
    }

    /** With n: a new location (pb 0: private favourite, 1: public, 2: public favourite); else li as a favourite. */
    private Object addLocation(Req r) {
        User me = me(r);
        if (!r.has("n")) {
            Location l = locations.get(r.i("li", 0));
            if (l == null || !(l.pub || l.owner == me.id)) return ok(2);
            me.favs.add(l.id);
            return ok(0);
        }
        String n = r.s("n").trim();
        double a = r.d("a", 999), o = r.d("o", 999);
        int ci = r.i("ci", -1), pb = r.i("pb", -1);
        int bits = (n.isEmpty() ? 16 : 0) | (Math.abs(a) > 90 || Math.abs(o) > 180 ? 8 : 0)
                | (ci < 0 || ci > 5 ? 4 : 0) | (pb < 0 || pb > 2 ? 2 : 0);
        for (Location l : locations.values()) if (l.owner == me.id && l.name.equalsIgnoreCase(n)) bits |= 32;
        if (bits != 0) return ok(bits);
        Location l = new Location(nextId++, me.id, n, a, o);
        l.info = r.s("i").trim();
        l.ci = ci;
        l.pub = pb != 0;
        for (String[] ad : ADDRESSES) {
            if (Math.abs(Double.parseDouble(ad[5]) - a) < 0.001 && Math.abs(Double.parseDouble(ad[6]) - o) < 0.001) {
                setAddress(l, ad);
            }
        }
        locations.put(l.id, l);
        if (pb != 1) me.favs.add(l.id);
        return obj("r", 0, "li", l.id, "n", l.name, "ci", l.ci, "i", l.info, "o", str(l.lon), "a", str(l.lat),
                "st", l.st, "zc", l.zc, "ct", l.ct, "cy", l.cy, "av", l.av, "ur", 0, "rt", 0, "crt", 0);
    }

    private static void setAddress(Location l, String[] address) {
        l.st = address[0];
        l.zc = address[1];
        l.ct = address[2];
        l.cy = address[3];
    }

    private Object setPublic(Req r) {
        User me = me(r);
        Location l = locations.get(r.i("li", 0));
        if (l == null || l.owner != me.id) return ok(2);
        l.pub = true;
        return ok(0);
    }

    /** The owner changes the category ci, and the name n or info i where given. */
    private Object setInfo(Req r) {
        User me = me(r);
        Location l = locations.get(r.i("li", 0));
        int ci = r.i("ci", l == null ? 0 : l.ci);
        if (l == null || l.owner != me.id || ci < 0 || ci > 5) return ok(-2);
        l.ci = ci;
        l.name = r.s("n").trim().isEmpty() ? l.name : r.s("n").trim();
        l.info = r.has("i") ? r.s("i").trim() : l.info;
        if (r.has("st")) setAddress(l, new String[] {r.s("st").trim(), r.s("zc").trim(), r.s("ct").trim(), r.s("cy").trim()});
        return ok(0);
    }

    /** The known address whose words hold every word of ad. */
    private Object checkLocation(Req r) {
        me(r);
        List<String> words = new ArrayList<>(Arrays.asList(r.s("ad").toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.removeAll(Collections.singleton(""));
        for (String[] address : ADDRESSES) {
            List<String> known = Arrays.asList(String.join(" ", address).toLowerCase().split("[^\\p{L}\\p{N}]+"));
            if (!words.isEmpty() && known.containsAll(words)) return obj("r", 0, "a", address[5], "o", address[6]);
        }
        return ok(1);
    }

    private Object feedInfo(Req r) {
        Location l = locations.get(r.i("li", 0));
        String[] info = l == null ? null : l.feedInfo.get(r.i("fi", 0));
        return info == null ? ok(1) : obj("r", 0, "i", info[0], "ur", info[1].isEmpty() ? 0 : 1);
    }

    /** Opened in the browser: a redirect to the item's web page. */
    private Object goToUrl(Req r) {
        String url = "";
        Location l = locations.get(r.i("li", 0));
        Event e = events.get(r.i("ei", 0));
        if (r.has("li") && l != null) {
            String[] info = l.feedInfo.get(r.i("fi", 0));
            url = r.has("fi") ? (info == null ? "" : info[1]) : l.url;
        } else if (r.has("ei") && e != null) {
            url = e.url;
        }
        return url.isEmpty() ? "This item has no web page." : new Reply(url);
    }

    // ---- chats

    private Chat chatOf(User me, Req r) {
        Chat c = chats.get(r.i("ci", 0));
        return c != null && c.members.contains(me.id) ? c : null;
    }

    private Object initiate(Req r) {
        Chat c = new Chat(nextId++, now());
        c.members.add(me(r).id);
        chats.put(c.id, c);
        return ok(c.id);
    }

    /** Adds the users in ui (one id or a list) that take messages from this user. */
    private Object addRecipient(Req r) {
        User me = me(r);
        Chat c = chatOf(me, r);
        if (c == null) return ok(2);
        for (int id : ids(r.s("ui"))) {
            User u = users.get(id);
            if (u != null && !u.blocked.contains(me.id) && (u.pv == 0 || u.pv == 1 && buddies(u, me))) {
                c.members.add(id);
            }
        }
        return ok(c.members.size() > 1 ? 0 : 4);
    }

    /** Appends the message and queues it for every other member's poll. */
    private Object send(Req r) {
        User me = me(r);
        Chat c = chatOf(me, r);
        if (c == null) return ok(2);
        Msg m = new Msg("c" + c.id, me.name, r.s("tx"), now());
        c.messages.add(m);
        for (int id : c.members) {
            User u = users.get(id);
            if (u != me && u != null && !u.blocked.contains(me.id)) u.inbox.add(m);
        }
        return ok(0);
    }

    private Object chatList(Req r) {
        User me = me(r);
        List<Chat> list = new ArrayList<>();
        for (Chat c : chats.values()) if (c.members.contains(me.id)) list.add(c);
        list.sort(Comparator.comparingLong(Chat::last).reversed());
        int from = Math.min(Math.max(r.i("st", 0), 0), list.size()), to = Math.min(list.size(), from + CHAT_PAGE);
        List<Json> items = new ArrayList<>();
        for (Chat c : list.subList(from, to)) {
            List<String> names = new ArrayList<>();
            for (int id : c.members) if (id != me.id && users.containsKey(id)) names.add(users.get(id).name);
            Msg last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
            items.add(obj("ci", c.id, "fr", names.isEmpty() ? Collections.singletonList(me.name) : names,
                    "ts", c.last(), "bo", last == null ? "" : last.text));
        }
        return arr(to < list.size() ? 1 : 0, items);
    }

    /** The chat's messages, oldest first, st lines back from the newest; clears them from the poll queue. */
    private Object chat(Req r) {
        User me = me(r);
        Chat c = chatOf(me, r);
        if (c == null) return arr(2, arr());
        me.inbox.removeIf(m -> m.about.equals("c" + c.id));
        int to = Math.max(0, c.messages.size() - Math.max(r.i("st", 0), 0)), from = Math.max(0, to - CHAT_LINES);
        List<Json> items = new ArrayList<>();
        for (Msg m : c.messages.subList(from, to)) items.add(obj("fr", m.name, "bo", m.text, "ts", m.ts));
        return arr(from > 0 ? 1 : 0, items);
    }

    private Object leave(Req r) {
        User me = me(r);
        Chat c = chatOf(me, r);
        if (c == null) return ok(2);
        c.members.remove(me.id);
        me.inbox.removeIf(m -> m.about.equals("c" + c.id));
        if (c.members.isEmpty()) chats.remove(c.id);
        return ok(0);
    }

    // ---- photos, comments and ratings

    /** Whether the user may change the target's photos and avatar. */
    private boolean mayEdit(User me, Target t, Photo p) {
        Location l = t instanceof Location ? (Location) t : t instanceof Event ? locations.get(((Event) t).li) : null;
        return t == me || !(t instanceof User) && (p != null && p.uploader == me.id || l != null && l.owner == me.id);
    }

    private Object upload(Req r) {
        User me = me(r);
        Target t = target(r, "ui", "li", "ei");
        if (t == null || t instanceof User && t != me || r.file == null || r.file.length == 0) return ok(-2);
        // a picture that arrived damaged can't be stored: "retry", the client sends it again
        if (!Pictures.readable(r.file)) return ok(-3);
        Photo p = new Photo(nextId++, t, me.id, r.file);
        photos.put(p.id, p);
        t.pics.add(0, p.id);
        return ok(p.id);
    }

    /** The newest nr photos as thumbnails, each "len|bytes" + "L". */
    private Object photoList(Req r) {
        Target t = target(r, "ui", "li");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; t != null && i < Math.min(r.i("nr", 1), t.pics.size()); i++) {
            record(out, Pictures.scale(photos.get(t.pics.get(i)).bytes, r.i("sz", 50)));
        }
        return out.toByteArray();
    }

    /** The photo pi of the target: its id, or else its index, newest first. */
    private Object photo(Req r) {
        Target t = target(r, "ui", "li");
        int pi = r.i("pi", -1);
        Photo p = photos.get(pi);
        if (t != null && (p == null || p.target != t) && pi >= 0 && pi < t.pics.size()) {
            p = photos.get(t.pics.get(pi));
        }
        return p == null || p.target != t ? "-1" : Pictures.scale(p.bytes, r.i("sz", 0));
    }

    private Object deletePhoto(Req r) {
        User me = me(r);
        Photo p = photos.get(r.i("pi", 0));
        if (p == null || !mayEdit(me, p.target, p)) return ok(-3);
        photos.remove(p.id);
        p.target.pics.remove(Integer.valueOf(p.id));
        if (p.target.avatar == p.id) {
            p.target.avatar = 0;
            p.target.av = 0;
        }
        return ok(0);
    }

    private Object setAvatar(Req r) {
        User me = me(r);
        Target t = target(r, "ui", "li", "ei");
        Photo p = photos.get(r.i("pi", 0));
        if (t == null || p == null || p.target != t || !mayEdit(me, t, p)) return ok(2);
        if (t.avatar == p.id) return ok(-3);
        t.avatar = p.id;
        t.av = Math.max(now(), t.av + 1);
        return ok(0);
    }

    /** "p12", "u3", "l7" or "e9" for the photo, user, location or event the request names, if it exists. */
    private String commentKey(Req r) {
        if (r.has("pi")) return photos.containsKey(r.i("pi", 0)) ? "p" + r.i("pi", 0) : null;
        Target t = target(r, "ui", "li", "ei");
        return t == null ? null : t.kind + t.id;
    }

    private Object comments(Req r) {
        String key = commentKey(r);
        List<Json> items = new ArrayList<>();
        int skip = Math.max(r.i("st", 0), 0), am = r.i("am", 7), more = 0;
        for (Msg c : comments) {
            if (c.about.equals(key) && skip-- <= 0) {
                if (items.size() == am) {
                    more = 1;
                    break;
                }
                items.add(obj("t", c.ts, "cm", c.text, "fr", c.name));
            }
        }
        return items.isEmpty() ? arr(0) : arr(more, items);
    }

    private Object addComment(Req r) {
        User me = me(r);
        String key = commentKey(r);
        if (key == null || r.s("cm").trim().isEmpty()) return ok(2);
        comments.add(0, new Msg(key, me.name, r.s("cm"), now()));
        return ok(0);
    }

    /** One rating per rater and target; answers the new average and count. */
    private Object rate(Req r) {
        User me = me(r);
        Target t = target(r, "ui", "li");
        int rt = r.i("rt", 0);
        if (t == null || t == me || rt < 1 || rt > 5) return obj("r", -2, "crt", 0);
        ratings.put(t.kind + t.id + ":" + me.id, rt);
        int[] now = rating(t);
        return obj("r", now[0], "crt", now[1]);
    }

    // ---- profile, settings and social links

    private Object editProfile(Req r) {
        User me = me(r);
        String un = r.s("un").trim(), bd = r.s("bd").trim();
        if (un.length() >= 3 && (byName(un) == null || byName(un) == me)) me.name = un;
        me.bd = bd.matches("\\d\\d/\\d\\d/\\d{4}") && !bd.startsWith("00/00") ? bd.replace('/', '.') : "";
        me.co = r.s("co").trim();
        me.rl = r.i("rl", me.rl);
        int gn = r.i("gn", 0);
        me.gn = gn >= 0 && gn <= 2 ? gn : 0;
        me.ts = now();
        return ok(0);
    }

    private Object setStatus(Req r) {
        User me = me(r);
        int ss = r.i("ss", -1), pv = r.i("pv", -1);
        if (ss < 0 || ss > 2 || pv < 0 || pv > 2) return ok(2);
        me.ss = ss;
        me.pv = pv;
        if (r.has("i")) me.status = r.s("i").trim();
        return ok(0);
    }

    private Object interests(Req r) {
        User v = viewer(r), u = users.get(r.i("ui", 0));
        if (u == null || !visible(u, v)) return ok(2);
        List<Object> kv = new ArrayList<>(Arrays.asList("r", 0));
        for (String k : INTERESTS) {
            kv.add(k);
            kv.add(u.interests.getOrDefault(k, ""));
        }
        return obj(kv.toArray());
    }

    private Object setInterests(Req r) {
        User me = me(r);
        for (String k : INTERESTS) me.interests.put(k, r.s(k).trim());
        return ok(0);
    }

    private Object mapSettings(Req r) {
        User me = me(r);
        String cts = r.s("cts").trim();
        if (!cts.matches("\\d+(,\\d+){5}")) return ok(2);
        me.pp = r.i("pp", me.pp);
        me.cts = cts;
        me.rss = r.s("rss").trim();
        me.mapTs++;
        return obj("r", 0, "ts", me.mapTs);
    }

    /** The browser's return from the network's sign-in page: r=0 links, r=1 was cancelled. */
    private Object link(Req r, String network) {
        User u = users.get(r.i("ui", 0));
        if (u == null || r.i("r", 1) != 0) return "Not linked.";
        setLink(u, network, "sync");
        return "Linked. You can return to the app.";
    }

    private Object unlink(Req r, String network) {
        setLink(me(r), network, "");
        return arr(0);
    }

    private static void setLink(User u, String network, String state) {
        if (network.equals("fb")) {
            u.fb = state;
        } else if (network.equals("hy")) {
            u.hy = state;
        } else {
            u.tw = state;
        }
    }
}
