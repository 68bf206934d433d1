/*
 * Persists the app's session, account, location, payment-card and order-option state in the
 * default Paper book under the fixed string keys below, and reads it back with typed casts. Every
 * save and read goes through the private helpers saveObject, saveList, getSavedObject and getList,
 * which catch and log storage exceptions with Timber instead of throwing, so a failed read looks
 * the same as a missing key. getUser and saveUser pick between the personal and business records
 * by the stored default-account integer, so setDefaultAccount has to be stored before they act on
 * the intended record. deleteUser and deleteVehicleTypePickupTime each clear a fixed group of
 * keys.
 */
package com.cysavio.utilities

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.cysavio.model.CardItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import io.paperdb.Paper
import timber.log.Timber

object StorageUtils {
    /**
     * Each key names one Paper entry; renaming a key leaves values saved under the old name
     * unreachable by these getters.
     */
    private const val KEY_LAST_LOCATION = "lastLocation"
    private const val KEY_CITY_CODE = "cityCode"
    private const val KEY_COUNTRY_CODE = "countryCode"
    private const val KEY_PAYMENT_CARDS = "paymentCards"
    private const val KEY_SELECTED_VENDOR = "selectedVendor"
    private const val KEY_IS_VEHICLE_TYPE_SELECTED = "isVehicleTypeSelected"
    private const val KEY_VEHICLE_TYPE = "vehicleType"
    private const val KEY_PICK_UP_TIME = "pickupTime"
    private const val KEY_IS_DEDICATED = "isDedicated"
    private const val KEY_SELECTED_NO_DESTINATION_VENDORS = "selectedVendors"
    private const val KEY_IS_MULTI_DESTINATION = "isMultiDestination"
    private const val KEY_IS_NO_DESTINATION = "isNoDestination"
    private const val KEY_IS_CARD_ADDED = "isCardAdded"
    private const val KEY_RATED_PLAY_STORE = "ratedPlayStore"
    private const val KEY_PERSONAL_ACCOUNT = "personalAccount"
    private const val KEY_BUSINESS_ACCOUNT = "businessAccount"
    private const val KEY_DEFAULT_ACCOUNT = "defaultAccount"
    private const val KEY_LATLNG_BOUNDS = "bounds"
    private const val KEY_CUSTOMER_CARE_PHONE_NUMBER = "customerCarePhoneNumber"
    private const val KEY_WAY_POINT_NOTES = "wayPointNotes"
    private const val KEY_REFRESH_TOKEN = "refreshToken"
    private const val KEY_ACCESS_TOKEN = "accessToken"
    private const val KEY_RIDER_PAIRING = "pairingRider"
    private const val KEY_PROMO_CODE_DYNAMIC_LINK = "KEY_PROMO_CODE_DYNAMIC_LINK"
    private const val KEY_IS_EDIT = "isEdit"

    // The same values in the property form that some callers read
    @get:JvmName("userValue") val user: UserItem? get() = getUser()
    /**
     * Each getter carries a JvmName because a plain property named user or isNoDestinationOrder
     * would compile to a JVM getter getUser() or isNoDestinationOrder() with the same signature as
     * the function of that name in this object; every property reads storage again on each access.
     */
    @get:JvmName("defaultAccountValue") val defaultAccount: Int? get() = getDefaultAccount()
    @get:JvmName("personalAccountValue") val personalAccount: UserItem? get() = getPersonalAccount()
    @get:JvmName("businessAccountValue") val businessAccount: UserItem? get() = getBusinessAccount()
    @get:JvmName("accessTokenValue") val accessToken: String? get() = getAccessToken()
    @get:JvmName("savedLocationValue") val savedLocation: LatLng? get() = getSavedLocation()
    @get:JvmName("latLngBoundsValue") val latLngBounds: LatLngBounds? get() = getLatLngBounds()
    @get:JvmName("vehicleTypeValue") val vehicleType: String? get() = getVehicleType()
    @get:JvmName("pickUpTimeValue") val pickUpTime: String? get() = getPickUpTime()
    @get:JvmName("customerCarePhoneNumberValue") val customerCarePhoneNumber: String? get() = getCustomerCarePhoneNumber()
    @get:JvmName("wayPointNotesValue") val wayPointNotes: ArrayList<String>? get() = getWayPointNotes()
    @get:JvmName("promoLinkOpenedAppValue") val promoLinkOpenedApp: String? get() = getPromoLinkOpenedApp()
    /**
     * The call with parentheses resolves to the function isNoDestinationOrder(), not back to this
     * property, since a Boolean cannot be invoked.
     */
    @get:JvmName("isNoDestinationOrderValue") val isNoDestinationOrder: Boolean get() = isNoDestinationOrder()
    @get:JvmName("isDedicatedMultiDestinationValue") val isDedicatedMultiDestination: Boolean get() = isDedicatedMultiDestination()

