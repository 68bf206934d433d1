/*
 * Defines the injection entry points of one dependency graph. Each of 45 target types (activities,
 * fragments, adapters, OrderViewModel and Utils) has an abstract injectX method. For 44 of them
 * there is also an inject overload with a body that forwards to that method. DaggerAppComponent
 * supplies the abstract methods. Callers either name the specific method or call inject(x) and let
 * overload resolution choose by the argument's type. The interface holds no state; what each
 * target receives is decided entirely by the implementing class.
 */
package app.ralmedex.di

import app.adapters.DriverPairingAdapter
import app.adapters.CarrierTypeAdapter
import app.network.callbacks.OrderViewModel
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.AddCard
import com.cysavio.view.activities.AddPromoCode
import com.cysavio.view.activities.BusinessAccSetUp
import com.cysavio.view.activities.ChangeLanguage
import com.cysavio.view.activities.ChangePassword
import com.cysavio.view.activities.EditProfile
import com.cysavio.view.activities.Freight
import com.cysavio.view.activities.LandingPage
import com.cysavio.view.activities.LogIn
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.NetPromoterScore
import com.cysavio.view.activities.PaymentMethods
import com.cysavio.view.activities.Profile
import com.cysavio.view.activities.PromoCode
import com.cysavio.view.activities.SelectCountry
import com.cysavio.view.activities.ShareInvites
import com.cysavio.view.activities.SignUp
import com.cysavio.view.fragments.AddNote
import com.cysavio.view.fragments.AddStops
import com.cysavio.view.fragments.CancelReasons
import com.cysavio.view.fragments.EditLocations
import com.cysavio.view.fragments.EnterLocations
import com.cysavio.view.fragments.EnterSingleLocation
import com.cysavio.view.fragments.FreightContainerFragment
import com.cysavio.view.fragments.FreightOrderFragment
import com.cysavio.view.fragments.InterCountyOrderTracking
import com.cysavio.view.fragments.InterCountyPayDialog
import com.cysavio.view.fragments.Order
import com.cysavio.view.fragments.OrderDetails
import com.cysavio.view.fragments.OrderForm
import com.cysavio.view.fragments.OrderHistory
import com.cysavio.view.fragments.OrderOptions
import com.cysavio.view.fragments.RateDriver
import com.cysavio.view.fragments.RatePlayStore
import com.cysavio.view.fragments.Schedule
import com.cysavio.view.fragments.SwitchAccounts
import com.cysavio.view.fragments.Tracking
import com.cysavio.view.fragments.TrackingDetails
import com.cysavio.view.fragments.VehicleDescription
import com.cysavio.view.fragments.VehicleOptions
import com.cysavio.view.fragments.VehiclePricesFragment

/**
 * The app's Dagger component: DaggerAppComponent fills each screen's @Inject fields. The Kotlin
 * screens call inject(this); each overload is the injectXxx method of the same target.
 */
interface AppComponent {
    /**
     * These 45 abstract methods are the ones DaggerAppComponent overrides one by one. A new target
     * needs an entry here, a matching override with its private helper there and, if callers are
     * to use inject(x), an overload below.
     */
    fun injectPaymentMethods(paymentMethods: PaymentMethods)
    /**
     * DaggerAppComponent overrides this with an empty body. An InterCountyPayDialog passed here
     * has none of its members set, unlike InterCountyOrderTracking just below.
     */
    fun injectInterCountyPayDialog(interCountyPayDialog: InterCountyPayDialog)
    fun injectNetPromoterScore(netPromoterScore: NetPromoterScore)
    fun injectProfile(profile: Profile)
    /**
     * OrderViewModel is the one target given a repository and a scheduler instead of analytics
     * objects. Each call hands it a newly constructed RalmedexRequests, so separate instances do
     * not share one.
     */
    fun injectOrderViewModel(orderViewModel: OrderViewModel)
    fun injectInterCountyOrderTracking(interCountyOrderTracking: InterCountyOrderTracking)
    fun injectOrderOptions(orderOptions: OrderOptions)
    fun injectLandingPage(landingPage: LandingPage)
    fun injectEnterSingleLocation(enterSingleLocation: EnterSingleLocation)
    fun injectAddPromoCode(addPromoCode: AddPromoCode)
    fun injectVehicleOptions(vehicleOptions: VehicleOptions)
    fun injectShareInvites(shareInvites: ShareInvites)
    fun injectSignUp(signUp: SignUp)
    fun injectEditLocations(editLocations: EditLocations)
    /**
     * Adapters are targets too. In the implementation, CarrierTypeAdapter and DriverPairingAdapter
     * each receive only the FirebaseAnalyticsHelper.
     */
    fun injectCarrierTypeAdapter(carrierTypeAdapter: CarrierTypeAdapter)
    fun injectChangePassword(changePassword: ChangePassword)
    fun injectAddCard(addCard: AddCard)
    fun injectVehiclePricesFragment(vehiclePricesFragment: VehiclePricesFragment)
    fun injectSchedule(schedule: Schedule)
    fun injectSwitchAccounts(switchAccounts: SwitchAccounts)
    fun injectTrackingDetails(trackingDetails: TrackingDetails)
    fun injectCancelReasons(cancelReasons: CancelReasons)
    fun injectOrderDetails(orderDetails: OrderDetails)
    fun injectBusinessAccSetUp(businessAccSetUp: BusinessAccSetUp)
    fun injectMainActivity(mainActivity: MainActivity)
    fun injectChangeLanguage(changeLanguage: ChangeLanguage)
    fun injectEnterLocations(enterLocations: EnterLocations)
    fun injectAddNote(addNote: AddNote)
    fun injectLogIn(logIn: LogIn)
    fun injectOrder(order: Order)
    fun injectRateDriver(rateDriver: RateDriver)
    fun injectPromoCode(promoCode: PromoCode)
    /**
     * Utils has no inject(...) overload below, so code holding a Utils must call injectUtils by
     * name. The implementation gives it lazy wrappers rather than resolved objects.
     */
    fun injectUtils(utils: Utils)
    fun injectFreightOrderFragment(freightOrderFragment: FreightOrderFragment)
    fun injectRatePlayStore(ratePlayStore: RatePlayStore)
    fun injectOrderForm(orderForm: OrderForm)
    fun injectFreightContainerFragment(freightContainerFragment: FreightContainerFragment)
    fun injectEditProfile(editProfile: EditProfile)
    fun injectFreight(freight: Freight)
    fun injectAddStops(addStops: AddStops)
    fun injectSelectCountry(selectCountry: SelectCountry)
    fun injectVehicleDescription(vehicleDescription: VehicleDescription)
    fun injectTracking(tracking: Tracking)
    fun injectDriverPairingAdapter(driverPairingAdapter: DriverPairingAdapter)
    fun injectOrderHistory(orderHistory: OrderHistory)

