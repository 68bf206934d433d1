/*
 * Wraps backend requests on the injected RalmedexRequests repository as methods that each start
 * one RxJava chain and return a new MutableLiveData<ApiResult> for the caller to observe. In each
 * request method except saveFcmToken, the same liveData goes to every handler in the chain. An
 * optional doOnSubscribe handler gets it when the subscription starts, then one success handler
 * and one error handler get it along with the response or the Throwable. Threading is set either
 * by performOnBackOutOnMain with the injected Scheduler or by subscribeOn(Schedulers.io()) with
 * observeOn(AndroidSchedulers.mainThread()). All chains share compositeDisposable, which onCleared
 * empties, and repository and scheduler must be injected in init before any request method runs.
 */
package app.network.callbacks

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import app.api.entities.RalmedexRequests
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.cysavio.model.CardItem
import com.cysavio.model.LocationItem
import com.cysavio.model.OrderPlacementItem
import com.cysavio.model.PriceRequestItem
import com.cysavio.model.UserItem
import com.cysavio.utilities.Scheduler
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.addTo
import com.cysavio.utilities.performOnBack
import com.cysavio.utilities.performOnBackOutOnMain
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import java.util.Date
import javax.inject.Inject

/**
 * Takes only an Application in its constructor and gets its other dependencies by field injection
 * in init, so it can be built by the standard AndroidViewModel factory.
 */
