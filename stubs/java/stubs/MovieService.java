// Stands in for every remote service the app talks to, on this machine: the movie service scripts
// under base_url + cobrand_url (user.php, myaccount.php, mymovie.php, clubmenu.php, search.php,
// wishlist.php, rentmovie.php, getmovielink.php, streamingIdService.php, setmovietime.php,
// playmovie.php, joinclub.php, checkupgrade.php, determineBillingType.php), the carrier billing
// pages (carrierbilling.php, carrierrental.php), the licence service (mspotlicense.php, always
// refuses), the ad service (ads/ads.php), the image host (img.php), the media streams (stream.php),
// the report collector (reportLog.php) and the help pages (/help/). State is kept in memory.
// Settings: -Dstubs.port (default 18080), -Dstubs.data (default stubs/data).
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.Catalog.el;

public final class MovieService {
    static final class Account {
        String email = "", password = "", card = "", signup = date(System.currentTimeMillis());
        int plan, credits;
        boolean canceled;
        String stid;
        final List<String> wish = new ArrayList<>();
        final List<Rental> rentals = new ArrayList<>();
        final List<String[]> history = new ArrayList<>();
        final Map<String, Long> marks = new HashMap<>();
        final List<String> downloads = new ArrayList<>();
    }

    record Rental(Catalog.Movie m, boolean td, String type, long start, long end) {}

    /** Companion link state of one device: the pass code it was sent, and whether it is linked. */
    static final class Device {
        String pass;
        boolean linked;
    }

    private static final byte[] STREAM = new byte[256 * 1024];
    static {
        for (int i = 0; i < STREAM.length; i++) STREAM[i] = (byte) (i * 7 + (i >> 10));
    }

    private final Path data;
    private final Catalog cat;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Account> sessions = new HashMap<>(), byEmail = new HashMap<>(), byDevice = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<String> passCodes = new ArrayList<>(), reports = new ArrayList<>(), expired = new ArrayList<>();
    private final Random random = new Random();
    private Account last;
    private int txn = 1000;

