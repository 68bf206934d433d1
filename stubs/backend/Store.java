// Stand-in for the app's backend: the in-memory store, the server's own configuration (countries,
// cities, vendors, catalogues) and the helpers the handlers share.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    // ---- configuration ----

    record Country(String code, String border, double priceFactor, boolean mpesa, String taxPattern) {
        String currency() { return Currency.getInstance(new Locale("", code)).getCurrencyCode(); }
    }

    static final Map<String, Country> COUNTRIES = Map.of(
            "KE", new Country("KE", "USD", 1.0, true, "^[apAP]\\d{9}[a-zA-Z]$"),
            "UG", new Country("UG", "USD", 30.0, false, "^\\d{10}$"),
            "TZ", new Country("TZ", "USD", 20.0, false, "^\\d{9}$"),
            "CI", new Country("CI", null, 5.0, false, "^[0-9]{7}[A-Z]$"));
    static final double USD_PER_KES = 1 / 130.0, VAT = 0.16;

    /** Cities double as the collection centres of inter-county parcels. */
    record City(String code, String name, String country, double lat, double lng) {
        double[] at() { return new double[] {lat, lng}; }
    }

    static final List<City> CITIES = List.of(
            new City("NBO", "Nairobi", "KE", -1.2864, 36.8172), new City("MBA", "Mombasa", "KE", -4.0435, 39.6682),
            new City("KSM", "Kisumu", "KE", -0.0917, 34.7680), new City("NKR", "Nakuru", "KE", -0.3031, 36.0800),
            new City("KLA", "Kampala", "UG", 0.3476, 32.5825), new City("DAR", "Dar es Salaam", "TZ", -6.7924, 39.2083),
            new City("ABJ", "Abidjan", "CI", 5.3600, -4.0083));

    /** Prices in KES, scaled to the account's currency by its country's price factor (or USD_PER_KES); freight is per 20 ft container. */
    record Vendor(int id, String name, String size, int base, int perKm, int etaMinutes, String description) {}

    static final List<Vendor> VENDORS = List.of(
            new Vendor(1, "Bike", "Small", 150, 30, 15, "Parcels up to 20 kg"),
            new Vendor(2, "Pick-up", "Medium", 500, 60, 30, "Open or closed pick-up, up to 1 tonne"),
            new Vendor(3, "Van", "Medium", 800, 80, 30, "Closed van, up to 2 tonnes"),
            new Vendor(10, "3T Truck", "Large", 2500, 150, 60, "Truck up to 3 tonnes"),
            new Vendor(14, "10T Truck", "Large", 5000, 250, 90, "Truck up to 10 tonnes"),
            new Vendor(26, "Inter-county", "Large", 400, 12, 120, "Parcel between towns through collection centres"),
            new Vendor(25, "Freight", "Freight", 20000, 200, 240, "Containers"));
    static final int INTER_COUNTY_MIN_KM = 100, INTER_COUNTY_MAX_KG = 30, INTER_COUNTY_PER_KG = 50;

    record Reason(int id, String text, int action, int feePercent, Set<Integer> states) {}

    static final List<Reason> REASONS = List.of(
            new Reason(1, "I want to change the pick-up time", 1, 0, Set.of(1, 2, 3)),
            new Reason(2, "I entered the wrong locations", 4, 0, Set.of(1, 2, 3)),
            new Reason(3, "The driver is taking too long", 5, 0, Set.of(2, 3)),
            new Reason(4, "I no longer need the delivery", 2, 10, Set.of(1, 2, 3, 4)),
            new Reason(5, "Other", 2, 10, Set.of(1, 2, 3, 4)));

    static final List<List<String>> RATING_TAGS = List.of(List.of("Rude", "Late", "Damaged goods"), List.of("Late", "Poor communication"),
            List.of("Slow", "Poor communication"), List.of("Polite", "On time"), List.of("Polite", "On time", "Careful handling"));

    record Category(int id, String name, String description, boolean social) {}

    static final List<Category> CATEGORIES = List.of(
            new Category(1, "E-commerce", "Online shop delivering to customers", false),
            new Category(2, "Retail", "Physical shop", false),
            new Category(3, "Social media business", "Selling through Instagram or Facebook", true),
            new Category(4, "Wholesale", "Supplies to other businesses", false));
    static final List<String> INDUSTRIES = List.of("Food and beverages", "Fashion", "Electronics", "Health", "Agriculture");
    static final List<String> FREIGHT_PRODUCTS = List.of("General goods", "Perishables", "Building materials", "Chemicals");

    // ---- stored data ----

    static final class Person {
        final int id;
        String name, email, phone, passwordHash, country, facebookId, defaultKind;
        Account peer, biz;
        boolean signedInBefore;

        Person(int id, String name, String email, String phone, String country, String facebookId, String defaultKind) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.phone = phone;
            this.country = country;
            this.facebookId = facebookId;
            this.defaultKind = defaultKind;
        }
    }

    /** A personal ("peer") or business ("biz") account of a person. */
    static final class Account {
        final String kind;
        final Person person;
        int userId, copId, payOption = 1, payMethod;
        String currency, language = "en", freshchatId, fcmToken;
        String copName, contactPerson, copEmail, copPhone, taxPin, instagram, facebookLink;
        Integer businessUnit, industryId, categoryId, verifiedSocial, socialStatus, npsScore;
        final Map<String, Integer> balances = new HashMap<>();
        final Map<String, Integer> coupons = new LinkedHashMap<>(); // code -> uses left
        final List<String> cards = new ArrayList<>();
        final List<JsonObject> locations = new ArrayList<>();

        Account(String kind, Person person) { this.kind = kind; this.person = person; }

        int balance(String currency) { return balances.getOrDefault(currency, 0); }

        void credit(String currency, int amount) { balances.merge(currency, amount, Integer::sum); }

        String copIdText() { return kind.equals("biz") ? String.valueOf(copId) : "0"; }
    }

    /** A price quote ("PR" number, in quotes) until confirm_order makes it an order ("SO" number). */
    static final class Order {
        String no, currency, polyline, date, schedule, note = "", tag, parent, edits, promo;
        Account account;
        Vendor vendor;
        int cost, baseFee, discount, paid, payMethod, payOption, confirm, delivery, main = 1, rating;
        double km;
        JsonArray path, instructions = new JsonArray(), ratingTags = new JsonArray();
        JsonObject packageDetails, interCounty, freight;
        Rider rider, preferred;
        final List<JsonObject> log = new ArrayList<>(); // newest first
        final List<String> children = new ArrayList<>();
    }

    static final class Rider {
        final int id, vendor;
        final String name, phone, plate, sim;
        double lat, lng;
        int ratingSum, ratingCount;
        boolean busy;

        Rider(int id, String name, String phone, String plate, int vendor, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.plate = plate;
            this.vendor = vendor;
            this.sim = "SIM" + id;
            this.lat = lat;
            this.lng = lng;
        }

        double rating() { return ratingCount == 0 ? 0.0 : (double) ratingSum / ratingCount; }
    }

    static final class Payment {
        String id, ref, currency, status = "pending", cardToSave;
        Account account;
        int amount;
        boolean tds; // waiting for the card issuer's 3-D Secure check
    }

    record Promo(String code, int type, double value, int maxDiscount, int redemptions, String endDate) {}

    final Map<Integer, Person> persons = new HashMap<>();
    final Map<Integer, Account> accounts = new HashMap<>(), cops = new HashMap<>();
    final Map<String, Order> quotes = new HashMap<>(), orders = new LinkedHashMap<>();
    final Map<Integer, Rider> riders = new LinkedHashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<String, Promo> promos = new HashMap<>();
    final Map<String, String[]> verifications = new HashMap<>(); // request_id -> {number, code}
    final Map<String, String> resets = new HashMap<>(); // email -> nonce
    final List<String[]> outbox = new ArrayList<>(); // {to, text}: texts, calls and emails sent
    private int seq = 1000;

    int next() { return ++seq; }

    Person personByEmail(String email) {
        return persons.values().stream().filter(p -> p.email.equalsIgnoreCase(String.valueOf(email).trim())).findFirst().orElse(null);
    }

    Person personByPhone(String phone) { return persons.values().stream().filter(p -> samePhone(p.phone, phone)).findFirst().orElse(null); }

    Account addAccount(Person p, String kind, String currency, String language) {
        Account a = new Account(kind, p);
        a.userId = next();
        a.currency = currency;
        a.language = language;
        a.payMethod = COUNTRIES.get(p.country).mpesa() ? 1 : 5;
        accounts.put(a.userId, a);
        if (kind.equals("biz")) {
            a.copId = next();
            cops.put(a.copId, a);
            p.biz = a;
        } else p.peer = a;
        return a;
    }

    /** The account a request names (cop_id, else cop_user_id / user_id), else the caller's personal one; it must be the caller's. */
    Account account(Person me, JsonObject o) {
        int cop = num(o, "cop_id", num(o, "copid", 0));
        int user = num(o, "cop_user_id", num(o, "user_id", num(o, "userid", num(o, "individual_id", 0))));
        Account a = cop > 0 ? cops.get(cop) : user > 0 ? accounts.get(user) : me == null ? null : me.peer != null ? me.peer : me.biz;
        if (a == null || a.person != me) throw fail(404, "Account not found");
        return a;
    }

    // ---- helpers ----

    static final class Fail extends RuntimeException {
        final int code;
        final String reason;

        Fail(int code, String message, String reason) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    static Fail fail(int code, String message) { return new Fail(code, message, message); }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], tree(keysAndValues[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) { return v instanceof JsonElement e ? e : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v); }

    static JsonArray arr(List<?> items) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(tree(i)));
        return a;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String need(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || s.isBlank()) throw fail(400, key + " is required");
        return s.trim();
    }

    static int num(JsonObject o, String key, int def) {
        String s = str(o, key);
        try {
            return s == null || s.isBlank() ? def : (int) Math.round(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            throw fail(400, key + " must be a number");
        }
    }

    static boolean bool(JsonObject o, String key) { return "true".equalsIgnoreCase(str(o, key)) || "1".equals(str(o, key)); }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    /** Same number whether written +254 7.. or 07..: the last 9 digits match. */
    static boolean samePhone(String a, String b) {
        String x = digits(a), y = digits(b);
        return x.length() >= 9 && y.length() >= 9 && x.substring(x.length() - 9).equals(y.substring(y.length() - 9));
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" (UTC) or ISO with an offset; null when absent. */
    static Instant parseTime(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return s.contains("T") ? OffsetDateTime.parse(s).toInstant() : LocalDateTime.parse(s, DATE).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            throw fail(400, "Not a date: " + s);
        }
    }

    /** A waypoint's "lat,lng". */
    static double[] coords(JsonObject waypoint) {
        String[] parts = String.valueOf(str(waypoint, "coordinates")).split(",");
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw fail(400, "Bad coordinates: " + str(waypoint, "coordinates"));
        }
    }

    static List<double[]> points(JsonArray path) {
        List<double[]> points = new ArrayList<>();
        path.forEach(w -> points.add(coords(w.getAsJsonObject())));
        return points;
    }

    /** Great-circle distance in km (haversine). */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static City nearestCity(double[] p) {
        City best = CITIES.get(0);
        for (City c : CITIES) if (km(p, c.at()) < km(p, best.at())) best = c;
        return best;
    }

    /** Google's encoded polyline of the points. */
    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[] {lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }
}