    /**
     * Returns null when nothing is stored, the read fails or the stored value is not a String,
     * because as? turns a wrong type into null.
     */
    fun getRefreshToken(): String? {
        return getSavedObject(KEY_REFRESH_TOKEN) as? String
    }

    fun getAccessToken(): String? {
        return getSavedObject(KEY_ACCESS_TOKEN) as? String
    }

    /**
     * Failures are logged, not rethrown, so a caller such as deleteUser goes on clearing the
     * remaining keys.
     */
    private fun deleteObject(key: String) {
        try {
            Paper.book().delete(key)
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * A missing key comes back from Paper as null, and any read exception is logged and also
     * turned into null, so every scalar getter sees the same result for both.
     */
    private fun getSavedObject(key: String): Any? {
        try {
            return Paper.book().read(key)
        } catch (e: Exception) {
            Timber.e(e)
        }

        return null
    }

    /**
     * Returns null for a missing key, an empty list or a failed read.
     */
    private fun getList(key: String): ArrayList<*>? {
        var list: ArrayList<*>? = null
        try {
            list = Paper.book().read(key)
            // an empty stored list is treated as no list
            list =
                if (list != null && list.size > 0) list else null
        } catch (e: Exception) {
            Timber.e(e)
        }

        return list
    }



    fun getPersonalAccount(): UserItem? {
        return getSavedObject(KEY_PERSONAL_ACCOUNT) as? UserItem

    }

    fun getBusinessAccount(): UserItem? {
        return getSavedObject(KEY_BUSINESS_ACCOUNT) as? UserItem
    }

    /**
     * Holds 0 or 1 when written by setDefaultAccount(String), or whatever Int the Int? setters
     * stored; null when never set.
     */
    fun getDefaultAccount(): Int? {
        return getSavedObject(KEY_DEFAULT_ACCOUNT) as? Int
    }

    fun getUser(): UserItem? {
        // 0 is the personal account, anything else falls back to the business account
        return when (getDefaultAccount()) {
            // A null default counts as anything else here, so before any default account is stored
            // the business record is read.
            0 -> getPersonalAccount()
            else -> getBusinessAccount()
        }
    }

    fun isCardAdded(): Boolean {
        // Expects the flag to have been saved: a missing value reaches the non-null Boolean cast
        // as null and throws, and this method does not catch it.
        return getSavedObject(KEY_IS_CARD_ADDED) as Boolean
    }

    fun isEdit(): Boolean {
        // Same precondition as isCardAdded: saveIsEditStatus must have stored a non-null value
        // first.
        return getSavedObject(KEY_IS_EDIT) as Boolean
    }

    fun getSavedPaymentCards():
            ArrayList<CardItem>? {
        // as? on an erased generic type checks only that the value is an ArrayList, not that its
        // elements are CardItem.
        return getList(KEY_PAYMENT_CARDS) as? ArrayList<CardItem>
    }

    /**
     * getList yields null for a missing or empty list, in which case this returns null. Returns
     * the first card flagged selected, or null if none is.
     */
    fun getSelectedPaymentCard(): CardItem? {

        val cards = getList(KEY_PAYMENT_CARDS) as? ArrayList<CardItem>

        cards?.forEach {
            if (it.isSelected) {


                return@getSelectedPaymentCard it
            }


        }

        return null
    }

    fun getSelectedVendorId(): Int? {
        // The nullable cast lets a missing key return null, but a stored value of another type
        // throws instead of becoming null as it would with as?.
        return getSavedObject(KEY_SELECTED_VENDOR) as Int?
    }

    fun getHasRatedPlayStore(): Boolean? {
        // Only ever null or true, since saveHasRatedPlayStore writes true and nothing in this
        // object writes false.
        return getSavedObject(KEY_RATED_PLAY_STORE) as Boolean?
    }

    fun getVehicleType(): String? {
        return getSavedObject(KEY_VEHICLE_TYPE) as? String
    }

    fun getRider(): String? {
        return getSavedObject(KEY_RIDER_PAIRING) as? String
    }

    fun getPickUpTime(): String? {
        return getSavedObject(KEY_PICK_UP_TIME) as? String
    }

    fun isVehicleTypeSelected(): Boolean {
        // Same precondition as isCardAdded, with the value written by
        // saveCarrierTypeSelectionStatus.
        return getSavedObject(KEY_IS_VEHICLE_TYPE_SELECTED) as Boolean
    }

    fun getFullSelectedVendorsList(): ArrayList<VendorOptionItem>? {
        // Reads through getSavedObject rather than getList, so an empty stored list comes back as
        // an empty list, not as null.
        return getSavedObject(KEY_SELECTED_NO_DESTINATION_VENDORS) as?
                ArrayList<VendorOptionItem>

    }

    fun getSavedLocation(): LatLng? {
        return getSavedObject(KEY_LAST_LOCATION) as? LatLng
    }

    fun getCityCode(): String? {
        return getSavedObject(KEY_CITY_CODE) as? String
    }

    fun getCountryCode(): String? {
        return getSavedObject(KEY_COUNTRY_CODE) as? String
    }

    fun isNoDestinationOrder(): Boolean {

        // When Utils.isDedicatedActivated() is false this returns false without reading storage;
        // otherwise the flag must already be stored, since a missing value fails the Boolean cast.
        return if (Utils.isDedicatedActivated()) getSavedObject(KEY_IS_NO_DESTINATION) as
                Boolean else false
    }

    fun isDedicated(): Boolean {
        // Same rule as isNoDestinationOrder, reading the flag written by saveDedicatedOrderStatus.
        return if (Utils.isDedicatedActivated()) getSavedObject(KEY_IS_DEDICATED) as
                Boolean else false
    }

    fun isDedicatedMultiDestination(): Boolean {
        // Unlike the two checks above, a missing flag gives false here because the key is checked
        // for null before it is read a second time and cast.
        return if (Utils.isDedicatedActivated() && getSavedObject(KEY_IS_MULTI_DESTINATION) != null) getSavedObject(KEY_IS_MULTI_DESTINATION) as
                Boolean else false

    }

    fun getLatLngBounds(): LatLngBounds? {
        return getSavedObject(KEY_LATLNG_BOUNDS) as? LatLngBounds
    }

    /**
     * A null value writes nothing and leaves any earlier value under the key, so clearing a key
     * needs deleteObject; the existing entry is deleted before the new one is written.
     */
    private fun saveObject(key: String, passedObject: Any?) {
        if (passedObject != null) {
            try {
                Paper.book().delete(key)
                Paper.book().write(key, passedObject)
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
    }


    fun getCustomerCarePhoneNumber(): String? {
        return getSavedObject(KEY_CUSTOMER_CARE_PHONE_NUMBER) as? String
    }


    fun getWayPointNotes(): ArrayList<String>? {
        return getSavedObject(KEY_WAY_POINT_NOTES) as? ArrayList<String>
    }

    fun getPromoLinkOpenedApp(): String? {
        return getSavedObject(KEY_PROMO_CODE_DYNAMIC_LINK) as? String
    }

    fun saveRefreshToken(refreshToken: String) {
        saveObject(KEY_REFRESH_TOKEN, refreshToken)
    }

    fun saveAccessToken(accessToken: String) {
        saveObject(KEY_ACCESS_TOKEN, accessToken)
    }

    /**
     * Passing null keeps the previous pairing, because saveObject ignores null.
     */
    fun saveRider(rider: String?) {
        saveObject(KEY_RIDER_PAIRING, rider)
    }

    fun saveIsEditStatus(status: Boolean?) {
        saveObject(KEY_IS_EDIT, status)
    }

    /**
     * Only a non-empty list is written: for a null list the !! throws inside the try and is
     * logged, and for an empty list the write is skipped, so in both cases the previous list stays
     * stored.
     */
    private fun saveList(key: String, list: ArrayList<*>?) {
        try {
            val size = list!!.size


            if (size > 0) {
                Paper.book().delete(key)
                Paper.book().write(key, list)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    fun savePeerUser(userItem: UserItem?) {
        saveObject(KEY_PERSONAL_ACCOUNT, userItem)
    }

    fun saveBusinessUser(userItem: UserItem?) {
        saveObject(KEY_BUSINESS_ACCOUNT, userItem)
    }

    /**
     * Writes to the record chosen by the stored default: 0 updates the personal entry, 1 the
     * business entry, and null or any other value saves nothing, whereas getUser reads the
     * business entry for anything but 0.
     */
    fun saveUser(userItem: UserItem?) {
        when (getDefaultAccount()) {
            0 -> saveObject(KEY_PERSONAL_ACCOUNT, userItem)

            1 -> saveObject(KEY_BUSINESS_ACCOUNT, userItem)
        }
    }

    fun setDefaultAccount(defaultAccount: String) {
        // stored as 0 for a personal account and 1 for a business account
        when {
            // Any string other than these two leaves the stored default unchanged.
            defaultAccount == "peer" -> saveObject(KEY_DEFAULT_ACCOUNT, 0)
            defaultAccount == "biz" -> saveObject(KEY_DEFAULT_ACCOUNT, 1)
        }
    }

    fun setDefaultAccount(account: Int?) {

        saveObject(KEY_DEFAULT_ACCOUNT, account)

    }

    /**
     * Writes the same key as both setDefaultAccount overloads; getUser and saveUser give special
     * meaning only to 0 and 1.
     */
    fun saveDefaultAccountType(accountType: Int?) {
        saveObject(KEY_DEFAULT_ACCOUNT, accountType)
    }

    fun saveHasAddedCard(hasAddedCard: Boolean) {
        saveObject(KEY_IS_CARD_ADDED, hasAddedCard)
    }


    /**
     * Unlike saving null, this removes the entry; isCardAdded then needs a new save before it is
     * read.
     */
    fun deleteHasAddedCard() {
        deleteObject(KEY_IS_CARD_ADDED)
    }

    fun deletePaymentCards() {
        // Calls Paper directly without the try-catch used by deleteObject, so a storage exception
        // here reaches the caller.
        Paper.book().delete(KEY_PAYMENT_CARDS)
    }

    fun savePaymentCards(cards: ArrayList<CardItem>?) {
        // An empty list is not written, so removing stored cards needs deletePaymentCards.
        saveList(KEY_PAYMENT_CARDS, cards)
    }

    fun saveSelectedVendors(selectedVendors: ArrayList<VendorOptionItem>) {
        saveObject(KEY_SELECTED_NO_DESTINATION_VENDORS, selectedVendors)
    }

    fun saveSelectedVendorId(vendorId: Int?) {
        saveObject(KEY_SELECTED_VENDOR, vendorId)
    }

    fun saveHasRatedPlayStore() {
        saveObject(KEY_RATED_PLAY_STORE, true)
    }

    fun saveCarrierTypeSelectionStatus(selected: Boolean?) {
        saveObject(KEY_IS_VEHICLE_TYPE_SELECTED, selected)
    }

    fun saveVehicleType(selectedVehicle: String?) {
        saveObject(KEY_VEHICLE_TYPE, selectedVehicle)
    }

    fun savePickUpTime(pickUpTime: String?) {
        saveObject(KEY_PICK_UP_TIME, pickUpTime)
    }

    fun saveDedicatedOrderStatus(status: Boolean?) {
        saveObject(KEY_IS_DEDICATED, status)
    }

    fun saveMultiDestinationStatus(status: Boolean?) {
        saveObject(KEY_IS_MULTI_DESTINATION, status)
    }

    fun saveNoDestinationStatus(status: Boolean?) {
        saveObject(KEY_IS_NO_DESTINATION, status)

    }

    fun saveLocation(location: LatLng?) {
        saveObject(KEY_LAST_LOCATION, location)
    }

    fun saveCityCode(cityCode: String?) {
        saveObject(KEY_CITY_CODE, cityCode)
    }

    fun saveCountryCode(countryCode: String?) {
        saveObject(KEY_COUNTRY_CODE, countryCode)
    }


    fun saveLatlngBounds(bounds: LatLngBounds?) {
        saveObject(KEY_LATLNG_BOUNDS, bounds)
    }

    fun saveCustomerCarePhoneNumber(phoneNumber: String?) {
        saveObject(KEY_CUSTOMER_CARE_PHONE_NUMBER, phoneNumber)

    }


    fun saveWayPointNotes(wayPointNotes: ArrayList<String>) {
        saveObject(KEY_WAY_POINT_NOTES, wayPointNotes)
    }

    fun setPromoLinkOpenedApp(status: String?) {
        saveObject(KEY_PROMO_CODE_DYNAMIC_LINK, status)
    }

    fun deletePromoLink() {
        deleteObject(KEY_PROMO_CODE_DYNAMIC_LINK)
    }

    /**
     * Clears the account choice, both account records, both tokens, location, city code, cards,
     * vendor, rating flag and current order choices; country code, map bounds, the card-added,
     * edit and destination flags, selected vendors, way-point notes, support number and promo link
     * stay stored, and getUser then returns null.
     */
    internal fun deleteUser() {
        deleteObject(KEY_DEFAULT_ACCOUNT)
        deleteObject(KEY_PERSONAL_ACCOUNT)
        deleteObject(KEY_BUSINESS_ACCOUNT)

        deleteObject(KEY_LAST_LOCATION)
        deleteObject(KEY_CITY_CODE)
        deleteObject(KEY_PAYMENT_CARDS)
        deleteObject(KEY_SELECTED_VENDOR)
        deleteObject(KEY_RATED_PLAY_STORE)
        deleteObject(KEY_REFRESH_TOKEN)
        deleteObject(KEY_ACCESS_TOKEN)
        deleteObject(KEY_VEHICLE_TYPE)
        deleteObject(KEY_PICK_UP_TIME)
        deleteObject(KEY_RIDER_PAIRING)
    }

    /**
     * Resets the per-order choices, including the rider pairing and the dedicated flag; with
     * dedicated mode on, isDedicated needs a new saveDedicatedOrderStatus before it is read again.
     */
    internal fun deleteVehicleTypePickupTime() {
        deleteObject(KEY_VEHICLE_TYPE)
        deleteObject(KEY_PICK_UP_TIME)
        deleteObject(KEY_RIDER_PAIRING)
        deleteObject(KEY_IS_DEDICATED)
    }
}
