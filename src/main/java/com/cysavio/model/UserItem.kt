/*
 * UserItem holds one user's profile, business, payment and locale fields, and is built in one of
 * five ways: empty, from sign-up values, from an email alone, from a Facebook profile JSONObject,
 * or from a Gson account response tagged "peer" or "biz". The account-response constructor fills
 * fields only when the response carries a true "status", and as a side effect it can switch the
 * app locale through LocaleManager. Every field stays mutable, so callers may fill or change it
 * after construction. It implements Serializable for Java serialization.
 */
package com.cysavio.model

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.cysavio.classes.RalmedexApplication
import com.cysavio.utilities.Utils
import app.locale.manager.LocaleManager
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

@Keep
class UserItem : Serializable {
    var name: String? = null
    var emailAddress: String? = null
    var phoneNumber: String? = null
    var password: String? = null
    var profilePicture: String? = null
    var userId: String? = null
    var promoCode: String? = null
    var payMethod: Int? = null
    /**
     * Nullable, but it starts as false and no constructor changes it.
     */
    var testAccount: Boolean? = false

    var userType: Int? = null
    var copName: String? = null
    var copContactPerson: String? = null
    var copBusinessEmail: String? = null
    var copBusinessPhone: String? = null
    var copId: String? = null
    var copType: Int? = null
    var copUserType: Int? = null
    var primaryBusinessUnit: Int? = null
    var industryId: Int? = null
    /**
     * This and the next field are set only for "biz" accounts, and only when the key is present
     * and not JSON null.
     */
    var social_media_business_approval_status: Int? = null
    var verified_social_media_business: Int? = null

    /**
     * No constructor sets this, so it stays 0 until a caller assigns it.
     */
    var runningBalance: Int = 0
    var paymentPlan = 0
    var paymentMethod = 0
    var selectedCardId: String? = null

    var facebookId: String? = null
    var isFacebookAccount = false
    var stripeUserId: String? = null

    /**
     * Set only from "country_code" and copied into countryCode. It is also the region passed to
     * LocaleManager, which is why a missing code skips the locale change.
     */
    private var country: String? = null
    var countryCode: String? = null
    var preferredLanguage: String? = null
    var defaultCurrency: String? = null
    var preferredCurrency: String? = null
    var userPriceRequestId: String? = null

    constructor()

    constructor(
        name: String,
        emailAddress: String,
        phoneNumber: String,
        password: String,
        countryCode: String
    ) {
        this.name = name
        this.emailAddress = emailAddress
        this.phoneNumber = phoneNumber
        this.password = password
        // Both the sign-up and email-only constructors set paymentMethod to 5, while the other
        // constructors leave it at 0.
        this.paymentMethod = 5

        this.countryCode = countryCode
        // Both currencies start from the same value derived from countryCode, so they match until
        // a caller changes preferredCurrency.
        this.defaultCurrency = Utils.processDefaultCurrency(countryCode)
        this.preferredCurrency = Utils.processDefaultCurrency(countryCode)
    }

    constructor(emailAddress: String) {
        this.emailAddress = emailAddress
        this.paymentMethod = 5
    }

