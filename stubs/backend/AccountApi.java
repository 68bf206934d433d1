// Stand-in for the app's backend: sign-up, sign-in, tokens, phone checks, profile, preferences,
// business set-up, push tokens and the NPS survey.
package backend;

import static backend.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class AccountApi {
    private final Store s;
    private final Tokens tokens;
    private final SecureRandom random = new SecureRandom();

    AccountApi(Store s, Tokens tokens) { this.s = s; this.tokens = tokens; }

    Object signUpCheck(BackendServer.Req r) {
        JsonObject b = r.body();
        String fb = str(b, "facebook_id");
        boolean taken = s.personByEmail(str(b, "email")) != null || s.personByPhone(str(b, "phone")) != null
                || fb != null && s.persons.values().stream().anyMatch(p -> fb.equals(p.facebookId));
        return obj("status", !taken, "message", taken ? "An account with this email or phone already exists" : "Available");
    }

    Object signUpSubmit(BackendServer.Req r) {
        JsonObject b = r.body();
        String name = need(b, "name"), email = need(b, "email").toLowerCase(Locale.ROOT), phone = need(b, "phone");
        String password = str(b, "password"), fb = str(b, "facebook_id"), type = str(b, "type") == null ? "peer" : str(b, "type");
        Country c = country(need(b, "country_code"));
        String currency = str(b, "default_currency") == null ? c.currency() : str(b, "default_currency");
        String language = str(b, "preferred_language") == null ? "en" : str(b, "preferred_language");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "Enter a valid email address");
        if (digits(phone).length() < 9) throw fail(400, "Enter a valid phone number");
        if ((password == null || password.isBlank()) && (fb == null || fb.isBlank())) throw fail(400, "password is required");
        if (!currency.equals(c.currency()) && !currency.equals(c.border())) throw fail(400, currency + " is not offered in " + c.code());
        if (!type.equals("peer") && !type.equals("biz")) throw fail(400, "type must be peer or biz");
        if (!language.equals("en") && !language.equals("fr")) throw fail(400, "preferred_language must be en or fr");
        if (type.equals("biz")) need(b, "cop_name");
        if (s.personByEmail(email) != null || s.personByPhone(phone) != null) throw fail(409, "An account with this email or phone already exists");
        Person p = new Person(s.next(), name, email, phone, c.code(), fb, type);
        p.passwordHash = password == null || password.isBlank() ? null : hash(p, password);
        s.addAccount(p, "peer", currency, language);
        if (type.equals("biz")) {
            Account biz = s.addAccount(p, "biz", currency, language);
            biz.copName = need(b, "cop_name");
            biz.contactPerson = name;
            biz.copEmail = email;
            biz.copPhone = phone;
        }
        s.persons.put(p.id, p);
        return obj("status", true, "message", "Account created", "reason", "Account created");
    }

    Object signIn(BackendServer.Req r) {
        JsonObject b = r.body();
        Person p = s.personByEmail(str(b, "email"));
        String password = str(b, "password"), fb = str(b, "facebook_id");
        boolean ok = p != null && (password != null ? hash(p, password).equals(p.passwordHash) : fb != null && fb.equals(p.facebookId));
        if (!ok) throw new Fail(401, "Log-in failed", "Wrong email or password");
        boolean first = !p.signedInBefore;
        p.signedInBefore = true;
        return obj("status", true, "message", "Signed in", "access_token", tokens.issue(p, claims(p, first)),
                "refresh_token", tokens.newRefreshToken(p));
    }

    /** POST /token: the new access token as a plain string. */
    Object refresh(BackendServer.Req r) {
        Person p = tokens.refreshOwner(str(r.body(), "refresh_token"));
        if (p == null) throw new Fail(401, "Unknown refresh token", "Sign in again");
        return tokens.issue(p, claims(p, false));
    }

    Object logout(BackendServer.Req r) {
        tokens.revoke(str(r.body(), "refresh_token"));
        return obj("status", true, "message", "Signed out");
    }

    JsonObject claims(Person p, boolean firstTime) {
        return obj("status", true, "payload", obj("default", p.defaultKind, "peer", accountJson(p.peer), "biz", accountJson(p.biz),
                "first_time", firstTime, "test_account", false));
    }

    private static JsonObject accountJson(Account a) {
        if (a == null) return obj("status", false);
        Person p = a.person;
        JsonObject o = obj("status", true, "user_id", String.valueOf(a.userId), "user_name", p.name, "user_email", p.email,
                "user_phone", p.phone, "pay_option", a.payOption, "pay_method", a.payMethod, "country_code", p.country,
                "preferred_language", a.language, "cop_id", a.copIdText());
        if (a.kind.equals("biz")) obj("cop_name", a.copName, "cop_contact_person", a.contactPerson, "cop_biz_email", a.copEmail, "cop_biz_phone", a.copPhone,
                "user_type", 2, "primary_business_unit", a.businessUnit, "industry_id", a.industryId, "verified_social_media_business", a.verifiedSocial,
                "social_media_business_approval_status", a.socialStatus).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static String hash(Person p, String password) { return sha256(p.id + ":" + password); }

    static Country country(String code) {
        Country c = COUNTRIES.get(code == null ? "" : code.trim().toUpperCase(Locale.ROOT));
        if (c == null) throw fail(400, "We do not serve " + code + " yet");
        return c;
    }

    Object countries(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (String cc : Locale.getISOCountries()) list.add(obj("country_code", cc, "supported", COUNTRIES.containsKey(cc)));
        return obj("request_status", true, "countries", list);
    }

    Object currencies(BackendServer.Req r) {
        Country c = country(need(r.body(), "country_code"));
        JsonObject supported = obj("local_currency", c.currency());
        if (c.border() != null) supported.addProperty("border_currency", c.border());
        return obj("request_status", true, "supported_currencies", supported);
    }

    // ---- phone verification: codes go to the outbox, as an SMS gateway would send them ----

    Object requestVerification(BackendServer.Req r) {
        String number = need(r.body(), "number");
        if (digits(number).length() < 9) throw fail(400, "Enter a valid phone number");
        String id = UUID.randomUUID().toString(), code = String.format("%04d", random.nextInt(10000));
        s.verifications.put(id, new String[] {number, code});
        s.outbox.add(new String[] {number, "Your verification code is " + code});
        return obj("status", true, "request_id", id, "message", "Code sent");
    }

    Object checkVerification(BackendServer.Req r) {
        String[] v = verification(r);
        // A wrong code is an answer, not an error: the dialog says so and keeps the request open.
        if (!v[1].equals(str(r.body(), "code"))) return obj("status", false, "message", "The code is not correct");
        s.verifications.remove(str(r.body(), "request_id"));
        return obj("status", true, "message", "Phone number verified");
    }

    Object callVerification(BackendServer.Req r) {
        String[] v = verification(r);
        s.outbox.add(new String[] {v[0], "Voice call: your verification code is " + v[1]});
        return obj("status", true, "message", "You will get a call");
    }

    private String[] verification(BackendServer.Req r) {
        String[] v = s.verifications.get(need(r.body(), "request_id"));
        if (v == null) throw fail(404, "Unknown verification request");
        return v;
    }

    /** "stall" asks which account when there are two; "exists" when a link is out and no resend is asked. */
    Object forgotPassword(BackendServer.Req r) {
        JsonObject b = r.body();
        Person p = s.personByEmail(need(b, "email"));
        if (p == null) throw fail(404, "No account uses this email");
        String type = str(b, "type") != null ? str(b, "type") : str(b, "account_type");
        if (p.peer != null && p.biz != null && type == null)
            return obj("status", "stall", "nonce", UUID.randomUUID().toString(), "message", "Choose the account to reset");
        if (s.resets.containsKey(p.email) && !bool(b, "resend"))
            return obj("status", "exists", "nonce", s.resets.get(p.email), "message", "A reset link was already sent");
        String nonce = UUID.randomUUID().toString();
        boolean business = "Business".equalsIgnoreCase(type) || "cop".equalsIgnoreCase(type) || p.peer == null;
        s.resets.put(p.email, nonce);
        s.outbox.add(new String[] {p.email, "Reset the password of your " + (business ? "business" : "personal") + " account with code " + nonce});
        return obj("status", "sent", "nonce", nonce, "message", "We sent you an email to reset your password");
    }

    // ---- profile and preferences ----

    Object updateProfile(BackendServer.Req r) {
        JsonObject v = r.values();
        Person p = r.me;
        s.account(p, v);
        String name = need(v, "name"), email = need(v, "email").toLowerCase(Locale.ROOT), phone = need(v, "phone");
        if (!samePhone(need(v, "old_phone"), p.phone)) throw fail(400, "old_phone is not your current number");
        if (name.length() <= 3) throw fail(400, "Enter your full name");
        Person byEmail = s.personByEmail(email), byPhone = s.personByPhone(phone);
        if (byEmail != null && byEmail != p || byPhone != null && byPhone != p) throw fail(409, "The email or phone belongs to another account");
        p.name = name;
        p.email = email;
        p.phone = phone;
        return obj("status", true, "values", obj("name", name, "phone", phone, "email", email), "reason", "Profile updated", "message", "Profile updated");
    }

    Object changePassword(BackendServer.Req r) {
        JsonObject b = r.body();
        Person p = s.account(r.me, b).person;
        if (p.passwordHash != null && !hash(p, need(b, "old_password")).equals(p.passwordHash)) throw fail(401, "The current password is wrong");
        String password = need(b, "password");
        if (password.equals(str(b, "old_password"))) throw fail(400, "The new password is the same as the old one");
        p.passwordHash = hash(p, password);
        return obj("status", true, "message", "Password changed", "reason", "Password changed");
    }

    Object savePreferences(BackendServer.Req r) {
        JsonObject b = r.body();
        Account a = s.account(r.me, b);
        String language = str(b, "preferred_language");
        if (language != null && !language.equals("en") && !language.equals("fr")) throw fail(400, "preferred_language must be en or fr");
        if (language != null) a.language = language;
        if (str(b, "freshchat_id") != null) a.freshchatId = str(b, "freshchat_id");
        return obj("status", true, "message", "Preferences saved");
    }

    Object preferences(BackendServer.Req r) {
        Account a = s.account(r.me, r.query);
        JsonObject data = obj("user_id", a.userId, "cop_id", a.copIdText(), "preferred_language", a.language);
        if (a.freshchatId != null) data.addProperty("freshchat_id", a.freshchatId);
        return obj("status", true, "preferences", obj("data", arr(List.of(data))));
    }

    Object firebaseToken(BackendServer.Req r) {
        s.account(r.me, r.body()).fcmToken = need(r.body(), "token");
        return obj("status", true);
    }

    // ---- business accounts ----

    Object categories(BackendServer.Req r) {
        return arr(CATEGORIES.stream().map(c -> obj("id", c.id(), "name", c.name(), "description", c.description())).toList());
    }

    Object industries(BackendServer.Req r) {
        return arr(INDUSTRIES.stream().map(name -> obj("industry_id", INDUSTRIES.indexOf(name) + 1, "name", name)).toList());
    }

    Object updateCop(BackendServer.Req r) {
        JsonObject b = r.body();
        Account a = s.account(r.me, b);
        if (!a.kind.equals("biz")) throw fail(400, "cop_id is required");
        int unit = num(b, "primary_business_unit", 0), industry = num(b, "industry_id", 0), category = num(b, "growth_business_category_id", 0);
        Category cat = CATEGORIES.stream().filter(c -> c.id() == category).findFirst().orElseThrow(() -> fail(400, "Choose a business category"));
        if (unit < 1 || unit > 3) throw fail(400, "Choose a vehicle type");
        if (industry < 1 || industry > INDUSTRIES.size()) throw fail(400, "Choose an industry");
        String pin = str(b, "tax_authority_pin");
        if (pin != null && !pin.isBlank() && !pin.matches(COUNTRIES.get(a.person.country).taxPattern())) throw fail(400, "The tax PIN is not valid");
        boolean social = cat.social() || bool(b, "social_media_business");
        String instagram = str(b, "instagram_handle"), facebook = str(b, "facebook_link");
        if (social && (instagram == null || instagram.isBlank()) && (facebook == null || facebook.isBlank()))
            throw fail(400, "Add your Instagram handle or Facebook page");
        a.copName = need(b, "cop_name");
        a.contactPerson = need(b, "cop_contact_person");
        a.copEmail = need(b, "cop_email");
        a.copPhone = need(b, "cop_phone");
        a.taxPin = pin;
        a.businessUnit = unit;
        a.industryId = industry;
        a.categoryId = category;
        a.instagram = instagram;
        a.facebookLink = facebook;
        a.verifiedSocial = social ? 0 : null;
        a.socialStatus = social ? 1 : null;
        return obj("status", true, "message", "Business details saved");
    }

    Object socialApproval(BackendServer.Req r) {
        Account a = cop(r);
        // A business that never applied is 0 in both, as the app reads numbers.
        return obj("status", true, "verified_social_media_business", a.verifiedSocial == null ? 0 : a.verifiedSocial,
                "social_media_business_approval_status", a.socialStatus == null ? 0 : a.socialStatus);
    }

    Object copUpdate(BackendServer.Req r) {
        Account a = cop(r);
        a.socialStatus = num(r.body(), "social_media_business_approval_status", a.socialStatus == null ? 0 : a.socialStatus);
        return obj("status", true, "message", "Saved");
    }

    private Account cop(BackendServer.Req r) { return s.account(r.me, obj("cop_id", r.tail)); }

    // ---- NPS survey ----

    Object npsVerify(BackendServer.Req r) {
        Account a = respondent(r);
        boolean delivered = s.orders.values().stream().anyMatch(o -> o.account == a && o.delivery == 3);
        return obj("status", true, "valid", delivered && a.npsScore == null);
    }

    Object npsSurvey(BackendServer.Req r) {
        Account a = respondent(r);
        int score = num(r.body(), "score", -1);
        if (score < 0 || score > 10) throw fail(400, "score must be 0 to 10");
        if (a.npsScore != null) throw fail(409, "Survey already submitted");
        a.npsScore = score;
        return obj("status", true, "message", "Thank you");
    }

    private Account respondent(BackendServer.Req r) {
        String id = need(r.body(), "respondent_id");
        return s.account(r.me, "cop".equals(str(r.body(), "respondent_type")) ? obj("cop_user_id", id) : obj("user_id", id));
    }
}
