package com.cysavio.utilities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.api.ApiConstants
import app.api.entities.RalmedexRequests
import app.dialog.LoadingDialog
import app.ralmedex.di.AppComponent
import com.bumptech.glide.Glide
import com.cysavio.classes.RalmedexApplication
import com.cysavio.model.CardItem
import com.cysavio.model.DriverItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.view.activities.LandingPage
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.ralmedex.co.ke.sendyy.R
import dagger.Lazy
import org.json.JSONObject
import timber.log.Timber
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Currency
import java.util.Locale
import java.util.Random
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.hypot
import kotlin.math.max

/**
 * App-wide helpers.
 */
object Utils {

    // Remote Config keys; their defaults live in res/xml/remote_config_defaults.xml
    private const val FLAG_DEDICATED_ACTIVATED = "dedicated_activated"
    private const val FLAG_FBU_ACTIVATED = "fbu_activated"
    private const val FLAG_APP_TOUR_ACTIVE = "app_tour_active"

    private const val KEY_PROMO_AMOUNT = "promoAmount"
    private const val KEY_PROMO_NAME = "promoName"
    private const val KEY_PROMO_MAX_DISCOUNT = "promoMaxDiscount"

    private const val NOTIFICATION_CHANNEL_ID = "order_updates"
    private const val DEFAULT_ZOOM = 15f
    private const val LOCATION_ZOOM = 16f
    private const val ANIMATION_DURATION = 300L

    // Vendor ids as the backend sends them
    private const val VENDOR_BIKE = 1
    private const val VENDOR_PICKUP = 2
    private const val VENDOR_VAN = 3
    private const val VENDOR_28T_TRUCK = 20
    private const val VENDOR_RUNNER = 21
    private const val VENDOR_STANDARD_BIKE = 22
    private const val VENDOR_EXPRESS = 23
    private const val VENDOR_STANDARD = 24
    private const val VENDOR_FREIGHT = 25
    private const val VENDOR_INTER_COUNTY = 26
    private const val VENDOR_BICYCLE = 28
    private val TRUCK_VENDORS = 4..VENDOR_28T_TRUCK
    private val ENTERPRISE_VENDORS = VENDOR_RUNNER..VENDOR_STANDARD

    /** The Dagger graph; the Application builds it and sets it here. */
    @get:JvmName("componentValue")
    var component: AppComponent? = null

    fun getComponent(): AppComponent? = component

    // Filled by AppComponent through Utils_MembersInjector (setRepository / setScheduler)
    lateinit var repository: Lazy<RalmedexRequests>
    lateinit var scheduler: Lazy<Scheduler>

    /** The device language as a BCP 47 tag, e.g. "fr-FR"; callers take its first two letters. */
    @get:JvmName("languageValue")
    val language: String get() = getLanguage()

    fun getLanguage(): String = Locale.getDefault().toLanguageTag()

    /** The card vault id, from the string resource vault_id; "" before the Application starts. */
    @get:JvmName("vaultIdValue")
    val vaultId: String get() = getVaultId()

    fun getVaultId(): String = RalmedexApplication.getInstance()?.getString(R.string.vault_id) ?: ""

    /** The saved card flagged as selected, or null when no card is saved or none is selected. */
    val selectedPaymentCard: CardItem?
        get() = StorageUtils.getSavedPaymentCards()?.firstOrNull { it.isSelected }

    // Running reveal animations, so a new show or hide on a view cancels the one in flight
    private val revealAnimators = WeakHashMap<View, Animator>()

    // ---- Views ----