    /**
     * getString and getJSONObject throw on a missing key, and the catch only prints the trace.
     * Fields read before the failure keep their values, and isFacebookAccount becomes true only
     * when all four reads succeed.
     */
    constructor(facebookAccount: JSONObject) {
        try {
            this.name = facebookAccount.getString("name")
            this.emailAddress = facebookAccount.getString("email")
            val picture = facebookAccount.getJSONObject("picture")
            this.profilePicture = picture.getJSONObject("data").getString("url")
            this.facebookId = facebookAccount.getString("id")
            this.isFacebookAccount = true

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    constructor(account: JsonObject, accountType: String) {
        // If "status" is missing or false, nothing is filled: userId, userType and copId stay
        // null.
        if (account.has("status")) {
            if (account["status"].asBoolean) {
                if (account.has("user_id")) this.userId = account["user_id"].asString
                if (account.has("user_name")) this.name = account["user_name"].asString
                if (account.has("user_email")) this.emailAddress = account["user_email"].asString
                if (account.has("user_phone")) this.phoneNumber = account["user_phone"].asString
                if (account.has("user_promo")) this.promoCode = account["user_promo"].asString
                if (account.has("pay_option")) this.paymentPlan = account["pay_option"].asInt
                if (account.has("pay_method")) this.payMethod = account["pay_method"].asInt
                if (account.has("country_code")) {
                    this.country = account["country_code"].asString ?: ""
                    this.countryCode = this.country
                }
                if (account.has("preferred_language")) {
                    val prefLang = account["preferred_language"]
                    // A JSON null, object or array becomes "", which matches neither branch, so
                    // preferredLanguage stays null and the locale is not touched.
                    val preferred_language: String = (if (prefLang.isJsonPrimitive) prefLang.asString else null) ?: ""
                    when (preferred_language) {
                        "en" -> {
                            this.preferredLanguage = "English"
                            // preferredLanguage stores a display name, while LocaleManager
                            // receives the raw code, for example "en" with the country code.
                            val country = this.country
                            if (country != null) {
                                LocaleManager.getInstance().setLocale(RalmedexApplication.dependencyGraph, preferred_language, country)
                            }
                        }
                        "fr" -> {
                            this.preferredLanguage = "Francàis"
                            val country = this.country
                            if (country != null) {
                                LocaleManager.getInstance().setLocale(RalmedexApplication.dependencyGraph, preferred_language, country)
                            }
                        }
                    }
                }
                // Every successful response gets copId "0". Only a "biz" account with "cop_id"
                // replaces it.
                this.copId = "0"

                // An accountType other than "peer" or "biz" leaves userType null and reads no
                // business fields.
                if (accountType == "peer") {
                    this.userType = 0
                }
                if (accountType == "biz") {
                    this.userType = 1

                    if (account.has("cop_id")) this.copId = account["cop_id"].asString
                    if (account.has("cop_name")) this.copName = account["cop_name"].asString
                    if (account.has("cop_contact_person")) this.copContactPerson = account["cop_contact_person"].asString
                    if (account.has("cop_biz_email")) this.copBusinessEmail = account["cop_biz_email"].asString
                    if (account.has("cop_biz_phone")) this.copBusinessPhone = account["cop_biz_phone"].asString
                    // The response's "user_type" goes into copUserType. userType itself comes only
                    // from accountType.
                    if (account.has("user_type")) this.copUserType = account["user_type"].asInt
                    // Unlike the string fields above, these four integer fields are skipped when
                    // the value is JSON null, so the field stays null.
                    if (account.has("primary_business_unit") && !account["primary_business_unit"].isJsonNull) this.primaryBusinessUnit = account["primary_business_unit"].asInt
                    if (account.has("industry_id") && !account["industry_id"].isJsonNull) this.industryId = account["industry_id"].asInt
                    if (account.has("verified_social_media_business") && !account["verified_social_media_business"].isJsonNull) this.verified_social_media_business = account["verified_social_media_business"].asInt
                    if (account.has("social_media_business_approval_status") && !account["social_media_business_approval_status"].isJsonNull) this.social_media_business_approval_status = account["social_media_business_approval_status"].asInt
                }
            }
        }
    }

    /**
     * The string leaves out password, the private country and preferredLanguage.
     */
    override fun toString(): String {
        return "UserItem(name=$name, emailAddress=$emailAddress, phoneNumber=$phoneNumber, profilePicture=$profilePicture, userId=$userId, promoCode=$promoCode, payMethod=$payMethod, testAccount=$testAccount, userType=$userType, copName=$copName, copContactPerson=$copContactPerson, copBusinessEmail=$copBusinessEmail, copBusinessPhone=$copBusinessPhone, copId=$copId, copType=$copType, copUserType=$copUserType, primaryBusinessUnit=$primaryBusinessUnit, industryId=$industryId, social_media_business_approval_status=$social_media_business_approval_status, verified_social_media_business=$verified_social_media_business, runningBalance=$runningBalance, paymentPlan=$paymentPlan, paymentMethod=$paymentMethod, selectedCardId=$selectedCardId, facebookId=$facebookId, isFacebookAccount=$isFacebookAccount, stripeUserId=$stripeUserId, countryCode=$countryCode, defaultCurrency=$defaultCurrency, preferredCurrency=$preferredCurrency, userPriceRequestId=$userPriceRequestId)"
    }
}