    /**
     * Each overload has a body in the interface and only forwards to the abstract method for the
     * same type. Resolution uses the argument's static type, so a caller holding the object as a
     * shared supertype finds no overload written for it.
     */
    fun inject(paymentMethods: PaymentMethods) = injectPaymentMethods(paymentMethods)
    fun inject(interCountyPayDialog: InterCountyPayDialog) = injectInterCountyPayDialog(interCountyPayDialog)
    fun inject(netPromoterScore: NetPromoterScore) = injectNetPromoterScore(netPromoterScore)
    fun inject(profile: Profile) = injectProfile(profile)
    fun inject(orderViewModel: OrderViewModel) = injectOrderViewModel(orderViewModel)
    fun inject(interCountyOrderTracking: InterCountyOrderTracking) = injectInterCountyOrderTracking(interCountyOrderTracking)
    fun inject(orderOptions: OrderOptions) = injectOrderOptions(orderOptions)
    fun inject(landingPage: LandingPage) = injectLandingPage(landingPage)
    fun inject(enterSingleLocation: EnterSingleLocation) = injectEnterSingleLocation(enterSingleLocation)
    fun inject(addPromoCode: AddPromoCode) = injectAddPromoCode(addPromoCode)
    fun inject(vehicleOptions: VehicleOptions) = injectVehicleOptions(vehicleOptions)
    fun inject(shareInvites: ShareInvites) = injectShareInvites(shareInvites)
    fun inject(signUp: SignUp) = injectSignUp(signUp)
    fun inject(editLocations: EditLocations) = injectEditLocations(editLocations)
    fun inject(carrierTypeAdapter: CarrierTypeAdapter) = injectCarrierTypeAdapter(carrierTypeAdapter)
    fun inject(changePassword: ChangePassword) = injectChangePassword(changePassword)
    fun inject(addCard: AddCard) = injectAddCard(addCard)
    /**
     * inject(tracking) sits out of the list's order. Overloads are matched by parameter type, so
     * their position in the interface has no effect.
     */
    fun inject(tracking: Tracking) = injectTracking(tracking)
    fun inject(vehiclePricesFragment: VehiclePricesFragment) = injectVehiclePricesFragment(vehiclePricesFragment)
    fun inject(schedule: Schedule) = injectSchedule(schedule)
    fun inject(switchAccounts: SwitchAccounts) = injectSwitchAccounts(switchAccounts)
    fun inject(trackingDetails: TrackingDetails) = injectTrackingDetails(trackingDetails)
    fun inject(cancelReasons: CancelReasons) = injectCancelReasons(cancelReasons)
    fun inject(orderDetails: OrderDetails) = injectOrderDetails(orderDetails)
    fun inject(businessAccSetUp: BusinessAccSetUp) = injectBusinessAccSetUp(businessAccSetUp)
    fun inject(mainActivity: MainActivity) = injectMainActivity(mainActivity)
    fun inject(changeLanguage: ChangeLanguage) = injectChangeLanguage(changeLanguage)
    fun inject(enterLocations: EnterLocations) = injectEnterLocations(enterLocations)
    fun inject(addNote: AddNote) = injectAddNote(addNote)
    fun inject(logIn: LogIn) = injectLogIn(logIn)
    fun inject(order: Order) = injectOrder(order)
    fun inject(rateDriver: RateDriver) = injectRateDriver(rateDriver)
    fun inject(promoCode: PromoCode) = injectPromoCode(promoCode)
    fun inject(freightOrderFragment: FreightOrderFragment) = injectFreightOrderFragment(freightOrderFragment)
    fun inject(ratePlayStore: RatePlayStore) = injectRatePlayStore(ratePlayStore)
    fun inject(orderForm: OrderForm) = injectOrderForm(orderForm)
    fun inject(freightContainerFragment: FreightContainerFragment) = injectFreightContainerFragment(freightContainerFragment)
    fun inject(editProfile: EditProfile) = injectEditProfile(editProfile)
    fun inject(freight: Freight) = injectFreight(freight)
    fun inject(addStops: AddStops) = injectAddStops(addStops)
    fun inject(selectCountry: SelectCountry) = injectSelectCountry(selectCountry)
    fun inject(vehicleDescription: VehicleDescription) = injectVehicleDescription(vehicleDescription)
    fun inject(driverPairingAdapter: DriverPairingAdapter) = injectDriverPairingAdapter(driverPairingAdapter)
    /**
     * Expression bodies return what the abstract method returns, which is Unit, so inject(x) never
     * hands the injected object back.
     */
    fun inject(orderHistory: OrderHistory) = injectOrderHistory(orderHistory)
}