    fun showView(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun hideView(view: View?) {
        view?.visibility = View.GONE
    }

    /**
     * Reveals the view with a circle growing from its centre. A view that is not attached yet is
     * simply made visible.
     */
    fun showViewCircular(view: View?) {
        if (view == null) return
        revealAnimators.remove(view)?.cancel()
        if (!view.isAttachedToWindow || view.width == 0 || view.height == 0) {
            view.visibility = View.VISIBLE
            return
        }
        val radius = hypot(view.width.toDouble(), view.height.toDouble()).toFloat() / 2
        val animator = ViewAnimationUtils.createCircularReveal(view, view.width / 2, view.height / 2, 0f, radius)
        animator.duration = ANIMATION_DURATION
        view.visibility = View.VISIBLE
        revealAnimators[view] = animator
        animator.start()
    }

    /**
     * Hides the view with a circle shrinking to its centre, then sets it GONE. A detached or
     * already hidden view is set GONE at once.
     */
    fun hideViewCircular(view: View?) {
        if (view == null) return
        revealAnimators.remove(view)?.cancel()
        if (!view.isAttachedToWindow || view.visibility != View.VISIBLE || view.width == 0 || view.height == 0) {
            view.visibility = View.GONE
            return
        }
        val radius = hypot(view.width.toDouble(), view.height.toDouble()).toFloat() / 2
        val animator = ViewAnimationUtils.createCircularReveal(view, view.width / 2, view.height / 2, radius, 0f)
        animator.duration = ANIMATION_DURATION
        animator.addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // A show started meanwhile cancels this animation and keeps the view visible
                if (!cancelled) view.visibility = View.GONE
                revealAnimators.remove(view)
            }
        })
        revealAnimators[view] = animator
        animator.start()
    }

    /** Grows a vendor-row view back to full size (the selected row). */
    fun expandView(view: View) {
        view.visibility = View.VISIBLE
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(ANIMATION_DURATION).start()
    }

    /** Shrinks a vendor-row view a little (an unselected row); it stays visible. */
    fun collapseView(view: View) {
        view.animate().scaleX(0.85f).scaleY(0.85f).alpha(0.8f).setDuration(ANIMATION_DURATION).start()
    }

    /** Shrinks the view to nothing; it keeps its place in the layout. */
    fun collapseViewCompletely(view: View) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(ANIMATION_DURATION).start()
    }

    fun changeIconColor(@ColorRes color: Int, imageView: ImageView, context: Context) {
        imageView.setColorFilter(ContextCompat.getColor(context, color))
    }

    /** Loads the image at url into the view; a null url or a missing view does nothing. */
    fun setImage(context: Context?, imageView: ImageView?, url: String?) {
        if (context == null || imageView == null || url.isNullOrBlank()) return
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        Glide.with(context).load(url).into(imageView)
    }

    /** Shows a drawable resource; 0 (no such resource) clears the image. */
    fun setDrawableImage(context: Context, imageView: ImageView, @DrawableRes icon: Int) {
        imageView.setImageDrawable(if (icon == 0) null else ContextCompat.getDrawable(context, icon))
    }

    // ---- Messages and UI ----

    fun showMessage(context: Context?, @StringRes message: Int) {
        if (context == null) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showMessageFromString(context: Context?, message: String?) {
        if (context == null || message.isNullOrBlank()) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyboard(activity: Activity?) {
        if (activity == null) return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Opens the keyboard for the focused view of an activity, or forces it open otherwise. */
    @Suppress("DEPRECATION")
    fun showKeyboard(context: Context?) {
        if (context == null) return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        val focused = (context as? Activity)?.currentFocus
        if (focused != null) {
            inputMethodManager.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
        } else {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    /**
     * Makes the layout's R.id.toolbar the action bar with an Up arrow; the screens handle
     * android.R.id.home themselves.
     */
    fun setUpToolbar(activity: AppCompatActivity) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar) ?: return
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setHomeButtonEnabled(true)
    }

    /** Colours the status bar of a full-screen dialog like the app's own. */
    @Suppress("DEPRECATION")
    fun setUpDialogStatusBar(dialog: Dialog) {
        val window = dialog.window ?: return
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(dialog.context, R.color.colorPrimaryDark)
    }

    fun showLoadingDialog(activity: Activity): LoadingDialog {
        val dialog = LoadingDialog(activity)
        dialog.setCancelable(false)
        if (!activity.isFinishing) dialog.show()
        return dialog
    }

    fun hideLoadingDialog(dialog: LoadingDialog?) {
        if (dialog != null && dialog.isShowing) dialog.dismissSplashDelayed()
    }

    /** Posts a notification that opens intent when tapped (nothing when intent is null). */
    fun showNotification(context: Context, title: String?, body: String?, intent: Intent?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            manager.createNotificationChannel(channel)
        }
        val icon = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
        if (intent != null) {
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            builder.setContentIntent(PendingIntent.getActivity(context, generateRandomInteger(), intent, flags))
        }
        manager.notify(generateRandomInteger(), builder.build())
    }

    fun clearAllNotifications(context: Context?) {
        val manager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancelAll()
    }

    /** Unregisters the receiver; one that was never registered (or is null) is ignored. */
    fun clearReceiver(context: Context, receiver: BroadcastReceiver?) {
        if (receiver == null) return
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
        }
    }

    // ---- Maps ----

    fun showLocation(googleMap: GoogleMap?, latLng: LatLng?, zoom: Float = DEFAULT_ZOOM) {
        if (googleMap == null || latLng == null) return
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    fun zoomToLocation(googleMap: GoogleMap?, latLng: LatLng?) {
        if (googleMap == null || latLng == null) return
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, LOCATION_ZOOM))
    }

    /**
     * Decodes a route in Google's encoded polyline format: each coordinate is a delta from the
     * previous one in 1e-5 degrees, zigzag-signed and written as 5-bit chunks offset by 63.
     */
    fun getPolyline(encoded: String): PolylineOptions {
        val points = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encoded.length) {
            var result = 0
            var shift = 0
            var chunk: Int
            do {
                chunk = encoded[index++].code - 63
                result = result or ((chunk and 0x1f) shl shift)
                shift += 5
            } while (chunk >= 0x20 && index < encoded.length)
            lat += if (result and 1 != 0) (result shr 1).inv() else result shr 1
            // A truncated string keeps the points decoded so far
            if (index >= encoded.length) break

            result = 0
            shift = 0
            do {
                chunk = encoded[index++].code - 63
                result = result or ((chunk and 0x1f) shl shift)
                shift += 5
            } while (chunk >= 0x20 && index < encoded.length)
            lng += if (result and 1 != 0) (result shr 1).inv() else result shr 1

            points.add(LatLng(lat / 1e5, lng / 1e5))
        }
        val color = RalmedexApplication.getInstance()?.let { ContextCompat.getColor(it, R.color.colorPrimary) }
            ?: android.graphics.Color.BLACK
        return PolylineOptions().addAll(points).width(8f).color(color).geodesic(true)
    }

    /** A map marker icon drawn from a drawable resource (vector drawables included). */
    fun getBitmapDescriptor(context: Context?, @DrawableRes icon: Int): BitmapDescriptor {
        val drawable = context?.let { ContextCompat.getDrawable(it, icon) }
            ?: return BitmapDescriptorFactory.fromResource(icon)
        val width = max(drawable.intrinsicWidth, 1)
        val height = max(drawable.intrinsicHeight, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun showMarker(marker: Marker?) {
        marker?.isVisible = true
        marker?.alpha = 1f
    }

    fun hideMarker(marker: Marker?) {
        marker?.isVisible = false
    }

    /** The drivers nearest to center first; drivers without a location come last. */
    fun sortDriversByDistance(center: LatLng?, drivers: ConcurrentHashMap<String, DriverItem>): List<DriverItem> {
        if (center == null) return drivers.values.toList()
        val distance = FloatArray(1)
        return drivers.values.sortedBy { driver ->
            val location = driver.partnerLocation ?: return@sortedBy Float.MAX_VALUE
            Location.distanceBetween(center.latitude, center.longitude, location.latitude, location.longitude, distance)
            distance[0]
        }
    }

    // ---- Vendors ----

    @DrawableRes
    fun getVendorSideIcon(vendor: VendorOptionItem?): Int = vendorSideIcon(vendor?.vendorId)

    /** The icon seen from above, for driver markers on the map. */
    @DrawableRes
    fun getVendorTopIcon(vendorType: Int): Int {
        return when (vendorType) {
            VENDOR_BIKE, VENDOR_BICYCLE, in ENTERPRISE_VENDORS -> R.drawable.vendor_top_bike
            VENDOR_PICKUP -> R.drawable.vendor_top_pickup
            VENDOR_VAN, VENDOR_INTER_COUNTY -> R.drawable.vendor_top_van
            else -> R.drawable.vendor_top_truck
        }
    }

    @DrawableRes
    fun getVendorOrderHistoryIcon(vendorType: Int?): Int = vendorSideIcon(vendorType)

    @DrawableRes
    private fun vendorSideIcon(vendorId: Int?): Int {
        // OrderForm's order summary icons; the rider products (21-24) get the bike, inter-county the van
        return when (vendorId ?: 0) {
            VENDOR_BIKE, in ENTERPRISE_VENDORS -> R.drawable.vendor_side_bike
            VENDOR_PICKUP -> R.drawable.vendor_side_pickup
            VENDOR_VAN, VENDOR_INTER_COUNTY -> R.drawable.vendor_side_van
            VENDOR_28T_TRUCK -> R.drawable.vendor_side_28t_truck
            VENDOR_FREIGHT -> R.drawable.vendor_side_above_28t_truck
            VENDOR_BICYCLE -> R.drawable.vendor_bicycle
            else -> R.drawable.vendor_side_truck
        }
    }

    fun getVendorName(vendorType: Int?): String {
        val name = when (vendorType ?: 0) {
            VENDOR_BIKE -> R.string.text_bike
            VENDOR_PICKUP -> R.string.text_vendor_pickup
            VENDOR_VAN -> R.string.text_van
            VENDOR_28T_TRUCK -> R.string.text_vendor_28t_truck
            VENDOR_RUNNER -> R.string.text_vendor_runner
            VENDOR_STANDARD_BIKE, VENDOR_STANDARD -> R.string.text_vendor_standard
            VENDOR_EXPRESS -> R.string.text_vendor_express
            VENDOR_FREIGHT -> R.string.text_vendor_freight
            VENDOR_INTER_COUNTY -> R.string.text_vendor_inter_county
            VENDOR_BICYCLE -> R.string.text_vendor_bicycle
            else -> R.string.text_vendor_truck
        }
        return RalmedexApplication.getInstance()?.getString(name) ?: ""
    }

    fun isVendorATruck(vendorId: Int?): Boolean = vendorId != null && vendorId in TRUCK_VENDORS

    fun isVendorFreight(vendorId: Int?): Boolean = vendorId == VENDOR_FREIGHT

    /** The business delivery products (runner, standard and express) rather than a vehicle. */
    fun isEntrepriseVendor(vendorId: Int?): Boolean = vendorId != null && vendorId in ENTERPRISE_VENDORS

    // ---- User and account ----

    fun isUserKenyan(context: Context?): Boolean =
        StorageUtils.getUser()?.countryCode.equals("KE", ignoreCase = true)

    fun isUserIvorian(context: Context?): Boolean =
        StorageUtils.getUser()?.countryCode.equals("CI", ignoreCase = true)

    fun checkIfUserHasTwoAccs(): Boolean =
        StorageUtils.getPersonalAccount() != null && StorageUtils.getBusinessAccount() != null

    /** The account type the backend expects: "peer" for the personal account, "cop" for business. */
    fun getUserType(context: Context): String = if (StorageUtils.getDefaultAccount() == 1) "cop" else "peer"

    /** Forgets the price request's client id, so the next price request starts as the main profile. */
    fun resetUserPrimaryId() {
        val user = StorageUtils.getUser() ?: return
        if (user.userPriceRequestId == null) return
        user.userPriceRequestId = null
        StorageUtils.saveUser(user)
    }

    /**
     * Signs the user out: drops the stored accounts, tokens and promo choice, tells the open
     * screens (the sign-out broadcast closes MainActivity and Profile) and restarts at LandingPage
     * in a fresh task.
     */
    fun logOut(context: Context?) {
        val ctx = context ?: RalmedexApplication.getInstance() ?: return
        StorageUtils.deleteUser()
        preferences(ctx).edit()
            .remove(KEY_PROMO_AMOUNT)
            .remove(KEY_PROMO_NAME)
            .remove(KEY_PROMO_MAX_DISCOUNT)
            .apply()
        clearAllNotifications(ctx)
        ctx.sendBroadcast(Intent(ctx.getString(R.string.text_sign_out_intent)).setPackage(ctx.packageName))
        val intent = Intent(ctx, LandingPage::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        ctx.startActivity(intent)
    }

    /**
     * The ISO currency of a country, e.g. "KE" gives "KES"; null when the code names no country
     * with a currency.
     */
    fun processDefaultCurrency(countryCode: String?): String? {
        return try {
            Currency.getInstance(Locale("", countryCode ?: return null)).currencyCode
        } catch (e: Exception) {
            null
        }
    }

    fun isDedicatedActivated(): Boolean = remoteFlag(FLAG_DEDICATED_ACTIVATED, true)

    fun isFbuActivated(): Boolean = remoteFlag(FLAG_FBU_ACTIVATED, true)

    fun isAppTourActive(): Boolean = remoteFlag(FLAG_APP_TOUR_ACTIVE, false)

    /** A Remote Config flag; fallback (the value in remote_config_defaults) when Firebase is not up. */
    private fun remoteFlag(key: String, fallback: Boolean): Boolean {
        return try {
            FirebaseRemoteConfig.getInstance().getBoolean(key)
        } catch (e: Exception) {
            Timber.w("Remote Config unavailable, %s stays %b", key, fallback)
            fallback
        }
    }

    // ---- Phone ----

    /** Whether number is a valid phone number, read as a national number of region when it has no "+". */
    fun isPhoneNumberValid(number: String, region: String): Boolean {
        return try {
            val util = PhoneNumberUtil.getInstance()
            util.isValidNumber(util.parse(number, region.trim().uppercase(Locale.ROOT)))
        } catch (e: NumberParseException) {
            false
        }
    }

    /**
     * The national significant number, e.g. ("KE", "0712 345678") and ("KE", "+254712345678") both
     * give "712345678". Unparseable input comes back as its digits without leading zeros.
     */
    fun getNationalPhoneNumber(regionCode: String?, phone: String): String {
        return try {
            val util = PhoneNumberUtil.getInstance()
            util.getNationalSignificantNumber(util.parse(phone, regionCode?.trim()?.uppercase(Locale.ROOT)))
        } catch (e: NumberParseException) {
            phone.filter { it.isDigit() }.trimStart('0')
        }
    }

    /** Opens the Credentials hint picker for an email address; the result comes back under the hint request code. */
    fun startHintPicker(activity: Activity, googleApiClient: GoogleApiClient) {
        val hintRequest = HintRequest.Builder()
            .setHintPickerConfig(CredentialPickerConfig.Builder().setShowCancelButton(true).build())
            .setEmailAddressIdentifierSupported(true)
            .build()
        try {
            val intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest)
            activity.startIntentSenderForResult(
                intent.intentSender, ApiConstants.RequestCodes.getHintRequestCode(), null, 0, 0, 0
            )
        } catch (e: IntentSender.SendIntentException) {
            Timber.e(e)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    // ---- Platform ----

    fun checkPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Whether location by GPS is switched on. */
    fun hasGps(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
        if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return true
        }
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun checkNetworkConnection(activity: Activity) {
        if (!isNetworkConnected(activity)) showMessage(activity, R.string.text_internet_error)
    }

    @Suppress("DEPRECATION")
    fun getAppVersionCode(context: Context?): Int {
        if (context == null) return 0
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    fun getAppVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    fun openFreshChat(activity: Activity?) {
        if (activity == null) return
        Freshchat.showConversations(activity)
    }

    // ---- Formatting and JSON ----

    /** Digits grouped by thousands with at most two decimals, e.g. 1234567.5 gives "1,234,567.5"; null gives "0". */
    fun formatNumber(number: Number?): String {
        val format = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US))
        return format.format(number ?: 0)
    }

    /** Wraps the placement answers as {"response": [...]}, the shape Order.placeOrders reads. */
    fun formatDedicatedResponseJson(response: JsonArray): JsonObject {
        val json = JsonObject()
        json.add("response", response)
        return json
    }

    fun jsonArrayToStringArray(array: JsonArray): Array<String> =
        Array(array.size()) { i -> if (array[i].isJsonNull) "" else array[i].asString }

    /**
     * Marks each location of a locations answer as "saved" or "frequent" (location_type) and fills
     * a missing address with the place name, before Gson maps them to SavedLocationItem.
     */
    fun addTypeAndAddress(locations: JsonArray, isSaved: Boolean) {
        val type = if (isSaved) "saved" else "frequent"
        for (element in locations) {
            if (!element.isJsonObject) continue
            val location = element.asJsonObject
            location.addProperty("location_type", type)
            val address = location.getAfterCheck("address")
            if (address == null || !address.isJsonPrimitive || address.asString.isBlank()) {
                location.getAfterCheck("name")?.takeIf { !it.isJsonNull }?.let { location.addProperty("address", it.asString) }
            }
        }
    }

    fun generateRandomInteger(): Int {
        return Random().nextInt(Int.MAX_VALUE)
    }

    /**
     * The status shown for an order: delivered (delivery status 3), in transit (1, 2), confirmed
     * or pending (0, by the confirm status), and cancelled for anything else.
     */
    fun getOrderStatus(deliveryStatus: Int, confirmStatus: Int, context: Context?): String {
        val status = when (deliveryStatus) {
            3 -> R.string.text_order_status_delivered
            1, 2 -> R.string.text_order_status_in_transit
            0 -> if (confirmStatus == 1) R.string.text_order_status_confirmed else R.string.text_order_status_pending
            else -> R.string.text_order_status_cancelled
        }
        val ctx = context ?: RalmedexApplication.getInstance() ?: return ""
        return ctx.getString(status)
    }

    // ---- Preferences (the app's default SharedPreferences) ----

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun sharedPreferenceRead(context: Context, key: String): String? =
        preferences(context).all[key]?.toString()

    /** A stored number as a Float (numbers are written as floats); null when absent or not a number. */
    fun sharedPreferenceReadFloat(context: Context, key: String): Float? {
        return when (val value = preferences(context).all[key]) {
            is Number -> value.toFloat()
            is String -> value.toFloatOrNull()
            else -> null
        }
    }

    /** Numbers are stored as floats, Booleans as booleans, anything else as text; null removes the key. */
    fun sharedPreferenceWrite(context: Context?, key: String, value: Any?) {
        if (context == null) return
        val editor = preferences(context).edit()
        when (value) {
            null -> editor.remove(key)
            is Number -> editor.putFloat(key, value.toFloat())
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun sharedPreferenceBooleanRead(context: Context, key: String): Boolean =
        preferences(context).all[key] as? Boolean ?: false

    fun sharedPreferenceBooleanWrite(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    // ---- Analytics payloads ----

    /** Who is ordering and which kind of order, put on every dedicated / multi-destination event. */
    fun getMixPanelDedicatedOrdersCommonProperties(activity: Activity?): HashMap<String, Any?> {
        val user = StorageUtils.getUser()
        val properties = HashMap<String, Any?>()
        properties["Client id"] = user?.userId
        properties["Client type"] = if (StorageUtils.getDefaultAccount() == 1) "cop" else "peer"
        properties["Country code"] = user?.countryCode
        properties["Order type"] = when {
            runCatching { StorageUtils.isNoDestinationOrder() }.getOrDefault(false) -> "No destination"
            StorageUtils.isDedicatedMultiDestination() -> "Multi destination"
            else -> "Regular"
        }
        if (activity != null) properties["App version"] = getAppVersionName(activity)
        return properties
    }

    fun mixPanelOrderDetails(note: String, driver: String, schedule: String, loader: String): JSONObject {
        return JSONObject()
            .put("Note", note)
            .put("Driver", driver)
            .put("Schedule", schedule)
            .put("Loader", loader)
    }

    fun mixPanelOrderDetails(orderNumber: String, amount: String?): JSONObject {
        return JSONObject()
            .put("Order number", orderNumber)
            .put("Amount", amount)
    }
}