class OrderViewModel(application: Application) : AndroidViewModel(application) {
    val jsonResult: MediatorLiveData<JsonObject> = MediatorLiveData()
    /**
     * Set by Utils.component?.inject(this) in init. Every request method reads it at once, so a
     * call made before injection throws UninitializedPropertyAccessException rather than returning
     * a LiveData.
     */
    @Inject
    lateinit var repository: RalmedexRequests
    /**
     * Read by performOnBackOutOnMain and performOnBack, and used as the default mockScheduler of
     * getIndustries, getGrowthBusinesses, getRatingTags and getRatingData. Chains built with
     * subscribeOn(Schedulers.io()) and observeOn(AndroidSchedulers.mainThread()) never read it, so
     * swapping this scheduler, for example in a test, leaves those chains unchanged.
     */
    @Inject
    lateinit var scheduler: Scheduler
    /**
     * Receives the disposable of every chain started here, through addTo or add. Nothing is
     * removed when a request finishes, so it holds one more entry per request call until onCleared
     * clears it.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        // The safe call skips injection when Utils.component is null. The ViewModel is still
        // created, but its lateinit fields stay unset, so the failure shows up at the first
        // request method and not here.
        Utils.component?.inject(this)
    }

    fun getCancellationReasons(
        orderId: Int, orderType: Int, country: String
    ): MutableLiveData<ApiResult> {
        // A new LiveData is made on every call, so two calls start two requests whose results
        // never mix. The caller must observe the instance returned by this call, because no field
        // keeps it.
        val liveData = MutableLiveData<ApiResult>()
        // PostEmptyResultHandlerB gets liveData when the chain is subscribed, ahead of any
        // response. PostJsonResultHandlerF then gets the response, or
        // CancellationReasonsErrorConsumer gets the Throwable, and both write to that same
        // liveData.
        repository.getRatesByCountry(orderId, orderType, country)
            .performOnBackOutOnMain(scheduler).doOnSubscribe(PostEmptyResultHandlerB(liveData))
            .subscribe(
                PostJsonResultHandlerF(liveData), CancellationReasonsErrorConsumer(liveData)
            ).addTo(compositeDisposable)
        return liveData
    }

    fun saveUserPreferences(
        setting: String?, value: String?, option: String?, businessId: Int?
    ): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // All four arguments are nullable and are passed on unchanged. This method makes no null
        // check, so whether a null setting, value, option or businessId is accepted depends on
        // updateUserPreferences.
        repository.updateUserPreferences(setting, value, option, businessId)
            .performOnBackOutOnMain(scheduler).doOnSubscribe(UserPreferencesLoadingConsumer(liveData))
            .subscribe(
                UserPreferencesSuccessConsumer(liveData),
                LanguageUpdateErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun rateDriver(
        orderNumber: String, rating: Int, comment: String, ratingTags: JsonArray
    ): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // rating, comment and ratingTags go to submitRating as given. This method checks no rating
        // range and does not require comment or ratingTags to be non-empty.
        repository.submitRating(orderNumber, rating, comment, ratingTags)
            .performOnBackOutOnMain(scheduler).doOnSubscribe(OrderInfoLoadingHandler(liveData))
            .subscribe(
                ChargeCardSuccessHandler(liveData),
                RateDriverErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun editWayPointInstructions(
        wayPointInstructions: JsonArray, orderNumber: String
    ): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // doOnSubscribe sits below subscribeOn and observeOn, so AckSuccessHandlerB runs on the
        // thread that calls this method, before the method returns. The request itself is
        // subscribed on Schedulers.io(), and its result is delivered on the main thread.
        repository.changeOrderNotes(wayPointInstructions, orderNumber).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AckSuccessHandlerB(liveData)).subscribe(
            JsonSuccessHandlerD(liveData),
            EditInstructionsErrorHandler(liveData)
        ).addTo(compositeDisposable)

        return liveData
    }

    fun getOrderInformation(orderNumber: String, isV2: Boolean): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // isV2 is only passed through to getClosestCityPendingDelivery. This method does not
        // branch on it, and getFreightPartners passes its own isV2 the same way.
        repository.getClosestCityPendingDelivery(orderNumber, isV2)
            .performOnBackOutOnMain(scheduler).doOnSubscribe(LoadingSignalConsumer4(liveData))
            .subscribe(
                JsonResultConsumer6(liveData),
                OrderInfoErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getFreightPartners(orderNumber: String, isV2: Boolean): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // LoadingStateHandler is also the start handler of getIndustries, so any change to it
        // affects both chains.
        repository.getPendingDeliveryFreight(orderNumber, isV2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(LoadingStateHandler(liveData))
            .subscribe(
                FreightSuccessHandler(liveData),
                FreightParentOrderErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getFreightCategories(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.getFreightCategories().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(SubscriptionStartConsumer(liveData))
            .subscribe(
                ProfileSuccessConsumer(liveData),
                FreightCategoriesErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getPaymentMethods(accountType: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This sends accountType to getPaymentAccountMethods. getSavedCards, by contrast, calls
        // repository.getPaymentMethods() with no argument and has no start handler.
        repository.getPaymentAccountMethods(accountType).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(CardStartConsumer(liveData))
            .subscribe(
                JsonObjectSuccessHandler(liveData),
                PaymentMethodsErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun makePriceRequest(priceRequestData: PriceRequestItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // makeFreightPriceRequest takes the same PriceRequestItem type but sends it to
        // requestPriceDetailed, using Schedulers.io() instead of the injected scheduler. Pick the
        // method by which repository call is wanted.
        repository.requestPriceWithOrderTags(priceRequestData).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(ChargeCardLoadingHandler(liveData))
            .subscribe(
                RateDriverSuccessHandler(liveData),
                GetPriceErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun placeDedicatedOrders(orders: ArrayList<OrderPlacementItem>)
            : MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The whole list goes to confirmNoDestinationOrders in one call. This method does not
        // split it, and it does not reject an empty list.
        repository.confirmNoDestinationOrders(orders).performOnBackOutOnMain(
            scheduler
        )
            .doOnSubscribe(ClearStateHandler(liveData))
            .subscribe(
                DedicatedResponseConsumer(liveData),
                PlaceDedicatedOrdersErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun requestCallOtp(otpVerificationRequestId: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This is the only chain here that subscribes on Schedulers.io(). There is no
        // doOnSubscribe, so the LiveData holds no value until the verification call succeeds or
        // fails.
        repository.requestCallVerification(otpVerificationRequestId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                PaymentMethodsSuccessHandler(liveData),
                OtpVerificationErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun addSavedLocation(locationItem: LocationItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The saved-location pair uses two different inputs: a LocationItem goes to
        // addUserLocation here, while removeSavedLocation sends only an Int id to
        // removeUserLocation.
        repository.addUserLocation(locationItem).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AckSuccessHandlerA(liveData))
            .subscribe(
                JsonSuccessHandlerC(liveData),
                AddSavedLocationErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun fetchCancellation(orderId: Int, orderNumber: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This only asks computeCancellationFee and cancels nothing. The order is cancelled only
        // through cancelOrder, which takes orderNumber, a reasonType and a reason.
        repository.computeCancellationFee(orderId, orderNumber).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(PaymentStartHandler(liveData))
            .subscribe(
                JsonResultConsumer2(liveData),
                ApiErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)
        return liveData

    }

    fun chargeNewCard(data: JsonObject): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // There is no start handler, so liveData has no value until JsonResultConsumer8 or
        // ChargeCardErrorHandler runs. An observer attached at once sees nothing while the charge
        // is in flight.
        repository.chargeCard(data).performOnBackOutOnMain(scheduler)
            .subscribe(
                JsonResultConsumer8(liveData),
                ChargeCardErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun changePassword(
        user: UserItem,
        oldPassword: String,
        newPassword: String
    ): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // Both passwords go to the repository exactly as given. This method neither compares them
        // nor checks that they differ or are non-empty.
        repository.changePassword(user, oldPassword, newPassword)
            .performOnBackOutOnMain(scheduler).doOnSubscribe(LoadingSignalConsumer(liveData))
            .subscribe(
                JsonResultConsumer3(liveData),
                ChangePasswordErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun requestCurrency(countryCode: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // requestCurrency and requestCountries both skip doOnSubscribe and run on Schedulers.io().
        // Their LiveData first gets a value when the repository answers or fails.
        repository.getSupportedCurrencies(countryCode).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                JsonSuccessHandlerE(liveData),
                SupportedCurrenciesErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun verifyUserToken(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // Pairs with submitSurvey: this method checks through verifyNpsSurvey and submitSurvey
        // sends through submitNpsSurvey. Neither method calls the other, so the caller decides the
        // order of the two requests.
        repository.verifyNpsSurvey().performOnBackOutOnMain(scheduler)
            .doOnSubscribe(PostEmptyResultHandlerA(liveData))
            .subscribe(PostJsonResultHandlerE(liveData), SurveyVerifyErrorConsumer(liveData))
            .addTo(compositeDisposable)
        return liveData
    }

    fun cancelOrder(orderNumber: String, reasonType: Int, reason: String)
            : MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // reasonType and reason are sent unchanged. They are not checked against the list that
        // getCancellationReasons returns.
        repository.cancelOrder(orderNumber, reasonType, reason).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(
                AckSuccessHandlerG(liveData)
            )
            .subscribe(
                ObjectSuccessHandler(liveData),
                CancelOrderErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getPromoCodes(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // There are three separate promo paths. getPromoCodes lists through getCustomerCoupons,
        // processPromoCode redeems through redeemCouponCode, and usePromoCode applies a code with
        // a location id through useCoupon. None of them calls another.
        repository.getCustomerCoupons().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(PostEmptyResultHandlerC(liveData))
            .subscribe(PostJsonResultHandlerG(liveData), PromoCodesErrorConsumer(liveData))
            .addTo(compositeDisposable)
        return liveData
    }

    fun getSavedCards(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // There is no start handler, so the first value in liveData comes from
        // OrderInfoRetrySuccessHandler or SavedCardsErrorHandler.
        repository.getPaymentMethods().performOnBackOutOnMain(scheduler)
            .subscribe(
                OrderInfoRetrySuccessHandler(liveData),
                SavedCardsErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun setSentryUser(user: UserItem) {
        // Order matters: the scope goes through ClearUserScopeCallback first and only then through
        // UserScopeCallback(user). Whatever the second callback sets is therefore not undone by
        // the first on the same call.
        Sentry.configureScope(ClearUserScopeCallback)
        Sentry.configureScope(UserScopeCallback(user))
    }

    fun submitCardInfo(data: JsonObject): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // data is sent as the caller built it. No field is added to it or checked here.
        repository.submitPaymentInfo(data).performOnBackOutOnMain(scheduler)
            .subscribe(
                JsonSuccessHandlerB(liveData),
                SubmitInfoErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun requestCountries(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This reads through getSupportedCountries, but getUserCurrentLocation reads through
        // getCurrencies and requestCurrency through getSupportedCurrencies. The three requests are
        // independent.
        repository.getSupportedCountries().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                EditUserSuccessConsumer(liveData),
                SupportedCountriesErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getRunningBalance(code: String?): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // onErrorReturn sits below doOnSubscribe and above subscribe. Any error from
        // getRunningBalance or from the threading steps is therefore replaced by the value
        // ErrorToEmptyJsonMapper returns, and that value reaches JsonSuccessHandlerG as a normal
        // result. RunningBalanceErrorHandler runs only when the mapper itself throws or returns
        // null. Moving onErrorReturn below subscribe is impossible, and removing it sends every
        // failure to RunningBalanceErrorHandler.
        repository.getRunningBalance(code).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(AckSuccessHandlerD(liveData))
            .onErrorReturn(ErrorToEmptyJsonMapper)
            .subscribe(
                JsonSuccessHandlerG(liveData),
                RunningBalanceErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun usePromoCode(promoCodeName: String, selectedLocationId: Int, Override: Boolean, Type: Int)
            : MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // Override and Type keep their declared order after promoCodeName and selectedLocationId
        // when passed to useCoupon. Because Override is a Boolean and Type an Int, swapping them
        // would not compile.
        repository.useCoupon(promoCodeName, selectedLocationId, Override, Type)
            .performOnBackOutOnMain(scheduler).doOnSubscribe(LoadingSignalConsumer5(liveData))
            .subscribe(
                JsonResultConsumer7(liveData),
                UsePromoCodeErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun removeCard(card: CardItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.deleteCard(card).performOnBackOutOnMain(scheduler)
            .subscribe(
                PostJsonResultHandlerH(liveData),
                RemoveCardErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun logInFacebook(user: UserItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // logInFacebook calls signInWithFacebook, while signUpFacebookUser calls signUp. Only the
        // sign-up chain also sends failures to ErrorUtilsReporter.
        repository.signInWithFacebook(user).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(
                LoadingSignalConsumer7(liveData)
            )
            .subscribe(
                OrderInfoSuccessHandler(liveData),
                FacebookLoginErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getSocialStatus(copId: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // copId names the record for both this read through fetchCopDetails and the write in
        // updateSocialMedia through putCopDetails. submitBusinessInfo writes through updateCop and
        // takes no copId.
        repository.fetchCopDetails(copId).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(SocialStatusLoadingConsumer(liveData))
            .subscribe(
                SocialStatusSuccessConsumer(liveData),
                SocialStatusErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun setFreshChatRestoreId(freshChatRestoreId: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The id sent here through updateFreshchatId is not kept in this class.
        // getFreshChatRestore reads through getOrdersByUser and shares no state with this method.
        repository.updateFreshchatId(freshChatRestoreId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(PostEmptyResultHandlerE(liveData))
            .subscribe(
                CardRemovalSuccessConsumer(liveData),
                ChatIdErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun editOrder(orderNumber: String, pricingUUID: String, isHistory: Boolean, cancelType: Int)
            : MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // pricingUUID, isHistory and cancelType are sent as given. No pricing id is stored here,
        // so the caller must supply pricingUUID on every edit.
        repository.editOrder(orderNumber, pricingUUID, isHistory, cancelType)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(ChatStartConsumer(liveData))
            .subscribe(
                PaymentSuccessConsumer(liveData),
                EditOrderErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getRiderLastLocation(driverId: Int): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This sends one driverId through Schedulers.io(). getRiderLastLocations sends a whole id
        // array in one call through the injected scheduler instead.
        repository.getLastPartnerPositionForRider(driverId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(SpinnerShowConsumer(liveData))
            .subscribe(
                SettingsSuccessConsumer(liveData),
                RiderLastPositionErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun loginUser(user: UserItem, password: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // password is a separate argument from UserItem and goes only into the repository call. No
        // field of this ViewModel keeps it.
        repository.signInWithPassword(user, password).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(RateDriverLoadingHandler(liveData))
            .subscribe(
                PostJsonResultHandlerB(liveData),
                LoginUserErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun fetchSavedFreight(savedId: Int): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.getLocations(savedId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(LoadingSignalConsumer6(liveData))
            .subscribe(
                JsonResultConsumer9(liveData),
                SavedLocationsErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getInitialData(activity: Activity): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // StorageUtils.savedLocation is read as this method runs, when the argument is built. A
        // location saved after the call is not used by this request.
        repository.getRiderDetails(activity, StorageUtils.savedLocation)
            .performOnBackOutOnMain(scheduler)
            .subscribe(
                PaymentSuccessHandler(liveData),
                InitialDataErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun placeFreightOrder(orderPlacementData: OrderPlacementItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // There are three order-placement calls. placeFreightOrder sends an OrderPlacementItem to
        // confirmOrder on Schedulers.io(). placeOrder sends the same type to confirmDedicatedOrder
        // through the injected scheduler. placeDedicatedOrders sends a list to
        // confirmNoDestinationOrders.
        repository.confirmOrder(orderPlacementData).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(FreightOrderLoadingConsumer(liveData))
            .subscribe(
                FreightOrderSuccessConsumer(liveData),
                PlaceOrderErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun removeSavedLocation(savedId: Int): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.removeUserLocation(savedId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(OrderHistoryStartConsumer(liveData))
            .subscribe(
                AddressSuccessConsumer(liveData),
                RemoveSavedLocationErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun submitBusinessInfo(request: JsonObject): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.updateCop(request).performOnBackOutOnMain(scheduler)
            .subscribe(
                BusinessUpdateSuccessConsumer(liveData),
                BusinessUpdateErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun chargeSavedCard(
        amount: Double, currency: String?, cardItem: CardItem?, phoneNumber: String?, accountType: Int?
    ): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // amount is a Double here but an Int in processMpesaPayment. Each is passed to its
        // repository call unchanged, so 12.5 goes out as 12.5 here, and no rounding happens in
        // either method.
        repository.chargeSavedCard(amount, currency, cardItem, phoneNumber, accountType)
            .performOnBackOutOnMain(scheduler).subscribe(
                SavedLocationsSuccessHandler(liveData),
                ChargeSavedCardErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun processMpesaPayment(
        amount: Int, currency: String?, phoneNumber: String?, accountType: Int?
    ): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This starts only the checkout request. Any later status check is a separate
        // checkTransactionStatus call that the caller must make.
        repository.requestMpesaCheckout(amount, currency, phoneNumber, accountType)
            .performOnBackOutOnMain(scheduler).doOnSubscribe(MpesaPaymentLoadingHandler(liveData))
            .subscribe(
                MpesaPaymentSuccessHandler(liveData),
                MpesaPaymentErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun placeOrder(orderPlacementData: OrderPlacementItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.confirmDedicatedOrder(orderPlacementData).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(
                AckSuccessHandlerC(liveData)
            )
            .subscribe(
                JsonSuccessHandlerF(liveData),
                PlaceOrderErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getUserCurrentLocation(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This takes no argument, so the request is the same on every call. Each call still gets
        // its own LiveData and its own chain.
        repository.getCurrencies().performOnBackOutOnMain(scheduler)
            .doOnSubscribe(RequestStartHandler(liveData))
            .subscribe(
                SettingsSuccessHandler(liveData),
                CurrenciesErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getRiderLastLocations(riderIdList: Array<Int>): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The array is passed whole. An empty array or repeated ids are not filtered out here.
        repository.getLastPartnerPositions(riderIdList).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(ProgressStateHandler(liveData))
            .subscribe(
                OrderSuccessHandler(liveData),
                RiderPositionErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun updateSocialMedia(copId: String, request: JsonObject): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.putCopDetails(copId, request).performOnBackOutOnMain(scheduler)
            .subscribe(
                JsonResultConsumer(liveData),
                BusinessInfoErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun editScheduleTime(date: Date, orderNumber: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The Date object is passed as is. Any formatting or time-zone handling is left to
        // scheduleOrder.
        repository.scheduleOrder(date, orderNumber).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(ResetStateHandler(liveData))
            .subscribe(
                ParentOrderSuccessHandler(liveData),
                ScheduleTimeErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun checkUserExists(user: UserItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // There is no start handler. The only writes to liveData come from JsonSuccessConsumer on
        // a response or ScopedErrorConsumer on an error.
        repository.checkSignUp(user).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                JsonSuccessConsumer(liveData),
                ScopedErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)

        return liveData
    }

    fun getFreightPartnerData(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This sends the same getRunningBalanceUsd request as getRatingData, but with a start
        // handler and different result handlers. One backend answer can therefore lead to
        // different values in the two LiveData.
        repository.getRunningBalanceUsd().performOnBackOutOnMain(scheduler)
            .doOnSubscribe(
                VerifyOtpLoadingHandler(liveData)
            ).subscribe(
                PostJsonResultHandlerC(liveData),
                SecondaryRunningBalanceErrorHandler(liveData)
            ).addTo(compositeDisposable)
        return liveData
    }

    fun resetPassword(resetPasswordData: JsonObject): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.forgotPassword(resetPasswordData).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(ResetPasswordLoadingConsumer(liveData))
            .subscribe(
                ResetPasswordSuccessConsumer(liveData),
                ResetPasswordErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun findNumberPlate(numberPlate:String,user_id:Int,mobilePhone:Boolean):MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The repository takes mobilePhone before user_id, the reverse of this method's parameter
        // order. The compiler catches a wrong order only because one is a Boolean and the other an
        // Int.
        repository.pairRiderDetails(numberPlate,mobilePhone,user_id).performOnBackOutOnMain(scheduler)
            .subscribe(FacebookLoginSuccessHandler(liveData),FindNumberPlateErrorHandler(liveData))
            .addTo(compositeDisposable)

        return liveData
    }

    fun signUpFacebookUser(user: UserItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The request sent here is repository.signUp(user). doOnError(ErrorUtilsReporter) sits before
        // subscribe, so on failure ErrorUtilsReporter receives the throwable before
        // FacebookSignUpErrorHandler posts it to the LiveData.
        compositeDisposable.add(
            repository.signUp(user).performOnBackOutOnMain(scheduler)
                .doOnSubscribe(RefreshStartConsumer(liveData))
                .doOnError(ErrorUtilsReporter)
                .subscribe(
                    SavedLocationSuccessHandler(liveData),
                    FacebookSignUpErrorHandler(liveData)
                )
        )

        return liveData
    }

    fun submitUserDetails(user: UserItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This uses compositeDisposable.add directly instead of addTo, but the disposable lands in
        // the same container, so onCleared ends this chain like the others.
        compositeDisposable.add(
            repository.signUpBusiness(user).performOnBackOutOnMain(scheduler)
                .doOnSubscribe(UserDetailsLoadingHandler(liveData))
                .subscribe(
                    UserDetailsSuccessHandler(liveData),
                    UserDetailsErrorHandler(liveData)
                )
        )

        return liveData
    }

    fun editUser(oldPhoneNumber: String, user: UserItem?): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // user may be null and is passed on as null. Only oldPhoneNumber is required to be
        // non-null here.
        repository.updateUserProfile(oldPhoneNumber, user).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(EditUserStartConsumer(liveData))
            .subscribe(EditUserResultConsumer(liveData), EditUserErrorConsumer(liveData))
            .addTo(compositeDisposable)

        return liveData
    }

    fun getIndustries(mockScheduler: Scheduler = this.scheduler): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // mockScheduler defaults to this.scheduler, read when the method is called. A test can
        // pass its own Scheduler, while the default still needs injection to have run.
        repository.getIndustries().performOnBackOutOnMain(mockScheduler)
            .doOnSubscribe(LoadingStateHandler(liveData))
            .subscribe(
                IndustriesSuccessHandler(liveData),
                BusinessIndustriesErrorHandler(liveData)
            )
            .addTo(compositeDisposable)

        return liveData
    }

    fun getGrowthBusinesses(mockScheduler: Scheduler = this.scheduler): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The default mockScheduler follows the same rule as in getIndustries. AckSuccessHandlerE
        // gets liveData at subscription, before CategoriesSuccessHandler or
        // BusinessCategoriesErrorHandler.
        repository.getGrowthBusinessCategories().performOnBackOutOnMain(mockScheduler)
            .doOnSubscribe(AckSuccessHandlerE(liveData))
            .subscribe(
                CategoriesSuccessHandler(liveData),
                BusinessCategoriesErrorHandler(liveData)
            )
            .addTo(compositeDisposable)

        return liveData
    }

    fun getRatingTags(mockScheduler: Scheduler = this.scheduler): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // There is no start handler, so liveData stays without a value until
        // RatingTagsSuccessHandler or RatingTagsErrorHandler runs.
        repository.getSelfHelpTags().performOnBackOutOnMain(mockScheduler)
            .subscribe(RatingTagsSuccessHandler(liveData), RatingTagsErrorHandler(liveData))
            .addTo(compositeDisposable)

        return liveData
    }

    /**
     * super.onCleared() runs first, then compositeDisposable.clear(). This is the only teardown for
     * the requests started in this class.
     */
    override fun onCleared() {
        super.onCleared()
        // clear() disposes every chain still in flight, so their handlers get no later signal and
        // write nothing to a returned LiveData. Unlike dispose(), clear() leaves the container
        // usable, so a disposable added afterwards is not disposed at once.
        compositeDisposable.clear()
    }

