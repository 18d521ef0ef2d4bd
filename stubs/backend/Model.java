// Stand-in for the app's backend (which cannot be had here): the in-memory records it keeps
// (users, locations, events, chats, photos, comments, feed categories) and the compact JSON
// writer for its answers. Not the real service; see BackendServer.
package backend;

import java.util.*;

final class Model {
    /** Anything that holds photos, an avatar and ratings: a user, a location or an event. */
    static class Target {
        final String kind;
        final int id;
        final List<Integer> pics = new ArrayList<>();
        int avatar;
        long av;
        double lat, lon;

        Target(String kind, int id) {
            this.kind = kind; this.id = id;
        }
    }

    static final class User extends Target {
        String name, pass, token = "", status = "null", bd = "", co = "", lan = "", fb = "", hy = "", tw = "";
        /** The number of the phone the user registered from, where it was given; buddies see it as "p". */
        String phone = "";
        int ss = 1, pv, gn, rl;
        boolean located, online;
        long ts;
        int mapTs = 1, pp = 3;
        String cts = "3,3,3,3,3,3", rss = "-1";
        final Map<String, String> interests = new HashMap<>();
        final Set<Integer> favs = new LinkedHashSet<>(), buddies = new HashSet<>(), blocked = new HashSet<>();
        /** Users whose buddy request to this user is not answered yet, oldest first. */
        final Set<Integer> requests = new LinkedHashSet<>();
        /** Chat messages not yet handed out by the poll. */
        final List<Msg> inbox = new ArrayList<>();

        User(int id, String name, String pass) {
            super("u", id);
            this.name = name;
            this.pass = pass;
        }
    }

    static final class Location extends Target {
        int owner, ci;
        String name, info = "", st = "", zc = "", ct = "", cy = "", url = "";
        boolean pub;
        final List<Integer> feeds = new ArrayList<>();
        /** Feed id to {info text, url}. */
        final Map<Integer, String[]> feedInfo = new HashMap<>();

        Location(int id, int owner, String name, double lat, double lon) {
            super("l", id);
            this.owner = owner;
            this.name = name;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final class Event extends Target {
        final int li;
        String name, info = "", phone = "", url = "";
        int fi, ci;
        long tss, tse;

        Event(int id, int li, String name) {
            super("e", id);
            this.li = li;
            this.name = name;
        }
    }

    /** A text by a user at a time: in a chat ("c12"), or a comment on a photo, user, location or event ("p3"). */
    static final class Msg {
        final String about, name, text;
        final long ts;

        Msg(String about, String name, String text, long ts) {
            this.about = about; this.name = name; this.text = text; this.ts = ts;
        }
    }

    static final class Chat {
        final int id;
        final long created;
        final Set<Integer> members = new LinkedHashSet<>();
        final List<Msg> messages = new ArrayList<>();

        Chat(int id, long created) {
            this.id = id; this.created = created;
        }

        long last() {
            return messages.isEmpty() ? created : messages.get(messages.size() - 1).ts;
        }
    }

    static final class Photo {
        final int id, uploader;
        final Target target;
        final byte[] bytes;

        Photo(int id, Target target, int uploader, byte[] bytes) {
            this.id = id; this.target = target; this.uploader = uploader; this.bytes = bytes;
        }
    }

    static final class Feed {
        final int ri, ci;
        final String n, cn;

        Feed(int ri, String n, String cn, int ci) {
            this.ri = ri; this.n = n; this.cn = cn; this.ci = ci;
        }
    }

    /** Compact JSON text: no whitespace, ASCII only (other characters as \\uXXXX). */
    static final class Json {
        final String text;

        Json(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }

        /** Object from key, value pairs. */
        static Json obj(Object... kv) {
            StringBuilder b = new StringBuilder("{");
            for (int i = 0; i < kv.length; i += 2) {
                if (i > 0) {
                    b.append(',');
                }
                value(b, kv[i]);
                b.append(':');
                value(b, kv[i + 1]);
            }
            return new Json(b.append('}').toString());
        }

        static Json arr(Object... items) {
            StringBuilder b = new StringBuilder("[");
            for (int i = 0; i < items.length; i++) {
                if (i > 0) {
                    b.append(',');
                }
                value(b, items[i]);
            }
            return new Json(b.append(']').toString());
        }

        static void value(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Json || v instanceof Number) {
                b.append(v);
            } else if (v instanceof Collection) {
                b.append(arr(((Collection<?>) v).toArray()));
            } else {
                String s = v.toString();
                b.append('"');
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 32 || c > 126) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            }
        }
    }
}
