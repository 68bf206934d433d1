// Stand-in for the app's backend: an in-memory HTTP server on 127.0.0.1 that answers the app's
// endpoints (routed on method + path), plus the Java methods a test uses to play the outside world
// (SMS codes, payment settlement, riders, the clock, promo codes).
package backend;

import static backend.Store.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BackendServer {
    interface Handler {
        Object handle(Req r);
    }

    /** One request: path with repeated slashes folded, query, JSON body and the signed-in person. */
    static final class Req {
        String path, tail;
        final JsonObject query = new JsonObject();
        JsonElement body;
        Store.Person me;

        JsonObject body() { return body instanceof JsonObject o ? o : new JsonObject(); }

        JsonObject values() { return body().get("values") instanceof JsonObject v ? v : body(); }
    }

    /** Paths served without an access token: the signed-out screens and the token calls. */
    private static final Set<String> OPEN = Set.of("/v1/sign_in", "/v1/sign_up_submit", "/v1/sign_up_check", "/currency/get_supported_countries",
            "/currency/get_supported_currencies", "/token", "/logout", "/v1/call_verification", "/customers/request_verification",
            "/customers/check_verification", "/adonis/auth/forgot-password");

    private final Store store = new Store();
    private final Tokens tokens = new Tokens();
    private final AccountApi accounts = new AccountApi(store, tokens);
    private final OrderApi orders = new OrderApi(store, tokens);
    private final PaymentApi payments = new PaymentApi(store, tokens);
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private RiderReports reports;
    private int nextReport;

    public BackendServer() {
        // auth and account
        on("POST /v1/sign_in", accounts::signIn);
        on("POST /v1/sign_up_check", accounts::signUpCheck);
        on("POST /v1/sign_up_submit", accounts::signUpSubmit);
        on("GET /currency/get_supported_countries", accounts::countries);
        on("POST /currency/get_supported_currencies", accounts::currencies);
        on("POST /customers/request_verification", accounts::requestVerification);
        on("POST /customers/check_verification", accounts::checkVerification);
        on("POST /v1/call_verification", accounts::callVerification);
        on("POST /adonis/auth/forgot-password", accounts::forgotPassword);
        on("POST /parcel/update_user", accounts::updateProfile);
        on("POST /v1/update_user", accounts::changePassword);
        on("POST /adonis/user-preferences", accounts::savePreferences);
        on("GET /adonis/user-preferences", accounts::preferences);
        on("POST /token", accounts::refresh);
        on("POST /logout", accounts::logout);
        // business set-up
        on("GET /adonis/growth_business_categories", accounts::categories);
        on("GET /adonis/industries", accounts::industries);
        on("POST /v1/update_cop", accounts::updateCop);
        on("GET /adonis/social-media-approval/*", accounts::socialApproval);
        on("PATCH /adonis/cop-update/*", accounts::copUpdate);
        // home and session
        on("POST /parcel/rider_details", orders::initialData);
        on("POST /v1/running_balance", payments::runningBalance);
        on("POST /v1/firebase_token", accounts::firebaseToken);
        on("POST /adonis/nps/verify", accounts::npsVerify);
        on("POST /adonis/nps/surveys", accounts::npsSurvey);
        // ordering
        on("POST /adonis/orders/price_request", orders::price);
        on("POST /adonis/orders/confirm_order", orders::confirm);
        on("POST /adonis/orders/confirm_order/no_destination", orders::confirmNoDestination);
        on("POST /v1/pair_order_rider_details", orders::pairRider);
        on("POST /customers/locations", orders::locations);
        on("POST /customers/user_location", orders::saveLocation);
        on("POST /customers/remove_location", orders::removeLocation);
        on("GET /vendors/freight_categories", orders::freightCategories);
        // payments and promos
        on("POST /customers/mpesacheckout", payments::mpesa);
        on("POST /customers/charge_saved_card_v3", payments::chargeSavedCard);
        on("POST /customers/charge_card_v3", payments::chargeCard);
        on("POST /customers/collect_card_details", payments::collectCardDetails);
        on("GET /customers/transaction_status", payments::transactionStatus);
        on("POST /payment-gateway/api/v2/submit_info", payments::submitInfo);
        on("POST /payment-gateway/payment_methods", payments::savedCards);
        on("POST /payment-gateway/api/v1/card/delete", payments::deleteCard);
        on("POST /localisation/accounts/pay_methods", payments::payMethods);
        on("POST /v1/get_currencies", payments::currencies);
        on("POST /customers/get_customer_coupon", payments::coupons);
        on("POST /customers/redeem_coupon_code", payments::redeem);
        on("POST /customers/use_coupon", payments::useCoupon);
        // after the order
        on("POST /v1/order_history", orders::history);
        on("POST /v1/pending_delivery", orders::pendingDelivery);
        on("POST /v1/last_partner_position", orders::partnerPosition);
        on("GET /adonis/cancellation-reasons", orders::reasons);
        on("POST /orders/compute_cancellation_fee", orders::cancellationFee);
        on("POST /adonis/orders/cancel-order", orders::cancel);
        on("POST /orders/schedule_order", orders::schedule);
        on("POST /orders/edit_order", orders::edit);
        on("POST /orders/change_notes", orders::changeNotes);
        on("GET /parcel/self_help/get_tags", orders::ratingTags);
        on("POST /parcel/insert_rate", orders::rate);
    }

    private void on(String route, Handler handler) { routes.put(route, handler); }

    // ---- life cycle ----

    public BackendServer start() { return start(0); }

    public synchronized BackendServer start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public synchronized String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** Not synchronized: stopping waits for a request still being answered, and answering takes the lock. */
    public void stop() {
        if (http != null) http.stop(0);
        http = null;
        if (reports != null) reports.stop();
        reports = null;
    }

    /** From now on the riders report their positions to the MQTT broker at the URL (tcp://host:port): in turn, and at once when added or moved. */
    public synchronized BackendServer publishTo(String brokerUrl) {
        try {
            reports = new RiderReports(brokerUrl, this::reportNext);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot reach the broker " + brokerUrl, e);
        }
        return this;
    }

    public static void main(String[] args) {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) server.publishTo(args[1]);
        System.out.println(server.url());
    }

    // ---- what a test does in place of the outside world ----

    /** The last verification code texted or called to this number (digits compared), or null. */
    public synchronized String lastCodeSentTo(String number) { return lastSent(number, "code is (\\d{4})"); }

    /** The last text (SMS, call or email) sent to a phone number or email address, or null. */
    public synchronized String lastMessageTo(String address) { return lastSent(address, "(.*)"); }

    private String lastSent(String address, String pattern) {
        for (int i = store.outbox.size() - 1; i >= 0; i--) {
            String[] sent = store.outbox.get(i);
            Matcher m = Pattern.compile(pattern).matcher(sent[1]);
            boolean to = sent[0].equalsIgnoreCase(address) || Store.samePhone(sent[0], address);
            if (to && m.find()) return m.group(1);
        }
        return null;
    }

    /** Transaction ids of M-Pesa and card payments still waiting, oldest first. */
    public synchronized List<String> pendingPayments() {
        return store.payments.values().stream().filter(p -> p.status.equals("pending")).map(p -> p.id).toList();
    }

    /**
     * Completes a pending payment (transaction id or the app's reference): credits the balance, saves a new card. A card
     * charge above 30 USD completes only once the app has reported the 3-D Secure check (submit_info with tds).
     */
    public synchronized void settlePayment(String ref) { payments.settle(ref, true); }

    public synchronized void failPayment(String ref) { payments.settle(ref, false); }

    /** type 1: value is an amount off; type 2: value is a fraction (0.2 = 20 %) up to maxDiscount. endDate is yyyy-MM-dd. */
    public synchronized void createPromoCode(String code, int type, double value, int maxDiscount, int redemptions, String endDate) {
        String key = code.trim().toUpperCase(Locale.ROOT);
        store.promos.put(key, new Store.Promo(key, type, value, maxDiscount, redemptions, endDate));
    }

    /** How many more orders an account (user id) may use a promo code it redeemed for; null when it has none. */
    public synchronized Integer promoUsesLeft(int userId, String code) { return store.accounts.get(userId).coupons.get(code); }

    /** Adds a free rider; returns its id. */
    public synchronized int addRider(String name, String phone, String plate, int vendorType, double lat, double lng) {
        Store.Rider r = new Store.Rider(store.next(), name, phone, plate, vendorType, lat, lng);
        store.riders.put(r.id, r);
        report(r);
        return r.id;
    }

    public synchronized void moveRider(int riderId, double lat, double lng) {
        Store.Rider r = store.riders.get(riderId);
        r.lat = lat;
        r.lng = lng;
        report(r);
    }

    private synchronized void reportNext() {
        List<Store.Rider> all = List.copyOf(store.riders.values());
        if (!all.isEmpty()) report(all.get(nextReport++ % all.size()));
    }

    private void report(Store.Rider r) {
        if (reports != null) reports.send(orders.position(r));
    }

    /** Moves an order one step: rider assigned (the paired or nearest free one), at pick-up, picked up, on the way, delivered. */
    public synchronized void advanceOrder(String orderNo) { orders.advance(orderNo); }

    /** The order as pending_delivery shows it. */
    public synchronized JsonObject order(String orderNo) { return orders.orderJson(store.orders.get(orderNo)); }

    public synchronized String lastOrderNo() {
        return store.orders.values().stream().filter(o -> o.parent == null).map(o -> o.no).reduce((a, b) -> b).orElse(null);
    }

    /** Creates an account as sign_up_submit does (kind peer or biz; biz also gets a personal account); returns its user id. */
    public synchronized int createUser(String kind, String name, String email, String phone, String password, String countryCode) {
        Req r = new Req();
        r.body = obj("name", name, "email", email, "phone", phone, "password", password, "country_code", countryCode, "type", kind,
                "cop_name", kind.equals("biz") ? name : null, "platform", "test");
        accounts.signUpSubmit(r);
        Store.Person p = store.personByEmail(email);
        return (kind.equals("biz") ? p.biz : p.peer).userId;
    }

    /** What the server keeps for an account (user id): language, push token, chat id, NPS score, social-club review. */
    public synchronized JsonObject account(int userId) {
        Store.Account a = store.accounts.get(userId);
        return obj("preferred_language", a.language, "fcm_token", a.fcmToken, "freshchat_id", a.freshchatId, "nps_score", a.npsScore,
                "verified_social_media_business", a.verifiedSocial, "social_media_business_approval_status", a.socialStatus);
    }

    /** The staff's review of a social-club application: verified 1 (approved) or 2 (declined), the status back to 1 (to be shown). */
    public synchronized void reviewSocialClub(int copId, boolean approved) {
        Store.Account a = store.cops.get(copId);
        a.verifiedSocial = approved ? 1 : 2;
        a.socialStatus = 1;
    }

    /** 1 prepaid (orders need a balance), 2 post-paid (the balance may go below 0). */
    public synchronized void setPaymentPlan(int userId, int payOption) { store.accounts.get(userId).payOption = payOption; }

    public synchronized void advanceClock(Duration by) { tokens.offset = tokens.offset.plus(by); }

    public synchronized void setAccessTokenTtl(Duration ttl) { tokens.ttl = ttl; }

    /** Every access token issued so far stops working (the next call gets 403; the refresh token still works). */
    public synchronized void expireAccessTokens() { tokens.expireAll(); }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json", out;
        try {
            Object result;
            synchronized (this) {
                result = dispatch(ex);
            }
            if (result instanceof String) type = "text/plain";
            out = result.toString();
        } catch (Store.Fail f) {
            code = f.code;
            out = obj("status", false, "message", f.getMessage(), "reason", f.reason).toString();
        } catch (RuntimeException e) {
            code = 500;
            out = obj("status", false, "message", "Server error: " + e, "reason", "Server error").toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String raw = uri.getRawPath() == null ? "" : uri.getRawPath();
        Req r = new Req();
        r.path = "/" + Arrays.stream(raw.split("/")).filter(x -> !x.isEmpty()).map(x -> URLDecoder.decode(x, StandardCharsets.UTF_8)).collect(Collectors.joining("/"));
        if (uri.getRawQuery() != null) for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) r.query.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Handler handler = routes.get(method + " " + r.path);
        if (handler == null && r.path.lastIndexOf('/') > 0) {
            handler = routes.get(method + " " + r.path.substring(0, r.path.lastIndexOf('/')) + "/*");
            r.tail = r.path.substring(r.path.lastIndexOf('/') + 1);
        }
        if (handler == null) throw Store.fail(404, "No endpoint " + method + " " + r.path);
        r.me = tokens.person(ex.getRequestHeaders().getFirst("Authorization"));
        if (r.me == null && !OPEN.contains(r.path)) throw new Store.Fail(403, "The access token is missing, unknown or expired", "Sign in again");
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            r.body = text.isBlank() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw Store.fail(400, "The body is not JSON");
        }
        return handler.handle(r);
    }
}
