// Stand-in for the app's backend: prices, orders and their life (tracking, schedule, edit, cancel,
// rating), riders, saved locations and the home screen's initial data.
package backend;

import static backend.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OrderApi {
    private final Store s;
    private final Tokens tokens;

    OrderApi(Store s, Tokens tokens) { this.s = s; this.tokens = tokens; }

    // ---- prices: one quote per vendor, from the path's distance ----

    Object price(BackendServer.Req r) {
        JsonObject v = r.values();
        Account a = s.account(r.me, v);
        AccountApi.country(str(v, "country_code") != null ? str(v, "country_code") : a.person.country);
        double factor = COUNTRIES.values().stream().filter(x -> x.currency().equals(a.currency)).mapToDouble(Country::priceFactor).findFirst().orElse(USD_PER_KES);
        JsonArray path = waypoints(v);
        JsonObject freight = v.get("freight_order_details") instanceof JsonObject f ? f : null;
        String edits = bool(v, "is_edit") ? order(r, need(v, "order_no")).no : null;
        Instant start = parseTime(str(v, "schedule_time"));
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        Order q = null;
        for (Vendor vendor : VENDORS) {
            q = draft(a, vendor, path);
            if ((vendor.id() == 25) != (freight != null) || vendor.id() == 26 && (q.km < INTER_COUNTY_MIN_KM || edits != null)) continue;
            q.no = "PR" + s.next();
            q.freight = freight;
            q.edits = edits;
            q.cost = cost(vendor, q.km, factor, freight);
            q.baseFee = cost(vendor, 0, factor, freight);
            q.schedule = start == null ? null : DATE.format(start);
            q.tag = str(v, "order_type_tag");
            s.quotes.put(q.no, q);
            int eta = (vendor.etaMinutes() + (int) (q.km * 2)) * 60;
            JsonObject tier = obj("id", q.no, "tier_name", vendor.name(), "vendor_name", vendor.name(), "vendor_id", vendor.id(), "cost", q.cost,
                    "discount_amount", 0, "return_cost", q.cost / 2, "tier_description", vendor.description(), "best_option", false,
                    "tier_sub_title", String.format(Locale.ROOT, "%.1f km", q.km), "tier_tag", vendor.size().toLowerCase(Locale.ROOT), "status", true, "fixed_cost", true,
                    "customer_eta", DATE.format(start != null ? start : tokens.now().plusSeconds(eta)), "eta", eta, "available", true,
                    "available_options", obj("refrigerated", false, "flatbed", vendor.size().equals("Large")));
            if (vendor.id() == 26) tier.add("inter_county_info", interCounty(points(path), factor, a.currency));
            if ("dedicated_order".equals(q.tag)) tier.addProperty("price_type", "standard_rate_per_km");
            groups.computeIfAbsent(vendor.size(), k -> new JsonArray()).add(tier);
        }
        JsonArray economy = new JsonArray();
        groups.forEach((size, tiers) -> {
            JsonObject cheapest = tiers.get(0).getAsJsonObject();
            for (JsonElement t : tiers) if (t.getAsJsonObject().get("cost").getAsInt() < cheapest.get("cost").getAsInt()) cheapest = t.getAsJsonObject();
            cheapest.addProperty("best_option", true);
            economy.add(obj("tier_name", size, "price_tiers", tiers));
        });
        return obj("status", true, "values", obj("economy_price_tiers", economy, "currency", a.currency, "payment_option", a.payOption,
                "polyline", arr(List.of(q.polyline)), "fixed_cost", true, "client_id", String.valueOf(a.userId), "delay_status", false, "path", path,
                "from_name", name(path, 0), "to_name", name(path, path.size() - 1), "distance_km", Math.round(q.km * 10) / 10.0));
    }

    /** values.path is JSON text {"path":[waypoint...]}; each waypoint gets a waypoint_id. */
    private JsonArray waypoints(JsonObject v) {
        JsonElement p = v.get("path");
        try {
            if (p != null && p.isJsonPrimitive()) p = JsonParser.parseString(p.getAsString());
            if (p != null && p.isJsonObject()) p = p.getAsJsonObject().get("path");
        } catch (RuntimeException e) {
            throw fail(400, "path is not valid JSON");
        }
        if (p == null || !p.isJsonArray() || p.getAsJsonArray().size() < 2) throw fail(400, "path needs a pick-up and a drop-off");
        JsonArray out = new JsonArray();
        for (JsonElement w : p.getAsJsonArray()) {
            JsonObject copy = w.getAsJsonObject().deepCopy();
            copy.addProperty("waypoint_id", "W" + s.next());
            out.add(copy);
        }
        return out;
    }

    private static String name(JsonArray path, int i) { return str(path.get(i).getAsJsonObject(), "name"); }

    /** An unnumbered order along the path: its distance and polyline. */
    private static Order draft(Account a, Vendor vendor, JsonArray path) {
        Order o = new Order();
        o.account = a;
        o.vendor = vendor;
        o.currency = a.currency;
        o.path = path;
        List<double[]> points = points(path);
        for (int i = 1; i < points.size(); i++) o.km += km(points.get(i - 1), points.get(i));
        o.polyline = polyline(points);
        return o;
    }

    private static int cost(Vendor v, double km, double factor, JsonObject freight) {
        double units = 1;
        if (freight != null) {
            JsonElement list = freight.get("containers") instanceof JsonObject c ? c.get("container_details") : null;
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) throw fail(400, "Add at least one container");
            units = 0;
            for (JsonElement c : list.getAsJsonArray()) units += num(c.getAsJsonObject(), "container_size_feet", 20) >= 40 ? 1.5 : 1;
        }
        double amount = units * (v.base() + v.perKm() * km) * factor;
        return factor < 1 ? (int) Math.ceil(amount) : (int) Math.round(amount / 10) * 10;
    }

    /** Bike legs to and from the collection centres nearest the two ends. */
    private JsonObject interCounty(List<double[]> points, double factor, String currency) {
        double[] first = points.get(0), last = points.get(points.size() - 1);
        City from = nearestCity(first), to = nearestCity(last);
        int perKg = cost(new Vendor(0, "", "", INTER_COUNTY_PER_KG, 0, 0, ""), 0, factor, null);
        return obj("pickup_deliveries", arr(List.of(partner(km(first, from.at()), factor, currency))),
                "destination_deliveries", arr(List.of(partner(km(to.at(), last), factor, currency))), "partner_delivery_available", true,
                "max_weight", INTER_COUNTY_MAX_KG, "cost_per_kg", obj("currency", currency, "value", perKg),
                "pickup_collection_center", centre(from), "destination_collection_center", centre(to));
    }

    /** A bike leg's quote; the order it is chosen for (pickup_pricing_uuid, destination_pricing_uuid) adds its cost. */
    private JsonObject partner(double km, double factor, String currency) {
        Order leg = new Order();
        leg.vendor = VENDORS.get(0);
        leg.no = "P" + s.next();
        leg.cost = cost(leg.vendor, km, factor, null);
        s.quotes.put(leg.no, leg);
        return obj("id", leg.no, "vendor_id", leg.vendor.id(), "vendor_name", leg.vendor.name(), "cost", leg.cost, "vat_amount", (int) Math.round(leg.cost * VAT), "currency", currency);
    }

    private static JsonObject centre(City c) {
        return obj("name", c.name() + " collection centre", "address", c.name() + " collection centre, " + c.country(), "coordinates", c.lat() + "," + c.lng());
    }

    // ---- placing orders: a quote becomes the order ----

    Object confirm(BackendServer.Req r) { return place(r.me, r.values()); }

    Object confirmNoDestination(BackendServer.Req r) {
        if (!(r.body().get("values") instanceof JsonArray values)) throw fail(400, "values must be a list");
        JsonArray out = new JsonArray();
        for (JsonElement v : values) {
            // one item per vehicle, each on the same price: the next vehicle gets its own copy of the quote
            String id = str(v.getAsJsonObject(), "pricing_uuid");
            Order quote = s.quotes.get(String.valueOf(id)), next = null;
            if (quote != null) {
                next = draft(quote.account, quote.vendor, quote.path);
                next.no = id;
                next.cost = quote.cost;
                next.baseFee = quote.baseFee;
                next.schedule = quote.schedule;
                next.tag = quote.tag;
            }
            try {
                out.add(place(r.me, v.getAsJsonObject()));
            } catch (Fail f) {
                out.add(obj("status", false, "message", f.getMessage(), "reason", f.reason));
            }
            if (next != null && !s.quotes.containsKey(id)) s.quotes.put(id, next);
        }
        return out;
    }

    private JsonObject place(Person me, JsonObject v) {
        Account a = s.account(me, v);
        Order o = s.quotes.get(String.valueOf(str(v, "pricing_uuid") != null ? str(v, "pricing_uuid") : str(v, "trans_no")));
        if (o == null || o.account != a || o.edits != null) throw fail(404, "The price has expired, request a new one");
        JsonObject promo = v.get("promo_code_details") instanceof JsonObject p ? p : new JsonObject();
        String code = str(promo, "promo_code") == null ? "" : str(promo, "promo_code").trim().toUpperCase(Locale.ROOT);
        if (!code.isEmpty() && a.coupons.getOrDefault(code, 0) <= 0) throw fail(400, "Promo code " + code + " is not available on this account");
        int discount = code.isEmpty() ? 0 : Math.min(Math.max(num(promo, "discount_amount", 0), 0), o.cost);
        o.payMethod = num(v, "payment_method", a.payMethod);
        o.payOption = a.payOption;
        if (o.payMethod != 5 && o.vendor.id() != 26) charge(o, o.cost - discount); // inter-county: paid from its timeline
        o.promo = code;
        o.discount = discount;
        s.quotes.remove(o.no);
        o.no = "SO" + s.next();
        o.date = DATE.format(tokens.now());
        Instant at = parseTime(str(v, v.has("schedule_time") ? "schedule_time" : "schedule_start_time"));
        if (at != null || o.schedule == null) o.schedule = at == null ? o.date : DATE.format(at);
        o.note = str(v, "note") == null ? "" : str(v, "note");
        if (v.has("order_type_tag")) o.tag = str(v, "order_type_tag");
        if (v.get("waypoint_instructions") instanceof JsonArray w) o.instructions = w;
        if (v.get("package_details") instanceof JsonObject pd) o.packageDetails = pd;
        if (v.get("inter_county_order_details") instanceof JsonObject ic) {
            o.interCounty = ic;
            for (String leg : List.of("pickup_pricing_uuid", "destination_pricing_uuid")) o.cost += s.quotes.getOrDefault(str(ic, leg), new Order()).cost;
        }
        if (v.get("rider_details") instanceof JsonObject rd) o.preferred = s.riders.values().stream()
                .filter(x -> x.sim.equals(str(rd, "sim_card_sn")) || samePhone(x.phone, str(rd, "rider_phone"))).findFirst().orElse(null);
        log(o, 1, "Order placed");
        s.orders.put(o.no, o);
        if (o.freight != null) for (JsonElement c : o.freight.getAsJsonObject("containers").getAsJsonArray("container_details")) {
            JsonObject to = c.getAsJsonObject().get("container_destination") instanceof JsonObject d ? d : o.path.get(o.path.size() - 1).getAsJsonObject();
            Order child = draft(a, o.vendor, arr(List.of(o.path.get(0), to)));
            child.no = "SO" + s.next();
            child.parent = o.no;
            child.date = o.date;
            child.schedule = o.schedule;
            child.freight = obj("containers", obj("container_details", arr(List.of(c))), "product_category_id", num(o.freight, "product_category_id", 1));
            log(child, 1, "Order placed");
            s.orders.put(child.no, child);
            o.children.add(child.no);
        }
        return obj("status", true, "respond", obj("order_no", o.no), "original_data", obj("values", obj("amount", o.cost)),
                "message", "Order placed", "reason", "Order placed");
    }

    /** Takes the amount from the balance; a prepaid account needs enough (a negative amount refunds). */
    private static void charge(Order o, int amount) {
        int balance = o.account.balance(o.currency);
        if (amount > 0 && o.payOption == 1 && balance < amount) throw fail(409, "Your balance is too low: pay " + o.currency + " " + (amount - balance) + " first");
        o.account.credit(o.currency, -amount);
        o.paid += amount;
    }

    private void log(Order o, int type, String message) { o.log.add(0, obj("log_type", type, "message", message, "time", DATE.format(tokens.now()))); }

    // ---- the order as the app reads it ----

    private Order order(BackendServer.Req r, String no) {
        Order o = s.orders.get(no);
        if (o == null || o.account.person != r.me) throw fail(404, "Order " + no + " not found");
        return o;
    }

    /** The caller's order named by order_no, still neither cancelled nor delivered. */
    private Order open(BackendServer.Req r) {
        Order o = order(r, need(r.body(), "order_no"));
        if (o.main == 2 || o.delivery >= 3) throw fail(409, "Order " + o.no + " is already " + (o.main == 2 ? "cancelled" : "delivered"));
        return o;
    }

    JsonObject orderJson(Order o) {
        Rider d = o.rider;
        String to = name(o.path, o.path.size() - 1);
        JsonObject j = obj("status", true, "order_no", o.no, "main_status", o.main, "confirm_status", o.confirm, "delivery_status", o.delivery,
                "order_cost", o.cost, "amount", o.cost, "order_currency", o.currency, "currency", o.currency, "order_date", o.date, "date_time", o.date,
                "schedule_time", o.schedule, "payment_method", o.payMethod, "payment_option", o.payOption, "path", o.path, "polyline", o.polyline,
                "pricing", obj("base_fee", o.baseFee, "distance_fee", o.cost - o.baseFee, "destination_fee", 0, "insurance_fee", 0,
                        "discount", o.discount, "total_cost", o.cost, "order_type_tag", o.tag),
                "order_details", obj("delivery_status", o.delivery, "polyline", arr(List.of(o.polyline)), "errand_mode", false),
                "rider", obj("rider_id", d == null ? 0 : d.id, "vendor_id", o.vendor.id(), "vendor_type", o.vendor.id(), "rider_photo", "",
                        "rider_name", d == null ? "" : d.name, "rider_phone", d == null ? "" : d.phone, "number_plate", d == null ? "" : d.plate,
                        "vehicle_name", d == null ? null : o.vendor.name(), "rider_rating", d == null ? 0.0 : d.rating(), "phone_no_1", d == null ? "" : d.sim),
                "rider_id", d == null ? 0 : d.id, "delivery_log", arr(o.log), "order_notes", arr(List.of(obj("msg", o.note))),
                "waypoint_instructions", o.instructions, "package_details", o.packageDetails, "rider_deliver_img", new JsonArray(), "rating", o.rating,
                "rating_tags", o.ratingTags,
                "user", obj("name", o.account.person.name, "email", o.account.person.email), "to_details", obj("to_name", to));
        if (o.parent != null) j.addProperty("parent_order_no", o.parent);
        if (o.freight != null) {
            String status = o.main == 2 ? "cancelled" : o.delivery >= 3 ? "delivered" : o.delivery >= 1 ? "in_transit" : "pending";
            JsonObject details = o.freight.deepCopy();
            details.addProperty("freight_status", status);
            j.add("freight_order_details", details);
            j.addProperty("freight_status", status);
            j.add("child_orders", arr(o.children.stream().map(n -> orderJson(s.orders.get(n))).toList()));
        }
        if (o.interCounty != null) {
            JsonObject details = o.interCounty.deepCopy();
            details.addProperty("cancellable", o.main == 1 && o.confirm == 0);
            details.addProperty("order_no", o.no);
            j.add("inter_county_order_details", details);
            // M-Pesa payments settled with the order's number as reference go to the order
            int settled = s.payments.values().stream().filter(p -> o.no.equals(p.ref) && p.status.equals("success")).mapToInt(p -> p.amount).sum();
            if (o.main != 2 && settled > o.paid) {
                o.account.credit(o.currency, o.paid - settled);
                o.paid = settled;
            }
            int due = o.cost - o.discount - o.paid;
            List<JsonObject> steps = List.of(step(o, 1, obj("message", "Order placed")), due > 0 ? obj("message", "Pay " + o.currency + " " + due
                    + " for the delivery", "action", "payment", "cost", due, "currency", o.currency) : obj("message", "Paid", "status", "visited"),
                    step(o, 3, obj("message", "Collected from the sender")), step(o, 4, obj("message", "On the way to " + to)), step(o, 5, obj("message", "Delivered")));
            String next = "ongoing";
            for (JsonObject step : steps) if (!step.has("status")) {
                step.addProperty("status", next);
                next = "pending";
            }
            j.add("order_timeline", arr(steps));
        }
        return j;
    }

    /** A timeline step, visited (at the time of its log entry, ISO as the app reads it) once the order's delivery log has that type. */
    private static JsonObject step(Order o, int logType, JsonObject step) {
        o.log.stream().filter(e -> e.get("log_type").getAsInt() == logType).findFirst().ifPresent(e -> {
            step.addProperty("status", "visited");
            step.addProperty("timestamp", parseTime(e.get("time").getAsString()).atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")));
        });
        return step;
    }

    Object pendingDelivery(BackendServer.Req r) {
        JsonObject j = orderJson(order(r, need(r.body(), "order_no")));
        if (!bool(r.body(), "freight_order")) return j;
        return obj("status", true, "path", j.get("path"), "polyline", j.get("polyline"), "child_orders", j.has("child_orders") ? j.get("child_orders") : new JsonArray());
    }

    Object history(BackendServer.Req r) {
        List<JsonObject> list = ordersOf(s.account(r.me, r.body())).stream().map(this::orderJson).toList();
        return obj("status", true, "data", arr(list), "message", list.isEmpty() ? "No orders yet" : "");
    }

    /** The account's orders (not freight children), newest first. */
    private List<Order> ordersOf(Account a) {
        List<Order> list = new ArrayList<>();
        s.orders.values().stream().filter(o -> o.account == a && o.parent == null).forEach(o -> list.add(0, o));
        return list;
    }

    /** The home screen's data: currency, country, the city near the device, and the order to follow or to rate. */
    Object initialData(BackendServer.Req r) {
        JsonObject p = r.body().get("params") instanceof JsonObject o ? o : r.body();
        Account a = s.account(r.me, p);
        String location = str(p, "location");
        City city = location != null && location.contains(",") ? nearestCity(coords(obj("coordinates", location)))
                : CITIES.stream().filter(c -> c.country().equals(a.person.country)).findFirst().orElseThrow();
        Order last = ordersOf(a).stream().filter(o -> o.main == 1 && (o.delivery <= 2 || o.rating == 0)).findFirst().orElse(null);
        JsonObject pending = last == null ? obj("status", false) : obj("status", true, "order_no", last.no, "delivery_status", last.delivery,
                "rider_id", last.rider == null ? 0 : last.rider.id, "rider_name", last.rider == null ? "" : last.rider.name,
                "rider_details", obj("full_photo_base", ""), "msg", "How was the delivery of order " + last.no + "?");
        return obj("status", true, "initial_data", obj("default_currency", a.currency, "country", a.person.country,
                "available_vendors", obj("city_code", city.code(), "vendors", arr(VENDORS.stream().map(Vendor::id).toList())),
                "cop_type", a.businessUnit == null ? 0 : a.businessUnit, "pending_delivery", pending));
    }

    // ---- changing an order ----

    Object schedule(BackendServer.Req r) {
        Order o = open(r);
        Instant at = parseTime(need(r.body(), "date_time"));
        if (o.delivery > 0) throw fail(409, "The parcel is already picked up");
        if (!at.isAfter(tokens.now())) throw fail(400, "Choose a time in the future");
        o.schedule = DATE.format(at);
        return obj("status", true, "message", "Pick-up time changed", "reason", "Pick-up time changed");
    }

    Object edit(BackendServer.Req r) {
        Order o = open(r), q = s.quotes.get(need(r.body(), "pricing_uuid"));
        if (o.delivery > 0) throw fail(409, "The parcel is already picked up");
        if (q == null || q.account != o.account || q.vendor != o.vendor || q.edits != null && !q.edits.equals(o.no)) throw fail(404, "The price has expired, request a new one");
        if (o.payMethod != 5) charge(o, q.cost - o.cost);
        o.path = q.path;
        o.km = q.km;
        o.cost = q.cost;
        o.polyline = q.polyline;
        s.quotes.remove(q.no);
        return obj("status", true, "message", "Order updated", "reason", "Your order's locations were updated");
    }

    Object changeNotes(BackendServer.Req r) {
        Order o = open(r);
        if (!(r.body().get("waypoint_instructions") instanceof JsonArray w)) throw fail(400, "waypoint_instructions is required");
        o.instructions = w;
        return obj("status", true, "message", "Instructions saved");
    }

    Object reasons(BackendServer.Req r) {
        int state = num(r.query, "order_status", 1);
        Country c = COUNTRIES.get(String.valueOf(str(r.query, "country")));
        return obj("status", true, "data", arr(REASONS.stream().filter(x -> x.states().contains(state)).map(x -> obj("cancellation_reason", x.text(),
                "cancellation_reason_id", x.id(), "status", 1, "actions", arr(List.of(action(x, c))))).toList()));
    }

    /** A reason's action as the app reads it: what the reason doesn't have (comparator, duration, a fee) is left out. */
    private static JsonObject action(Reason x, Country c) {
        JsonObject a = obj("action_type", x.action(), "message", switch (x.action()) {
            case 1 -> "You can change the pick-up time instead of cancelling";
            case 4 -> "You can change the locations instead of cancelling";
            case 5 -> "Your rider is on the way";
            default -> "A fee of " + x.feePercent() + "% applies once a rider is assigned";
        });
        if (x.feePercent() > 0) a.addProperty("cancellation_fee", x.feePercent());
        if (c != null) a.addProperty("currency", c.currency());
        return a;
    }

    /** The reason's share of the cost, once a rider is assigned. */
    private static int fee(Order o, int reasonId) {
        Reason reason = REASONS.stream().filter(x -> x.id() == reasonId).findFirst().orElseThrow(() -> fail(404, "Unknown cancellation reason"));
        return o.confirm == 1 ? (int) Math.round(o.cost * reason.feePercent() / 100.0) : 0;
    }

    Object cancellationFee(BackendServer.Req r) {
        Order o = open(r);
        return obj("status", true, "cancellation_fee", fee(o, num(r.body(), "cancellation_reason_id", 0)), "currency", o.currency);
    }

    Object cancel(BackendServer.Req r) {
        Order o = open(r);
        int fee = fee(o, num(r.body(), "cancel_reason_id", 0));
        o.account.credit(o.currency, o.paid - fee);
        o.paid = fee;
        o.main = 2;
        o.delivery = 4;
        if (o.rider != null) o.rider.busy = false;
        log(o, 6, "Cancelled: " + String.valueOf(str(r.body(), "reason_description")));
        return obj("status", true, "message", "Order cancelled", "reason", fee > 0 ? "Cancelled with a fee of " + o.currency + " " + fee : "Order cancelled");
    }

    Object rate(BackendServer.Req r) {
        JsonObject v = r.values();
        Order o = order(r, need(v, "package_id"));
        int value = num(v, "value", 0);
        if (o.delivery != 3 || o.main != 1) throw fail(409, "Only delivered orders can be rated");
        if (o.rating > 0) throw fail(409, "This order is already rated");
        if (value < 1 || value > 5) throw fail(400, "value must be 1 to 5");
        o.rating = value;
        if (v.get("tags") instanceof JsonArray tags) o.ratingTags = tags;
        if (o.rider != null) {
            o.rider.ratingSum += value;
            o.rider.ratingCount++;
        }
        return obj("status", true, "message", "Thank you for rating");
    }

    Object ratingTags(BackendServer.Req r) {
        return obj("status", true, "tags", arr(RATING_TAGS.stream().map(t -> obj("rating", RATING_TAGS.indexOf(t) + 1, "tags", t)).toList()));
    }

    // ---- riders ----

    Object pairRider(BackendServer.Req r) {
        String plate = String.valueOf(str(r.body(), "registration_no")).replace(" ", ""), phone = str(r.body(), "phone_no");
        int vendor = num(r.body(), "vendor_type", 0);
        Rider d = s.riders.values().stream().filter(x -> (vendor == 0 || x.vendor == vendor) && (x.plate.replace(" ", "").equalsIgnoreCase(plate)
                || samePhone(x.phone, phone))).findFirst().orElseThrow(() -> fail(404, "No driver found with these details"));
        return obj("status", true, "data", obj("rider_id", d.id, "rider_photo", "", "rider_name", d.name, "rider_rating", d.rating(), "make", "",
                "model", VENDORS.stream().filter(x -> x.id() == d.vendor).map(Vendor::name).findFirst().orElse(""), "registration_no", d.plate,
                "rider_phone", d.phone, "sim_card_sn", d.sim));
    }

    Object partnerPosition(BackendServer.Req r) {
        JsonElement ids = r.body().get("rider_id");
        List<JsonObject> found = new ArrayList<>();
        (ids == null ? new JsonArray() : ids.isJsonArray() ? ids.getAsJsonArray() : arr(List.of(ids))).forEach(id -> {
            Rider d = s.riders.get(id.getAsInt());
            if (d != null) found.add(position(d));
        });
        if (found.isEmpty()) throw fail(404, "No such rider");
        return obj("status", true, "partnerArray", arr(found));
    }

    /** A rider's position now, as last_partner_position answers it and the riders report it. */
    JsonObject position(Rider d) {
        return obj("rider_id", d.id, "sim_card_sn", d.sim, "lat", d.lat, "lng", d.lng, "speed", 0, "course", 0, "bearing", 0,
                "busy", d.busy, "vendor_type", d.vendor, "phone_no", d.phone, "name", d.name, "time", DATE.format(tokens.now()));
    }

    /** The next dispatch step: rider assigned (the paired one, else the nearest free), at the pick-up, picked up, on the way, delivered. */
    void advance(String no) {
        Order o = s.orders.get(no);
        if (o == null || o.main == 2 || o.delivery >= 3) throw new IllegalStateException("Order " + no + " is unknown or finished");
        if (o.confirm == 0) {
            double[] pickup = coords(o.path.get(0).getAsJsonObject());
            Rider d = o.preferred != null && !o.preferred.busy ? o.preferred : s.riders.values().stream().filter(x -> !x.busy)
                    .min(Comparator.comparingInt((Rider x) -> x.vendor == o.vendor.id() ? 0 : 1).thenComparingDouble(x -> km(pickup, new double[] {x.lat, x.lng})))
                    .orElseThrow(() -> new IllegalStateException("No free rider: add one with addRider"));
            d.busy = true;
            o.rider = d;
            o.confirm = 1;
            log(o, 2, d.name + " is coming to the pick-up");
        } else if (o.delivery == 0 && o.log.stream().noneMatch(e -> e.get("log_type").getAsInt() == 10)) {
            log(o, 10, "The rider is at the pick-up");
        } else if (o.delivery < 2) {
            o.delivery++;
            log(o, o.delivery == 1 ? 3 : 4, o.delivery == 1 ? "Picked up" : "On the way");
        } else {
            o.delivery = 3;
            o.rider.busy = false;
            log(o, 5, "Delivered");
        }
    }

    // ---- saved and frequent locations ----

    /** Saved places, and the five places most recently used in the account's orders. */
    Object locations(BackendServer.Req r) {
        Account a = s.account(r.me, r.body());
        Map<String, JsonObject> recent = new LinkedHashMap<>();
        ordersOf(a).forEach(o -> o.path.forEach(w -> recent.putIfAbsent(str(w.getAsJsonObject(), "coordinates"), location(w.getAsJsonObject(), null, null, 0))));
        return obj("status", true, "code", 200, "saved_locations", arr(a.locations), "frequent_locations", arr(recent.values().stream().limit(5).toList()));
    }

    private static JsonObject location(JsonObject p, String address, String label, int id) {
        return obj("name", need(p, "name"), "address", address == null || address.isBlank() ? str(p, "name") : address, "coordinates", need(p, "coordinates"),
                "country_code", nearestCity(coords(p)).country(), "location_type", label == null ? "" : label,
                "waypoint_type", str(p, "waypoint_type") == null ? "PICKUP" : str(p, "waypoint_type"), "type", "coordinates", "location_id", id);
    }

    Object saveLocation(BackendServer.Req r) {
        Account a = s.account(r.me, r.body());
        if (!(r.body().get("location") instanceof JsonObject l)) throw fail(400, "location is required");
        JsonObject more = l.get("more") instanceof JsonObject m ? m : new JsonObject();
        JsonObject place = location(l, str(more, "Address"), str(more, "Label"), s.next());
        if (a.locations.stream().anyMatch(x -> x.get("name").equals(place.get("name")) && x.get("coordinates").equals(place.get("coordinates"))))
            throw fail(409, "This place is already saved");
        a.locations.add(place);
        return obj("status", true, "message", "Location saved");
    }

    Object removeLocation(BackendServer.Req r) {
        int id = num(r.body(), "location_id", -1);
        if (!s.account(r.me, r.body()).locations.removeIf(x -> num(x, "location_id", 0) == id)) throw fail(404, "Location not found");
        return obj("status", true, "message", "Location removed");
    }

    Object freightCategories(BackendServer.Req r) {
        return obj("status", true, "products", arr(FREIGHT_PRODUCTS.stream().map(n -> obj("id", FREIGHT_PRODUCTS.indexOf(n) + 1, "name", n)).toList()));
    }
}