    fun getOrderHistory(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.getOrderHistory().performOnBackOutOnMain(scheduler)
            .doOnSubscribe(PostEmptyResultHandlerD(liveData))
            .subscribe(
                PayloadSuccessConsumer(liveData),
                OrderHistoryErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)

        return liveData
    }

    fun checkTransactionStatus(transactionId: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // Each call makes one status request and does not repeat it. Polling means calling again,
        // and every call returns a new LiveData.
        repository.getTransactionStatus(transactionId).performOnBackOutOnMain(scheduler)
            .subscribe(
                PostJsonResultHandlerD(liveData),
                InsufficientFundsErrorHandler(liveData)
            )
            .addTo(compositeDisposable)

        return liveData
    }

    fun processPromoCode(promoCode: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.redeemCouponCode(promoCode).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(LoadingSignalConsumer2(liveData))
            .subscribe(
                JsonResultConsumer4(liveData),
                PromoCodeErrorHandler(liveData)
            )
            .addTo(compositeDisposable)

        return liveData
    }

    fun requestPhoneVerification(phoneNumber: String?): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The !! runs before any chain is built. A null phoneNumber throws NullPointerException
        // straight to the caller, and no LiveData is returned.
        repository.requestVerificationCode(phoneNumber!!).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                JsonObjectLiveDataConsumer(liveData),
                PhoneVerificationErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getFreshChatRestore(): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.getOrdersByUser().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(EditUserLoadingConsumer(liveData))
            .subscribe(
                JsonSuccessHandlerA(liveData),
                FreshChatRestoreIdErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun submitSurvey(rating: Int, reasonText: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // rating and reasonText are sent unchanged. This method applies no range check to rating
        // and does not require reasonText to be non-empty.
        repository.submitNpsSurvey(rating, reasonText).performOnBackOutOnMain(scheduler)
            .doOnSubscribe(AckSuccessHandlerF(liveData))
            .subscribe(
                BalanceSuccessHandler(liveData),
                SurveyErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun getRatingData(mockScheduler: Scheduler = this.scheduler): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // This runs the same request as getFreightPartnerData but with no start handler, so
        // liveData has no value until the response or the error arrives.
        repository.getRunningBalanceUsd().performOnBackOutOnMain(mockScheduler)
            .subscribe(
                BalanceSuccessConsumer(liveData),
                RunningBalanceErrorConsumer(liveData)
            )
            .addTo(compositeDisposable)

        return liveData
    }

    fun verifyOtp(otp: String, otpVerificationRequestId: String): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // The same otpVerificationRequestId is also taken by requestCallOtp. This class does not
        // store it, so the caller must keep it between the two calls.
        repository.verifyOtp(otp, otpVerificationRequestId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                SavedCardsSuccessHandler(liveData),
                VerifyOtpErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    fun makeFreightPriceRequest(priceRequestData: PriceRequestItem): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        repository.requestPriceDetailed(priceRequestData).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(FreightPriceLoadingConsumer(liveData))
            .subscribe(
                FreightPriceSuccessConsumer(liveData),
                FreightPriceErrorHandler(liveData)
            )
            .addTo(compositeDisposable)
        return liveData
    }

    // The returned LiveData is never updated; results of this call are ignored.
    fun saveFcmToken(token: String?): MutableLiveData<ApiResult> {
        val liveData = MutableLiveData<ApiResult>()
        // performOnBack is used here instead of performOnBackOutOnMain. The empty error lambda
        // absorbs a failed update, so the failure is not reported as an unhandled RxJava error.
        repository.updateFirebaseToken(token)
            .performOnBack(scheduler)
            .subscribe({}, {})
            .addTo(compositeDisposable)
        return liveData
    }
}