    private MovieService(int port, Path data) throws IOException {
        this.data = data;
        cat = new Catalog(data.resolve("catalog.txt"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port), data from -Dstubs.data. */
    public static MovieService start(int port) throws IOException {
        return new MovieService(port, Path.of(System.getProperty("stubs.data", "stubs/data")));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        MovieService s = start(Integer.getInteger("stubs.port", 18080));
        System.out.println("Stand-in movie service on http://127.0.0.1:" + s.port() + "/ with data from " + s.data.toAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- For tests only: reachable by no URL. "who" is an e-mail address, a device's key (its
    // X_MSPOT_HARDWARE_ID header), or null for the account that signed in last.

    /** Makes the account a club member on plan 1-3 (0: none) with the given card on file ("" none). */
    public synchronized void setPaid(String who, int plan, String cardNumber) {
        if (plan != 0 && cat.plan(plan) == null) throw new IllegalArgumentException("no plan " + plan);
        Account u = find(who);
        u.plan = plan;
        u.canceled = false;
        u.card = cardNumber == null ? "" : cardNumber;
    }

    public synchronized void giveCredits(String who, int credits) {
        Account u = find(who);
        u.credits += credits;
        u.history.add(new String[] {String.valueOf(++txn), date(System.currentTimeMillis()), "+" + credits, "0.00"});
    }

    /** Times out every open session: a request that carries one is answered 607 from now on. */
    public synchronized void expireSessions() {
        expired.addAll(sessions.keySet());
        sessions.clear();
    }

    /** Offers an upgrade: an app older than newest is told of it, one older than lowest must take it. */
    public synchronized void setVersions(String newest, String lowest) {
        cat.versions[1] = newest;
        cat.versions[2] = lowest;
    }

    /** Records that the account downloaded the movie on another device. */
    public synchronized void downloadedElsewhere(String who, String movieId) {
        find(who).downloads.add(movieId);
    }

    /** Every pass code issued (companion link and MDN purchase), oldest first. */
    public synchronized List<String> passCodes() {
        return List.copyOf(passCodes);
    }

    public synchronized String lastPassCode() {
        return passCodes.isEmpty() ? null : passCodes.get(passCodes.size() - 1);
    }

    /** The account's password, as a forgetpass request set it. */
    public synchronized String password(String who) {
        return find(who).password;
    }

    /**
     * Bodies of the report uploads received, and the plays reported ("playmovie.php movieid=ID EMAIL"),
     * oldest first.
     */
    public synchronized List<String> reports() {
        return List.copyOf(reports);
    }

    private Account find(String who) {
        Account u = who == null ? last : byEmail.getOrDefault(who.toLowerCase(), byDevice.get(who));
        if (u == null) throw new IllegalArgumentException("no account " + who);
        return u;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), script = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String host = "http://" + (hostHeader != null ? hostHeader : "127.0.0.1:" + port());
            if (path.startsWith("/help/")) {
                file(ex, data.resolve("help").resolve(script), "text/html");
            } else if (script.equals("img.php")) {
                String f = q.getOrDefault("f", "");
                file(ex, f.matches("\\w+\\.png") ? data.resolve("img").resolve(f) : data, "image/png");
            } else if (script.equals("stream.php")) {
                stream(ex, cat.movies.containsKey(q.get("id")));
            } else if (script.equals("determineBillingType.php")) {
                byte[] text;
                int status;
                synchronized (this) {
                    String[] r = billingType(q, ex.getRequestHeaders());
                    status = Integer.parseInt(r[0]);
                    text = r[1].getBytes(UTF_8);
                }
                send(ex, 200, "application/octet-stream",
                        ByteBuffer.allocate(2 + text.length).putShort((short) status).put(text).array());
            } else {
                q.putAll(params(body));
                String r;
                synchronized (this) {
                    if (script.equals("reportLog.php")) reports.add(body);
                    r = script.equals("reportLog.php") ? ok() : answer(script, q, ex, host);
                }
                if (r == null) send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
                else send(ex, 200, "text/xml; charset=utf-8", r.getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    private static void file(HttpExchange ex, Path f, String type) throws IOException {
        if (Files.isRegularFile(f)) send(ex, 200, type, Files.readAllBytes(f));
        else send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
    }

    /** The media stream: the whole of it (200), or the bytes a Range header asks for (206). */
    private static void stream(HttpExchange ex, boolean known) throws IOException {
        if (!known) {
            send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            return;
        }
        int n = STREAM.length, a = 0, e = n - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        boolean partial = m.matches() && !(m.group(1) + m.group(2)).isEmpty();
        if (partial) {
            if (m.group(1).isEmpty()) {
                a = (int) Math.max(0, n - Long.parseLong(m.group(2)));
            } else {
                a = (int) Math.min(n, Long.parseLong(m.group(1)));
                if (!m.group(2).isEmpty()) e = (int) Math.min(e, Long.parseLong(m.group(2)));
            }
            if (a > e) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
                send(ex, 416, "text/plain", "Range not satisfiable".getBytes(UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + e + "/" + n);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(partial ? 206 : 200, e - a + 1);
        ex.getResponseBody().write(STREAM, a, e - a + 1);
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    static String err(int code, String text) {
        return "<error>" + code + ", " + Catalog.esc(text) + "</error>";
    }

    static String ok() {
        return err(200, "OK");
    }

    static String date(long t) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(t));
    }

    /** The device an auto sign-in or a companion request comes from, by its client headers. */
    static String device(Headers h) {
        for (String k : new String[] {"X_MSPOT_HARDWARE_ID", "X-MSPOT-MAC", "X-MSPOT_CLIENTID"}) {
            String v = h.getFirst(k);
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** Whether version a ("1.0.2") is older than version b; parts compare as numbers. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d < 0;
        }
        return false;
    }

    private static int part(String[] v, int i) {
        String s = i < v.length ? v[i].replaceAll("\\D", "") : "";
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    // ---- The movie service

    private String answer(String script, Map<String, String> q, HttpExchange ex, String host) {
        String token = String.valueOf(ex.getRequestHeaders().getFirst("X_MSPOT_SESSION"));
        if (expired.contains(token) && !script.equals("checkupgrade.php")) return err(607, "Your session has expired");
        Account u = sessions.get(token);
        String a = q.getOrDefault("action", ""), id = q.getOrDefault("id", "");
        Catalog.Movie m = cat.movies.get(q.getOrDefault("movieid", id));
        switch (script) {
            case "checkupgrade.php": {
                String v = String.valueOf(ex.getRequestHeaders().getFirst("X_MSPOT_VER")), tag = null;
                if (older(v, cat.versions[2])) tag = "fupgr";
                else if (older(v, cat.versions[1])) tag = "chupgr";
                return tag == null ? "<movieslaunch/>"
                        : el(new StringBuilder("<movieslaunch>"), tag, cat.versions[3]).append("</movieslaunch>").toString();
            }
            case "clubmenu.php": {
                String r = cat.menu(id, host, x -> extra(u, x));
                return r != null ? r : err(404, "No such menu");
            }
            case "search.php":
                return Catalog.list(new StringBuilder("<menu><title>Search</title>"), "menu",
                        cat.movies.values().stream().filter(x -> x.matches(q.getOrDefault("query", ""))).toList(),
                        host, x -> extra(u, x)).toString();
            case "joinclub.php":
                return cat.joinClub();
            case "mspotlicense.php":
                return err(610, "Licence refused");
            case "ads.php":
                return cat.ads(host, Integer.parseInt(q.getOrDefault("limit", "2")));
            case "user.php":
                return user(a, q, ex, u);
            case "myaccount.php":
                if (a.equals("sub_toselect")) return cat.plans();
                if (a.startsWith("credits_tobuy")) return a.endsWith("_3d") ? cat.packs(null) : cat.packs("1");
                break;
            case "mymovie.php", "wishlist.php", "rentmovie.php", "getmovielink.php", "streamingIdService.php",
                    "setmovietime.php", "playmovie.php", "carrierbilling.php", "carrierrental.php":
                break;
            default:
                return null;
        }
        if (u == null) return err(622, "Session invalid");
        boolean td = "3d".equals(q.get("tier"));
        switch (script) {
            case "myaccount.php":
                return account(a, q, u);
            case "mymovie.php": {
                StringBuilder b = new StringBuilder("<mymovies>");
                if (a.equals("history")) {
                    b.append("<history>");
                    for (Rental r : u.rentals) Catalog.movie(b, r.m, host, "folder", false, rental(r) + mark(u, r.m));
                    return b.append("</history></mymovies>").toString();
                }
                el(b, "title", "My Movies").append("<rentedmovies>");
                List<Catalog.Movie> rented = new ArrayList<>();
                for (Rental r : u.rentals) if (active(u, r.m) == r && !rented.contains(r.m)) rented.add(r.m);
                Catalog.list(b, "rentedmovies", rented, host, x -> extra(u, x)).append("<wishlist>");
                return Catalog.list(b, "wishlist", u.wish.stream().map(cat.movies::get).toList(), host, x -> extra(u, x))
                        .append("</mymovies>").toString();
            }
            case "carrierbilling.php":
                if (a.equals("cancel_sub")) {
                    if (u.plan == 0 || u.canceled) return err(601, "No subscription to cancel");
                    u.canceled = true;
                    return ok();
                }
                return a.equals("buy_credits") || a.equals("change_sub") ? err(600, "Payment required") : err(400, "Unknown action");
        }
        if (m == null) return err(404, "No such movie");
        switch (script) {
            case "wishlist.php":
                if (a.equals("remove")) u.wish.remove(m.id());
                else if (!a.equals("add")) return err(400, "Unknown action");
                else if (!u.wish.contains(m.id()) && u.wish.size() >= 10) return err(613, "Your wish list is full");
                else if (!u.wish.contains(m.id())) u.wish.add(m.id());
                return ok();
            case "rentmovie.php":
                return rent(u, m, td, "1".equals(q.get("alc")) ? "card" : "credits");
            case "carrierrental.php":
                return rent(u, m, td, "carrier");
            case "getmovielink.php":
                return active(u, m) == null ? err(611, "Movie not rented") : ok() + cat.menu(m.id(), host, x -> extra(u, x));
            case "streamingIdService.php":
                if (q.getOrDefault("type", "").equals("set")) {
                    u.stid = q.getOrDefault("stid", "");
                    return ok();
                }
                if (u.downloads.contains(m.id())) return err(626, "This movie is downloaded on another device");
                return u.stid != null && !u.stid.equals(q.getOrDefault("stid", ""))
                        ? err(625, "Your account is streaming on another device") : ok();
            case "setmovietime.php":
                u.marks.put(m.id(), Long.parseLong(q.getOrDefault("offset_movie", "0")));
                return ok();
            default: // playmovie.php
                reports.add("playmovie.php movieid=" + m.id() + " " + u.email);
                return ok();
        }
    }

    private String user(String a, Map<String, String> q, HttpExchange ex, Account u) {
        String email = q.getOrDefault("email", "").trim().toLowerCase();
        switch (a) {
            case "autosignin": {
                String d = device(ex.getRequestHeaders());
                Account v = byDevice.get(d);
                if (v == null && "1".equals(q.get("createaccount"))) byDevice.put(d, v = new Account());
                return v == null ? err(622, "No account for this device") : signIn(ex, v);
            }
            case "signin": {
                Account v = byEmail.get(q.getOrDefault("username", "").trim().toLowerCase());
                return v != null && v.password.equals(q.get("password")) ? signIn(ex, v) : err(608, "Wrong e-mail address or password");
            }
            case "register": {
                String p = q.getOrDefault("password1", "");
                if (!email.contains("@") || p.isEmpty()) return err(619, "Enter an e-mail address and a password");
                if (!email.equals(q.getOrDefault("confirmemail", "").trim().toLowerCase()) || !p.equals(q.get("password2"))) {
                    return err(619, "The confirmation fields do not match");
                }
                if (byEmail.containsKey(email)) return err(620, "This e-mail address is already registered");
                Account v = new Account();
                v.email = email;
                v.password = p;
                byEmail.put(email, v);
                return signIn(ex, v);
            }
            case "forgetpass": {
                Account v = byEmail.get(email);
                if (v == null) return err(617, "E-mail address not found");
                // Unlike a service that really mails a new password, this one sends nothing: it
                // only replaces the stored password with "pw" plus six random digits, and tests
                // read it back through password().
                v.password = "pw" + String.format("%06d", random.nextInt(1000000));
                return err(200, "A new password has been sent");
            }
            case "signout":
                sessions.remove(String.valueOf(ex.getRequestHeaders().getFirst("X_MSPOT_SESSION")));
                return ok();
            case "userinfo": {
                if (u == null) return err(622, "Session invalid");
                String[] p = cat.plan(u.plan);
                StringBuilder b = new StringBuilder("<user>");
                el(el(el(el(el(b, "firstname", ""), "lastname", ""), "email", u.email), "phone", ""), "signup", u.signup);
                el(b, "subscription", p == null ? "" : u.canceled ? "Canceled" : p[2]);
                el(el(el(b, "subscriptionid", u.plan), "subscriptionexpire", u.plan == 0 ? 0 : 30), "credits", u.credits);
                el(el(el(b.append("<payment_profile>"), "lastname", ""), "firstname", ""), "cardnumber", u.card);
                return b.append("</payment_profile></user>").toString();
            }
            default:
                return err(400, "Unknown action");
        }
    }

    private String signIn(HttpExchange ex, Account u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        last = u;
        ex.getResponseHeaders().set("X-MSPOT-SESSION", token);
        return ok();
    }

    private String account(String a, Map<String, String> q, Account u) {
        switch (a) {
            case "account_hist": {
                StringBuilder b = new StringBuilder("<history>");
                for (String[] t : u.history) {
                    el(el(el(el(b.append("<transaction>"), "transactionid", t[0]), "date", t[1]), "credits", t[2]), "cost", t[3]);
                    b.append("</transaction>");
                }
                return b.append("</history>").toString();
            }
            case "change_pass": {
                String p = q.getOrDefault("password", "");
                if (p.isEmpty()) return err(619, "The password must not be empty");
                u.password = p;
                return ok();
            }
            case "change_email": {
                String e = q.getOrDefault("email", "").trim().toLowerCase();
                if (!e.contains("@")) return err(619, "Enter a valid e-mail address");
                if (byEmail.containsKey(e) && byEmail.get(e) != u) return err(620, "This e-mail address is already registered");
                byEmail.remove(u.email);
                byEmail.put(u.email = e, u);
                return ok();
            }
            // No payment is ever taken here. With a plan given, these actions always answer 600.
            // The account's plan and card change only through setPaid.
            case "change_card", "change_sub", "subscribe":
                if (!q.containsKey("plan")) return err(619, "The payment details are missing");
                return err(600, "Payment required");
            case "buy_credits":
                return err(600, "Payment required");
            default:
                return err(400, "Unknown action");
        }
    }

    /** Rents by credits, by the card on file or by carrier billing; free titles need neither. */
    private String rent(Account u, Catalog.Movie m, boolean td, String how) {
        if (td && !m.has3d()) return err(404, "No 3D version");
        long now = System.currentTimeMillis();
        for (Rental r : u.rentals) if (r.m == m && r.td == td && r.end > now) return err(612, "Already rented");
        String type = "free", credits = "0", cost = "0.00";
        if (!m.free(td)) {
            int c = m.credits(td);
            if (how.equals("credits") && u.credits >= c) {
                u.credits -= c;
                type = "club";
                credits = "-" + c;
                cost = "";
            } else if (how.equals("card") && !u.card.isEmpty()) {
                type = "alacarte";
                cost = m.price(td);
            } else {
                return err(600, "Payment required");
            }
        }
        u.rentals.add(new Rental(m, td, type, now, now + m.hours() * 3600000L));
        u.history.add(new String[] {String.valueOf(++txn), date(now), credits, cost});
        return ok();
    }

    private static Rental active(Account u, Catalog.Movie m) {
        long now = System.currentTimeMillis();
        for (int i = u.rentals.size() - 1; i >= 0; i--) {
            Rental r = u.rentals.get(i);
            if (r.m == m && r.end > now) return r;
        }
        return null;
    }

    private static String rental(Rental r) {
        StringBuilder b = new StringBuilder();
        return el(el(el(b, "purchasedate", date(r.start)), "purchasetype", r.type), "expiration", date(r.end)).toString();
    }

    private static String mark(Account u, Catalog.Movie m) {
        Long t = u.marks.get(m.id());
        return t == null ? "" : "<offset_movie>" + t + "</offset_movie>";
    }

    /** The signed-in account's own elements in a movie folder: its rental and its bookmark. */
    private static String extra(Account u, Catalog.Movie m) {
        if (u == null) return "";
        Rental r = active(u, m);
        return (r == null ? "" : rental(r)) + mark(u, m);
    }

    /** determineBillingType.php: {status, text}; no request parameter is the pass code check. */
    private String[] billingType(Map<String, String> q, Headers h) {
        Device v = devices.computeIfAbsent(device(h), k -> new Device());
        String r = q.get("request"), smsMdn = h.getFirst("X_MSPOT_SMS_MDN"), mdn = h.getFirst("X_MSPOT_MDN");
        if (r == null) {
            if (v.pass == null || !v.pass.equals(h.getFirst("X_MSPOT_PASSCODE"))) return new String[] {"403", "The pass code does not match"};
            v.pass = null;
            v.linked = true;
            return new String[] {"200", "Linked"};
        }
        switch (r) {
            case "link":
                if (blank(smsMdn)) return new String[] {"404", "No phone number"};
                v.pass = issue();
                return new String[] {"200", "Pass code sent"};
            case "request":
                return new String[] {v.linked ? "400" : "402", ""};
            case "disable":
                if (!v.linked) return new String[] {"402", "No linked device"};
                v.linked = false;
                return new String[] {"200", "Disabled"};
            case "mdn":
                return blank(mdn) ? new String[] {"404", "Phone number unknown"} : new String[] {"200", mdn};
            case "mdnsub":
                if (v.linked) return new String[] {"203", issue()};
                return blank(smsMdn) && blank(mdn) ? new String[] {"201", "subno"} : new String[] {"202", issue()};
            default:
                return new String[] {"400", "Unknown request"};
        }
    }

    private String issue() {
        // No SMS leaves this service. The four-digit code is only added to passCodes, where tests
        // pick it up through passCodes() or lastPassCode().
        String p = String.format("%04d", random.nextInt(10000));
        passCodes.add(p);
        return p;
    }
}
