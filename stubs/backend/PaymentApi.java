// Stand-in for the app's backend: balances, M-Pesa and card payments (pending until settled by the
// server's owner), saved cards, payment methods per country and promo codes.
package backend;

import static backend.Store.*;

import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PaymentApi {
    private final Store s;
    private final Tokens tokens;

    PaymentApi(Store s, Tokens tokens) { this.s = s; this.tokens = tokens; }

    Object runningBalance(BackendServer.Req r) {
        JsonObject b = r.body();
        Account a = s.account(r.me, b);
        String currency = str(b, "rb_currency") != null ? str(b, "rb_currency") : str(b, "default_currency") != null ? str(b, "default_currency") : a.currency;
        return obj("status", true, "data", obj("running_balance", a.balance(currency), "payment_plan", a.payOption, "currency", currency));
    }

    Object currencies(BackendServer.Req r) {
        Account a = s.account(r.me, r.body());
        Set<String> list = new LinkedHashSet<>(List.of(a.currency));
        a.balances.forEach((cur, amount) -> { if (amount != 0) list.add(cur); });
        return obj("status", true, "currencies", arr(new ArrayList<>(list)));
    }

    Object payMethods(BackendServer.Req r) {
        Country c = AccountApi.country(need(r.body(), "country_code"));
        return obj("status", true, "payment_methods", arr(List.of(obj("payment_method_id", 1, "name", "M-Pesa", "available", c.mpesa()),
                obj("payment_method_id", 2, "name", "Card", "available", true), obj("payment_method_id", 3, "name", "Promotions", "available", true),
                obj("payment_method_id", 5, "name", "Cash", "available", true))));
    }

    // ---- payments: they stay pending until settlePayment / failPayment ----

    Object mpesa(BackendServer.Req r) {
        JsonObject b = r.body();
        Account a = s.account(r.me, b);
        if (!COUNTRIES.get(a.person.country).mpesa()) throw fail(400, "M-Pesa is not offered in " + a.person.country);
        String mobile = need(b, "sourceMobile");
        if (digits(mobile).length() < 9) throw fail(400, "Enter a valid M-Pesa number");
        Payment p = payment(a, str(b, "referenceNumber"), b);
        s.outbox.add(new String[] {mobile, "M-Pesa: enter your PIN to pay " + p.currency + " " + p.amount});
        return obj("status", true, "transaction_id", p.id, "end_point_message", "Enter your M-Pesa PIN on " + mobile + " to pay " + p.currency + " " + p.amount);
    }

    Object chargeSavedCard(BackendServer.Req r) {
        JsonObject b = r.body();
        Account a = s.account(r.me, b);
        if (!a.cards.contains(need(b, "cardno"))) throw fail(404, "Card not found");
        return charged(payment(a, str(b, "txref"), b));
    }

    /** A new card, as the card vault forwards it (the fields may sit under "data"). */
    Object chargeCard(BackendServer.Req r) {
        JsonObject b = r.body().get("data") instanceof JsonObject d ? d : r.body();
        Account a = s.account(r.me, b);
        String number = digits(need(b, "cardno"));
        Payment p = payment(a, str(b, "txref"), b);
        if (bool(b, "save")) p.cardToSave = "**** " + (number.length() >= 4 ? number.substring(number.length() - 4) : need(b, "cardno"));
        return charged(p);
    }

    private Payment payment(Account a, String ref, JsonObject b) {
        Payment p = new Payment();
        p.id = "TX" + s.next();
        p.ref = ref;
        p.account = a;
        p.amount = num(b, "amount", 0);
        p.currency = str(b, "currency") == null ? a.currency : str(b, "currency").toUpperCase(Locale.ROOT);
        if (p.amount <= 0) throw fail(400, "amount must be more than 0");
        s.payments.put(p.id, p);
        return p;
    }

    /** Issuers ask for 3-D Secure on card charges above 30 USD (smaller ones are exempt); the answer then names the issuer's page. */
    private static JsonObject charged(Payment p) {
        double factor = COUNTRIES.values().stream().filter(c -> c.currency().equals(p.currency)).mapToDouble(Country::priceFactor).findFirst().orElse(USD_PER_KES);
        p.tds = p.amount / factor * USD_PER_KES > 30;
        if (p.tds) return obj("status", true, "transaction_id", p.id, "transaction_status", p.status, "tds", true, "message", "Confirm the payment with your bank",
                "additional_data", arr(List.of(obj("field_id", "url", "field", "https://acs.cards.example/3ds/" + p.id, "type", "url"))));
        return obj("status", true, "transaction_id", p.id, "transaction_status", p.status, "tds", false, "message", "Payment started");
    }

    /**
     * The card vault's upstream: it gets the typed card fields (cardno, expiry_date, cvv; the CVV alone for a
     * saved card) with the payer's, checks them and hands them back under "data" for the charge. It keeps nothing.
     */
    Object collectCardDetails(BackendServer.Req r) {
        JsonObject b = r.body();
        String cvv = str(b, "cvv");
        if (b.has("cardno")) {
            String number = digits(str(b, "cardno"));
            if (number.length() < 13 || number.length() > 19 || !luhn(number)) throw fail(400, "cardno is not a valid card number");
            Matcher m = Pattern.compile("(0[1-9]|1[0-2])/(\\d{2}|\\d{4})").matcher(String.valueOf(str(b, "expiry_date")).trim());
            if (!m.matches()) throw fail(400, "expiry_date must be MM/YY");
            YearMonth expiry = YearMonth.of(Integer.parseInt(m.group(2)) + (m.group(2).length() == 2 ? 2000 : 0), Integer.parseInt(m.group(1)));
            if (expiry.isBefore(YearMonth.from(LocalDate.ofInstant(tokens.now(), ZoneOffset.UTC)))) throw fail(400, "expiry_date: the card has expired");
        } else if (cvv == null) throw fail(400, "cardno is required");
        if (cvv != null && !cvv.trim().matches("\\d{3,4}")) throw fail(400, "cvv must be 3 or 4 digits");
        return obj("status", true, "data", b);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    Object transactionStatus(BackendServer.Req r) {
        Payment p = mine(r, need(r.query, "id"));
        return obj("status", true, "transaction_status", p.status, "message", "Payment " + p.status);
    }

    Object submitInfo(BackendServer.Req r) {
        Payment p = mine(r, need(r.body(), "transaction_id"));
        if (!p.status.equals("pending")) throw fail(409, "This payment is already " + p.status);
        if (bool(r.body(), "tds")) p.tds = false; // the issuer's page sent the customer back: the check is done
        return obj("status", true, "transaction_id", p.id, "tds", p.tds, "message", "Details received");
    }

    private Payment mine(BackendServer.Req r, String id) {
        Payment p = s.payments.get(id);
        if (p == null || p.account.person != r.me) throw fail(404, "Transaction not found");
        return p;
    }

    /** Marks a pending payment (by transaction id or the client's reference) paid or failed. */
    void settle(String ref, boolean paid) {
        Payment p = s.payments.values().stream().filter(x -> x.id.equals(ref) || ref.equals(x.ref)).reduce((x, y) -> y)
                .orElseThrow(() -> new IllegalArgumentException("No payment " + ref));
        if (!p.status.equals("pending")) throw new IllegalStateException("Payment " + ref + " is already " + p.status);
        if (paid && p.tds) throw new IllegalStateException("Payment " + ref + " waits for the 3-D Secure check");
        p.status = paid ? "success" : "failed";
        if (!paid) return;
        p.account.credit(p.currency, p.amount);
        if (p.cardToSave != null && !p.account.cards.contains(p.cardToSave)) p.account.cards.add(p.cardToSave);
    }

    // ---- saved cards ----

    Object savedCards(BackendServer.Req r) {
        Account a = s.account(r.me, r.body());
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < a.cards.size(); i++) list.add(obj("pay_method_details", a.cards.get(i), "default", i == 0 ? 1 : 0));
        return obj("status", true, "saved_payment_methods", arr(list));
    }

    Object deleteCard(BackendServer.Req r) {
        if (!s.account(r.me, r.body()).cards.remove(need(r.body(), "cardno"))) throw fail(404, "Card not found");
        return obj("status", true, "message", "Card removed");
    }

    // ---- promo codes ----

    Object coupons(BackendServer.Req r) {
        Account a = s.account(r.me, r.body());
        List<JsonObject> list = new ArrayList<>();
        a.coupons.forEach((code, uses) -> {
            Promo p = s.promos.get(code);
            if (uses > 0) list.add(obj("copId", a.copId, "couponBalance", p.value(), "couponCodeType", p.type(), "couponEndDate", p.endDate(),
                    "couponName", p.code(), "individualId", a.kind.equals("peer") ? a.userId : 0, "maxDiscountAmount", p.maxDiscount(), "redemptionCount", uses));
        });
        return obj("status", true, "message", arr(list));
    }

    Object redeem(BackendServer.Req r) {
        Account a = s.account(r.me, r.body());
        String code = need(r.body(), "coupon_code").toUpperCase(Locale.ROOT);
        Promo p = s.promos.get(code);
        if (p == null) throw fail(404, "This promo code is not valid");
        if (LocalDate.parse(p.endDate()).isBefore(LocalDate.ofInstant(tokens.now(), ZoneOffset.UTC))) throw fail(400, "This promo code has expired");
        if (a.coupons.containsKey(code)) throw fail(409, "You already added this promo code");
        a.coupons.put(code, p.redemptions());
        // The order form reads message as the code's value (an amount off, or a fraction up to 1).
        return obj("status", true, "message", p.value(), "reason", "Promo code added");
    }

    Object useCoupon(BackendServer.Req r) {
        JsonObject b = r.body();
        String code = str(b, "coupon_code") == null ? "" : str(b, "coupon_code").trim().toUpperCase(Locale.ROOT);
        if (code.isEmpty()) return obj("status", true, "message", "No promo code used");
        Account a = s.account(r.me, b);
        Integer uses = a.coupons.get(code);
        if (uses == null) throw fail(404, "Promo code not on this account");
        if (!bool(b, "is_cancelled") && uses <= 0) throw fail(409, "This promo code is used up");
        a.coupons.put(code, uses + (bool(b, "is_cancelled") ? 1 : -1));
        return obj("status", true, "message", "Promo code updated");
    }
}
