// Stands in for the movie service's catalogue data: reads stubs/data/catalog.txt (movies, folders,
// club plans, credit packs, join-club texts, ads, app versions) and writes them as the XML the app's
// parsers read.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class Catalog {
    /** A movie line: see the field list at the top of catalog.txt. */
    static final class Movie {
        final String[] f;
        Movie(String[] f) { this.f = f; }
        String id() { return f[1]; }
        int hours() { return Integer.parseInt(f[5]); }
        boolean has3d() { return !f[12].isEmpty(); }
        String price(boolean td) { return td ? f[12] : f[8]; }
        int credits(boolean td) { return Integer.parseInt(td ? f[13] : f[10]); }
        boolean free(boolean td) { String p = price(td); return p.equals("0") || p.equals("0.00"); }
        boolean matches(String q) {
            String s = (f[2] + " " + f[6] + " " + f[14]).toLowerCase();
            return !q.isBlank() && s.contains(q.toLowerCase().trim());
        }
    }

    final Map<String, Movie> movies = new LinkedHashMap<>();
    final Map<String, String[]> folders = new LinkedHashMap<>();
    final List<String[]> plans = new ArrayList<>(), packs = new ArrayList<>(), texts = new ArrayList<>(),
            ads = new ArrayList<>();
    /** The v line: newest version, lowest supported version, upgrade notice. */
    final String[] versions = {"v", "", "", ""};

    Catalog(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "m" -> movies.put(f[1], new Movie(f));
                case "f" -> folders.put(f[1], f);
                case "p" -> plans.add(f);
                case "c" -> packs.add(f);
                case "j" -> texts.add(f);
                case "a" -> ads.add(f);
                case "v" -> System.arraycopy(f, 0, versions, 0, 4);
                default -> throw new IOException("bad line in " + file + ": " + line);
            }
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static StringBuilder el(StringBuilder b, String name, Object value) {
        return b.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
    }

    private static void link(StringBuilder b, String url, String name, int bitrate, boolean trailer) {
        b.append("<videolink>");
        el(el(el(b, "link", url), "name", name), "bitrate", bitrate);
        if (trailer) el(b, "linktype", "Trailer");
        b.append("</videolink>");
    }

    /**
     * One movie as a folder element (tag "folder", or "three_d" for the nested 3D version), with
     * chapters and links; extra holds the caller's per-account elements, already written.
     */
    static void movie(StringBuilder b, Movie m, String host, String tag, boolean td, String extra) {
        String[] f = m.f;
        String stream = host + "/stream.php?id=" + f[1] + "&q=";
        b.append('<').append(tag).append('>');
        el(b, "id", f[1]);
        el(b, "title", td ? f[2] + " 3D" : f[2]);
        el(el(el(el(el(el(b, "description", f[15]), "year", f[3]), "rating", f[4]), "renttime", f[5]), "genre", f[6]), "length", f[7]);
        el(el(b, "logo", host + "/img.php?f=m" + f[1] + ".png"), "actors", f[14]);
        String price = m.price(td), club = td ? price : f[9];
        el(el(el(b, "rentprice", price), "rentprice_alc", price), "rentprice_club", club);
        el(b, "club_savings", String.format(Locale.ROOT, "%.2f", Double.parseDouble(price) - Double.parseDouble(club)));
        el(el(el(b, "rentcredits", m.credits(td)), "delaydays", 0), "club", f[11]);
        el(el(el(b, "alc", f[11].equals("1") ? 0 : 1), "can_watch", 1), "can_buy", 1);
        el(b, "is_three_d", td ? 1 : 0);
        b.append(extra);
        if (!td && m.has3d()) movie(b, m, host, "three_d", true, "");
        b.append("<content>");
        if (td) {
            link(b, stream + "3D", "3D", 900, false);
        } else {
            String[] chapters = f[16].split(";");
            for (int i = 0; i < chapters.length; i++) {
                String[] c = chapters[i].split("@");
                b.append("<chapter>");
                el(el(el(el(b, "id", f[1] + "-" + (i + 1)), "title", c[0]), "logo", host + "/img.php?f=ch.png"), "offset", c[1]);
                el(el(b, "chaptertype", "Chapter"), "chapternumber", i + 1);
                link(b, stream + "SD&ch=" + (i + 1), "SD", 300, false);
                b.append("</chapter>");
            }
            link(b, stream + "SD", "SD", 300, false);
            link(b, stream + "HD", "HD", 800, false);
            link(b, stream + "trailer", "SD", 300, true);
        }
        b.append("</content></").append(tag).append('>');
    }

    /** clubmenu.php: a folder of movies, a category list, or one movie; null for an unknown id. */
    String menu(String id, String host, Function<Movie, String> extra) {
        StringBuilder b = new StringBuilder("<menu>");
        String[] f = folders.get(id);
        if (f == null && !movies.containsKey(id)) return null;
        if (f == null) return list(b, "menu", List.of(movies.get(id)), host, extra).toString();
        el(el(el(b, "id", f[1]), "title", f[2]), "description", f[3]);
        List<Movie> items = new ArrayList<>();
        for (String i : f[4].split(",")) {
            if (movies.containsKey(i)) items.add(movies.get(i));
            else el(el(el(b.append("<folder>"), "id", i), "title", folders.get(i)[2]), "description", folders.get(i)[3]).append("</folder>");
        }
        return list(b, "menu", items, host, extra).toString();
    }

    /** Appends the movies as folders, then the end tag of the element b has open. */
    static StringBuilder list(StringBuilder b, String tag, Iterable<Movie> items, String host, Function<Movie, String> extra) {
        for (Movie m : items) movie(b, m, host, "folder", false, extra.apply(m));
        return b.append("</").append(tag).append('>');
    }

    /** The ad service's answer: at most limit ads from the data file. */
    String ads(String host, int limit) {
        StringBuilder b = new StringBuilder("<advertisement>");
        for (String[] a : ads.subList(0, Math.min(limit, ads.size()))) {
            b.append("<ad_item>");
            el(el(el(el(el(b, "adid", a[1]), "weight", a[2]), "title", a[3]), "description", a[4]), "url", a[5]);
            el(el(el(b, "start_datetime", "2000-01-01 00:00:00"), "expiration_datetime", "2099-12-31 23:59:59"), "state", 1);
            for (String n : new String[] {"impressionCount", "impressionLimit", "clickCount", "clickLimit", "referenceID",
                    "impressionSoftLimit", "clickSoftLimit", "impressionOverSoftLimit", "clickOverSoftLimit"}) {
                el(b, n, 0);
            }
            b.append("<ad_key_value_data><key>image</key><value>x</value>");
            el(b, "data", host + "/img.php?f=" + a[6]).append("</ad_key_value_data></ad_item>");
        }
        return b.append("</advertisement>").toString();
    }

    String plans() {
        StringBuilder b = new StringBuilder("<subscriptions>");
        for (String[] p : plans) {
            b.append("<subscription>");
            el(el(el(el(el(b, "id", p[1]), "name", p[2]), "credits", p[3]), "cost", p[4]), "plan_change_prompt", p[5]);
            b.append("</subscription>");
        }
        return b.append("</subscriptions>").toString();
    }

    /** Credit packs; only the pack with the given id, or all of them for null. */
    String packs(String only) {
        StringBuilder b = new StringBuilder("<credits>");
        for (String[] c : packs) if (only == null || only.equals(c[1])) el(el(el(b.append("<credit>"), "id", c[1]), "amount", c[2]), "cost", c[3]).append("</credit>");
        return b.append("</credits>").toString();
    }

    String joinClub() {
        StringBuilder b = new StringBuilder("<resources>");
        for (String[] t : texts) b.append("<string name=\"").append(esc(t[1])).append("\">").append(esc(t[2])).append("</string>");
        return b.append("</resources>").toString();
    }

    String[] plan(int id) {
        for (String[] p : plans) if (p[1].equals(String.valueOf(id))) return p;
        return null;
    }
}
