/*
 * Implements AppComponent. The private constructor runs initialize, which builds the network and
 * analytics provider chain in dependency order from the AppDependencies held by Builder. The 45
 * public overrides then forward to private helpers. Most helpers call get() on the analytics
 * providers and pass the results to each target's static MembersInjector setters. OrderViewModel
 * instead gets a RalmedexRequests from createApiClient plus a Scheduler, and Utils gets
 * DoubleCheck.lazy wrappers. Every provider field except the access-token and repository factories
 * is wrapped in DoubleCheck.provider. No field is reassigned after the constructor returns.
 */
package app.ralmedex.di;

import app.adapters.DriverPairingAdapter;
import app.adapters.DriverPairingAdapter_MembersInjector;
import app.adapters.CarrierTypeAdapter;
import app.adapters.CarrierTypeAdapter_MembersInjector;
import app.api.entities.ApiService;
import app.api.entities.ApiServiceHolder;
import app.api.entities.RalmedexRequests_Factory;
import app.api.entities.RalmedexRequests;
import app.di.AnalyticsModule_ProvideAnalyticsTrackerFactory;
import app.di.ApiServiceHolderModule_ProvideApiServiceHolderFactory;
import app.di.ApiServiceModule_ProvideApiServiceFactory;
import app.di.AppDependencies;
import app.di.NetworkModule_ProvideNetworkConnectionInterceptorFactory;
import app.di.GsonModule_ProvideGsonFactory;
import app.di.LoggingModule_ProvideLoggingInterceptorFactory;
import app.di.OkHttpClientModule_ProvideOkHttpClientFactory;
import app.di.AppDependencies_ProvideFirebaseAnalyticsHelperFactory;
import app.di.NetworkModule_ProvideAcceptLanguageInterceptorFactory;
import app.di.NetworkModule_ProvideAccessTokenInterceptorFactory;
import app.di.RetrofitModule_ProvideRetrofitFactory;
import app.di.NetworkModule_ProvideStorageUtilsFactory;
import app.di.SchedulerModule_ProvideSchedulerFactory;
import app.network.callbacks.OrderViewModel_MembersInjector;
import app.network.callbacks.OrderViewModel;

import com.google.gson.Gson;
import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;
import com.cysavio.utilities.Scheduler;
import com.cysavio.utilities.Utils;
import com.cysavio.utilities.Utils_MembersInjector;
import com.cysavio.view.activities.AddCard;
import com.cysavio.view.activities.AddCard_MembersInjector;
import com.cysavio.view.activities.AddPromoCode;
import com.cysavio.view.activities.AddPromoCode_MembersInjector;
import com.cysavio.view.activities.BusinessAccSetUp;
import com.cysavio.view.activities.BusinessAccSetUp_MembersInjector;
import com.cysavio.view.activities.ChangeLanguage;
import com.cysavio.view.activities.ChangeLanguage_MembersInjector;
import com.cysavio.view.activities.ChangePassword;
import com.cysavio.view.activities.ChangePassword_MembersInjector;
import com.cysavio.view.activities.EditProfile;
import com.cysavio.view.activities.EditProfile_MembersInjector;
import com.cysavio.view.activities.Freight;
import com.cysavio.view.activities.Freight_MembersInjector;
import com.cysavio.view.activities.LandingPage;
import com.cysavio.view.activities.LandingPage_MembersInjector;
import com.cysavio.view.activities.LogIn;
import com.cysavio.view.activities.LogIn_MembersInjector;
import com.cysavio.view.activities.MainActivity;
import com.cysavio.view.activities.MainActivity_MembersInjector;
import com.cysavio.view.activities.NetPromoterScore;
import com.cysavio.view.activities.NetPromoterScore_MembersInjector;
import com.cysavio.view.activities.PaymentMethods;
import com.cysavio.view.activities.PaymentMethods_MembersInjector;
import com.cysavio.view.activities.Profile;
import com.cysavio.view.activities.Profile_MembersInjector;
import com.cysavio.view.activities.PromoCode;
import com.cysavio.view.activities.PromoCode_MembersInjector;
import com.cysavio.view.activities.SelectCountry;
import com.cysavio.view.activities.SelectCountry_MembersInjector;
import com.cysavio.view.activities.ShareInvites;
import com.cysavio.view.activities.ShareInvites_MembersInjector;
import com.cysavio.view.activities.SignUp;
import com.cysavio.view.activities.SignUp_MembersInjector;
import com.cysavio.view.fragments.AddNote;
import com.cysavio.view.fragments.AddNote_MembersInjector;
import com.cysavio.view.fragments.AddStops;
import com.cysavio.view.fragments.AddStops_MembersInjector;
import com.cysavio.view.fragments.CancelReasons;
import com.cysavio.view.fragments.CancelReasons_MembersInjector;
import com.cysavio.view.fragments.EditLocations;
import com.cysavio.view.fragments.EditLocations_MembersInjector;
import com.cysavio.view.fragments.EnterLocations;
import com.cysavio.view.fragments.EnterLocations_MembersInjector;
import com.cysavio.view.fragments.EnterSingleLocation;
import com.cysavio.view.fragments.EnterSingleLocation_MembersInjector;
import com.cysavio.view.fragments.FreightContainerFragment;
import com.cysavio.view.fragments.FreightContainerFragment_MembersInjector;
import com.cysavio.view.fragments.FreightOrderFragment;
import com.cysavio.view.fragments.FreightOrderFragment_MembersInjector;
import com.cysavio.view.fragments.InterCountyOrderTracking;
import com.cysavio.view.fragments.InterCountyOrderTracking_MembersInjector;
import com.cysavio.view.fragments.InterCountyPayDialog;
import com.cysavio.view.fragments.Order;
import com.cysavio.view.fragments.OrderDetails;
import com.cysavio.view.fragments.OrderDetails_MembersInjector;
import com.cysavio.view.fragments.OrderForm;
import com.cysavio.view.fragments.OrderForm_MembersInjector;
import com.cysavio.view.fragments.OrderHistory;
import com.cysavio.view.fragments.OrderHistory_MembersInjector;
import com.cysavio.view.fragments.Order_MembersInjector;
import com.cysavio.view.fragments.OrderOptions;
import com.cysavio.view.fragments.OrderOptions_MembersInjector;
import com.cysavio.view.fragments.RateDriver;
import com.cysavio.view.fragments.RateDriver_MembersInjector;
import com.cysavio.view.fragments.RatePlayStore;
import com.cysavio.view.fragments.RatePlayStore_MembersInjector;
import com.cysavio.view.fragments.Schedule;
import com.cysavio.view.fragments.Schedule_MembersInjector;
import com.cysavio.view.fragments.SwitchAccounts;
import com.cysavio.view.fragments.SwitchAccounts_MembersInjector;
import com.cysavio.view.fragments.Tracking;
import com.cysavio.view.fragments.TrackingDetails;
import com.cysavio.view.fragments.TrackingDetails_MembersInjector;
import com.cysavio.view.fragments.Tracking_MembersInjector;
import com.cysavio.view.fragments.VehicleDescription;
import com.cysavio.view.fragments.VehicleDescription_MembersInjector;
import com.cysavio.view.fragments.VehicleOptions;
import com.cysavio.view.fragments.VehicleOptions_MembersInjector;
import com.cysavio.view.fragments.VehiclePricesFragment;
import com.cysavio.view.fragments.VehiclePricesFragment_MembersInjector;

import app.di.scoping.DoubleCheck;
import app.di.scoping.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Application Component to manage all global dependencies
 * Component to provide dependencies
 */
public final class DaggerAppComponent implements AppComponent {



  /**
   * This stays null until initialize sets it from apiServiceProvider. The constructor runs
   * initialize before anything else can use the component.
   */
  private RalmedexRequests_Factory repository;
  /**
   * This is read in two places. createApiClient calls get() on it for every OrderViewModel
   * injection, and initialize hands it to RalmedexRequests_Factory to build the repository field.
   * It is itself built from retrofitProvider and apiServiceHolderProvider.
   */
  private Provider<ApiService> apiServiceProvider;
  /**
   * This is built from builder.appModule. OrderViewModel receives the Scheduler resolved through
   * get(), while Utils receives this provider itself, wrapped by DoubleCheck.lazy.
   */
  private Provider<Scheduler> schedulerProvider;
  /**
   * This is an intermediate step. Only initialize reads it, as an argument to the API service
   * factory; no inject helper touches it.
   */
  private Provider<Retrofit> retrofitProvider;
  /**
   * The same provider object is passed to both the access-token interceptor factory and the API
   * service factory. Replacing it after initialize would reach neither of them.
   */
  private Provider<ApiServiceHolder> apiServiceHolderProvider;
  /**
   * Only initialize reads this, as the first argument to the Retrofit factory.
   */
  private Provider<Gson> gsonProvider;
  /**
   * Only initialize reads this, as the first argument to the OkHttp client factory.
   */
  private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
  /**
   * This is held as the factory itself rather than wrapped in DoubleCheck.provider like its
   * neighbours. It is passed straight into the OkHttp client factory.
   */
  private NetworkModule_ProvideAccessTokenInterceptorFactory accessTokenInterceptorProvider;
  /**
   * This is built from four factories: the logging and access-token ones held in fields, and two
   * network-module factories created inline and not kept. Only the Retrofit factory reads it.
   */
  private Provider<OkHttpClient> okHttpClientProvider;
  /**
   * This supplies the AnalyticsTracker. The injectors pass it to their injectAnalytics
   * setter.
   */
  private Provider<AnalyticsTracker> analyticsTrackerProvider;
  /**
   * This supplies the FirebaseAnalyticsHelper, which the injectors pass to their
   * injectGoogleAnalyticsProvider setter.
   */
  private Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

  /**
   * Every inject*Members method calls get() at injection time. Each one therefore depends on
   * initialize having assigned the provider fields first, or it would fail on a null field.
   */
  private AddCard injectAddCardMembers(AddCard instance) {
    // AddCard receives only the AnalyticsTracker; firebaseAnalyticsHelperProvider is not read for
    // it.
    AddCard_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private AddNote injectAddNoteMembers(AddNote instance) {
    // Fragments such as AddNote draw on the same analyticsTrackerProvider field as the activities;
    // every helper in this class reads that one field.
    AddNote_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private AddPromoCode injectAddPromoCodeMembers(AddPromoCode instance) {
    AddPromoCode_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    // The two setters run in sequence. If the second get() throws, the exception leaves through
    // injectAddPromoCode with the AnalyticsTracker already passed to the instance.
    AddPromoCode_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private AddStops injectAddStopsMembers(AddStops instance) {
    AddStops_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  /**
   * Every injection builds a new RalmedexRequests through createApiClient, so two OrderViewModel
   * instances never share one.
   */
  private OrderViewModel injectOrderViewModelMembers(OrderViewModel instance) {
    // createApiClient runs before schedulerProvider.get(). A failure while obtaining the API
    // service therefore stops injection before the scheduler is set.
    OrderViewModel_MembersInjector.injectRepository(instance, createApiClient());
    OrderViewModel_MembersInjector.injectScheduler(instance, schedulerProvider.get());
    return instance;
  }

  /**
   * Only the FirebaseAnalyticsHelper is injected here, through injectGoogleAnalyticsProvider; there
   * is no AnalyticsTracker field to fill.
   */
  private BusinessAccSetUp injectBusinessAccSetUpMembers(BusinessAccSetUp instance) {
    BusinessAccSetUp_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private CancelReasons injectCancelReasonsMembers(CancelReasons instance) {
    CancelReasons_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private ChangeLanguage injectChangeLanguageMembers(ChangeLanguage instance) {
    // ChangeLanguage, like BusinessAccSetUp, gets only the FirebaseAnalyticsHelper.
    ChangeLanguage_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private ChangePassword injectChangePasswordMembers(ChangePassword instance) {
    ChangePassword_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    ChangePassword_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private EditLocations injectEditLocationsMembers(EditLocations instance) {
    EditLocations_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    EditLocations_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private EditProfile injectEditProfileMembers(EditProfile instance) {
    EditProfile_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    EditProfile_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private EnterLocations injectEnterLocationsMembers(EnterLocations instance) {
    EnterLocations_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    EnterLocations_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private EnterSingleLocation injectEnterSingleLocationMembers(EnterSingleLocation instance) {
    EnterSingleLocation_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    EnterSingleLocation_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private Freight injectFreightMembers(Freight instance) {
    // Freight, FreightContainerFragment and FreightOrderFragment all read only
    // firebaseAnalyticsHelperProvider and never the AnalyticsTracker.
    Freight_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private FreightContainerFragment injectFreightContainerFragmentMembers(FreightContainerFragment instance) {
    FreightContainerFragment_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private FreightOrderFragment injectFreightOrderFragmentMembers(FreightOrderFragment instance) {
    FreightOrderFragment_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private InterCountyOrderTracking injectInterCountyOrderTrackingMembers(InterCountyOrderTracking instance) {
    // InterCountyOrderTracking gets the AnalyticsTracker. InterCountyPayDialog, whose override is
    // empty, has no helper like this one at all.
    InterCountyOrderTracking_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private LandingPage injectLandingPageMembers(LandingPage instance) {
    // LandingPage takes both values, AnalyticsTracker first. The same pair of calls, in that
    // order, appears in LogIn, MainActivity, SignUp and several other helpers below.
    LandingPage_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    LandingPage_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private LogIn injectLogInMembers(LogIn instance) {
    LogIn_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    LogIn_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private MainActivity injectMainActivityMembers(MainActivity instance) {
    MainActivity_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    MainActivity_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private NetPromoterScore injectNetPromoterScoreMembers(NetPromoterScore instance) {
    NetPromoterScore_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    NetPromoterScore_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  /**
   * Adapters are injected like screens. Only the FirebaseAnalyticsHelper is passed here.
   */
  private DriverPairingAdapter injectDriverPairingAdapterMembers(DriverPairingAdapter instance) {
    DriverPairingAdapter_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private Order injectOrderMembers(Order instance) {
    Order_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    Order_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private OrderDetails injectOrderDetailsMembers(OrderDetails instance) {
    // OrderDetails gets only the AnalyticsTracker, while the Order and OrderForm helpers next to
    // it also get the FirebaseAnalyticsHelper.
    OrderDetails_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private OrderForm injectOrderFormMembers(OrderForm instance) {
    OrderForm_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    OrderForm_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private OrderHistory injectOrderHistoryMembers(OrderHistory instance) {
    OrderHistory_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    OrderHistory_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private OrderOptions injectOrderOptionsMembers(OrderOptions instance) {
    OrderOptions_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private PaymentMethods injectPaymentMethodsMembers(PaymentMethods instance) {
    PaymentMethods_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    PaymentMethods_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private Profile injectProfileMembers(Profile instance) {
    Profile_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    Profile_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private PromoCode injectPromoCodeMembers(PromoCode instance) {
    PromoCode_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    PromoCode_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private RateDriver injectRateDriverMembers(RateDriver instance) {
    // RateDriver and RatePlayStore both read only the AnalyticsTracker provider.
    RateDriver_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private RatePlayStore injectRatePlayStoreMembers(RatePlayStore instance) {
    RatePlayStore_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private Schedule injectScheduleMembers(Schedule instance) {
    Schedule_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    Schedule_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private SelectCountry injectSelectCountryMembers(SelectCountry instance) {
    SelectCountry_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private CarrierTypeAdapter injectCarrierTypeAdapterMembers(CarrierTypeAdapter instance) {
    // CarrierTypeAdapter is handled exactly like DriverPairingAdapter: one setter, fed by the
    // FirebaseAnalyticsHelper provider.
    CarrierTypeAdapter_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private ShareInvites injectShareInvitesMembers(ShareInvites instance) {
    ShareInvites_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    ShareInvites_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private SignUp injectSignUpMembers(SignUp instance) {
    SignUp_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    SignUp_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private SwitchAccounts injectSwitchAccountsMembers(SwitchAccounts instance) {
    SwitchAccounts_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private Tracking injectTrackingMembers(Tracking instance) {
    Tracking_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    Tracking_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private TrackingDetails injectTrackingDetailsMembers(TrackingDetails instance) {
    TrackingDetails_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  /**
   * No get() is called here. Utils receives the repository and scheduler wrapped by
   * DoubleCheck.lazy instead of resolved instances.
   */
  private Utils injectUtilsMembers(Utils instance) {
    // repository is the RalmedexRequests_Factory field itself, with no DoubleCheck.provider
    // wrapper around it, and this is the only place that field is read. OrderViewModel uses
    // createApiClient instead.
    Utils_MembersInjector.injectSetRepository(instance, DoubleCheck.lazy(repository));
    // This passes the same schedulerProvider field that injectOrderViewModelMembers resolves with
    // get(). Here it is handed over wrapped by DoubleCheck.lazy instead.
    Utils_MembersInjector.injectSetScheduler(instance, DoubleCheck.lazy(schedulerProvider));
    return instance;
  }

  private VehicleDescription injectVehicleDescriptionMembers(VehicleDescription instance) {
    VehicleDescription_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    VehicleDescription_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  private VehicleOptions injectVehicleOptionsMembers(VehicleOptions instance) {
    VehicleOptions_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    // VehicleOptions takes only the AnalyticsTracker, whereas VehicleDescription above and
    // VehiclePricesFragment below take both values.
    return instance;
  }

  /**
   * This serves VehiclePricesFragment. injectVehiclePricesFragment is its only caller.
   */
  private VehiclePricesFragment injectVehiclePricesFragmentMembers(VehiclePricesFragment instance) {
    VehiclePricesFragment_MembersInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    VehiclePricesFragment_MembersInjector.injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    return instance;
  }

  /**
   * This is the only way to obtain a component, because the constructor is private.
   */
  public static Builder builder() {
    // Callers chain setAppModule and then build(). The returned Builder holds no AppDependencies
    // until setAppModule runs.
    return new Builder();
  }

  /**
   * Each call creates a new RalmedexRequests around the value apiServiceProvider returns at that
   * moment.
   */
  private RalmedexRequests createApiClient() {
    // For example, injecting two OrderViewModel instances runs this twice and yields two distinct
    // RalmedexRequests objects. Whether both wrap the same ApiService depends on the DoubleCheck
    // wrapper around apiServiceProvider, not on this method.
    return new RalmedexRequests(apiServiceProvider.get());
  }

  /**
   * The order matters. Each factory receives provider fields as arguments when it is created, so a
   * field that is read before it is assigned would be passed as null.
   */
  private void initialize(final Builder builder) {
    // Only the AnalyticsTracker, FirebaseAnalyticsHelper and scheduler bindings read builder.appModule. build() has
    // already checked that it is set.
    this.analyticsTrackerProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticsTrackerFactory.create(builder.appModule));
    // builder.appModule is passed by value into each factory here and in the scheduler binding.
    // Calling setAppModule on the same Builder after build() therefore does not reach this
    // component.
    this.firebaseAnalyticsHelperProvider = DoubleCheck.provider(AppDependencies_ProvideFirebaseAnalyticsHelperFactory.create(builder.appModule));
    // Gson and the logging interceptor take no inputs. Their only ordering need is to come before
    // the OkHttp and Retrofit factories that receive them.
    this.gsonProvider = DoubleCheck.provider(GsonModule_ProvideGsonFactory.create());
    this.loggingInterceptorProvider = DoubleCheck.provider(LoggingModule_ProvideLoggingInterceptorFactory.create());
    // This must precede both accessTokenInterceptorProvider and apiServiceProvider, which take it as
    // input.
    this.apiServiceHolderProvider = DoubleCheck.provider(ApiServiceHolderModule_ProvideApiServiceHolderFactory.create());
    // A storage-utils factory is created inline and not stored, so only this access-token factory
    // holds a reference to it.
    this.accessTokenInterceptorProvider = NetworkModule_ProvideAccessTokenInterceptorFactory.create(apiServiceHolderProvider, NetworkModule_ProvideStorageUtilsFactory.create());
    // This needs loggingInterceptorProvider and accessTokenInterceptorProvider, so both are assigned
    // above.
    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientModule_ProvideOkHttpClientFactory.create(loggingInterceptorProvider, accessTokenInterceptorProvider, NetworkModule_ProvideNetworkConnectionInterceptorFactory.create(), NetworkModule_ProvideAcceptLanguageInterceptorFactory.create()));
    // This takes gsonProvider and okHttpClientProvider, so both must already be assigned.
    this.retrofitProvider = DoubleCheck.provider(RetrofitModule_ProvideRetrofitFactory.create(gsonProvider, okHttpClientProvider));
    // This must come after retrofitProvider and apiServiceHolderProvider, because both are passed in
    // here.
    this.apiServiceProvider = DoubleCheck.provider(ApiServiceModule_ProvideApiServiceFactory.create(retrofitProvider, apiServiceHolderProvider));
    // This depends only on builder.appModule, and no later step in initialize reads it. Its one
    // requirement is to be assigned before any inject method runs, which the constructor
    // guarantees.
    this.schedulerProvider = DoubleCheck.provider(SchedulerModule_ProvideSchedulerFactory.create(builder.appModule));
    // This is assigned last because it wraps apiServiceProvider. injectUtilsMembers reads this
    // field.
    this.repository = RalmedexRequests_Factory.create(apiServiceProvider);
  }

  /**
   * Each public override below only forwards to its private helper and discards the instance the
   * helper returns.
   */
  @Override
  public void injectPaymentMethods(PaymentMethods paymentMethods) {
    injectPaymentMethodsMembers(paymentMethods);
  }

  /**
   * The body is empty: no provider is read, and nothing is passed to the dialog.
   * InterCountyOrderTracking, by contrast, gets an AnalyticsTracker.
   */
  @Override
  public void injectInterCountyPayDialog(InterCountyPayDialog interCountyPayDialog) {
  }

  @Override
  public void injectNetPromoterScore(NetPromoterScore netPromoterScore) {
    injectNetPromoterScoreMembers(netPromoterScore);
  }

  @Override
  public void injectProfile(Profile profile) {
    injectProfileMembers(profile);
  }

  /**
   * OrderViewModel gets a fresh API client on every call. See injectOrderViewModelMembers.
   */
  @Override
  public void injectOrderViewModel(OrderViewModel orderViewModel) {
    injectOrderViewModelMembers(orderViewModel);
  }

  @Override
  public void injectInterCountyOrderTracking(InterCountyOrderTracking interCountyOrderTracking) {
    injectInterCountyOrderTrackingMembers(interCountyOrderTracking);
  }

  @Override
  public void injectOrderOptions(OrderOptions orderOptions) {
    injectOrderOptionsMembers(orderOptions);
  }

  @Override
  public void injectLandingPage(LandingPage landingPage) {
    injectLandingPageMembers(landingPage);
  }

  @Override
  public void injectEnterSingleLocation(EnterSingleLocation enterSingleLocation) {
    injectEnterSingleLocationMembers(enterSingleLocation);
  }

  @Override
  public void injectAddPromoCode(AddPromoCode addPromoCode) {
    injectAddPromoCodeMembers(addPromoCode);
  }

  @Override
  public void injectVehicleOptions(VehicleOptions vehicleOptions) {
    injectVehicleOptionsMembers(vehicleOptions);
  }

  @Override
  public void injectShareInvites(ShareInvites shareInvites) {
    injectShareInvitesMembers(shareInvites);
  }

  @Override
  public void injectSignUp(SignUp signUp) {
    injectSignUpMembers(signUp);
  }

  @Override
  public void injectEditLocations(EditLocations editLocations) {
    injectEditLocationsMembers(editLocations);
  }

  @Override
  public void injectCarrierTypeAdapter(CarrierTypeAdapter carrierTypeAdapter) {
    injectCarrierTypeAdapterMembers(carrierTypeAdapter);
  }

  @Override
  public void injectChangePassword(ChangePassword changePassword) {
    injectChangePasswordMembers(changePassword);
  }

  @Override
  public void injectAddCard(AddCard addCard) {
    injectAddCardMembers(addCard);
  }

  @Override
  public void injectVehiclePricesFragment(VehiclePricesFragment vehiclePricesFragment) {
    injectVehiclePricesFragmentMembers(vehiclePricesFragment);
  }

  @Override
  public void injectSchedule(Schedule schedule) {
    injectScheduleMembers(schedule);
  }

  @Override
  public void injectSwitchAccounts(SwitchAccounts switchAccounts) {
    injectSwitchAccountsMembers(switchAccounts);
  }

  @Override
  public void injectTrackingDetails(TrackingDetails details) {
    injectTrackingDetailsMembers(details);
  }

  @Override
  public void injectCancelReasons(CancelReasons cancelReasons) {
    injectCancelReasonsMembers(cancelReasons);
  }

  @Override
  public void injectOrderDetails(OrderDetails orderDetails) {
    injectOrderDetailsMembers(orderDetails);
  }

  @Override
  public void injectBusinessAccSetUp(BusinessAccSetUp businessAccSetUp) {
    injectBusinessAccSetUpMembers(businessAccSetUp);
  }

  @Override
  public void injectMainActivity(MainActivity mainActivity) {
    injectMainActivityMembers(mainActivity);
  }

  @Override
  public void injectChangeLanguage(ChangeLanguage changeLanguage) {
    injectChangeLanguageMembers(changeLanguage);
  }

  @Override
  public void injectEnterLocations(EnterLocations enterLocations) {
    injectEnterLocationsMembers(enterLocations);
  }

  @Override
  public void injectAddNote(AddNote addNote) {
    injectAddNoteMembers(addNote);
  }

  @Override
  public void injectLogIn(LogIn logIn) {
    injectLogInMembers(logIn);
  }

  @Override
  public void injectOrder(Order order) {
    injectOrderMembers(order);
  }

  @Override
  public void injectRateDriver(RateDriver rateDriver) {
    injectRateDriverMembers(rateDriver);
  }

  @Override
  public void injectPromoCode(PromoCode promoCode) {
    injectPromoCodeMembers(promoCode);
  }

  /**
   * Utils receives lazy wrappers, unlike the other targets, which get resolved values.
   */
  @Override
  public void injectUtils(Utils utils) {
    // Utils has no inject(...) overload in AppComponent, so this override is the only path by
    // which it is injected.
    injectUtilsMembers(utils);
  }

  @Override
  public void injectFreightOrderFragment(FreightOrderFragment freightOrderFragment) {
    injectFreightOrderFragmentMembers(freightOrderFragment);
  }

  @Override
  public void injectRatePlayStore(RatePlayStore ratePlayStore) {
    injectRatePlayStoreMembers(ratePlayStore);
  }

  @Override
  public void injectOrderForm(OrderForm orderForm) {
    injectOrderFormMembers(orderForm);
  }

  @Override
  public void injectFreightContainerFragment(FreightContainerFragment freightContainerFragment) {
    injectFreightContainerFragmentMembers(freightContainerFragment);
  }

  @Override
  public void injectEditProfile(EditProfile editProfile) {
    injectEditProfileMembers(editProfile);
  }

  @Override
  public void injectFreight(Freight freight) {
    injectFreightMembers(freight);
  }

  @Override
  public void injectAddStops(AddStops addStops) {
    injectAddStopsMembers(addStops);
  }

  @Override
  public void injectSelectCountry(SelectCountry selectCountry) {
    injectSelectCountryMembers(selectCountry);
  }

  @Override
  public void injectVehicleDescription(VehicleDescription vehicleDescription) {
    injectVehicleDescriptionMembers(vehicleDescription);
  }

  @Override
  public void injectTracking(Tracking tracking) {
    injectTrackingMembers(tracking);
  }

  @Override
  public void injectDriverPairingAdapter(DriverPairingAdapter driverPairingAdapter) {
    injectDriverPairingAdapterMembers(driverPairingAdapter);
  }

  @Override
  public void injectOrderHistory(OrderHistory orderHistory) {
    // This is the last of the 45 overrides, one for each abstract method declared in AppComponent.
    injectOrderHistoryMembers(orderHistory);
  }

  /**
   * All provider fields are assigned here, before any inject method can run.
   */
  private DaggerAppComponent(Builder builder) {
    // An exception from any factory call inside initialize propagates out of build(). No component
    // is returned in that case.
    initialize(builder);
  }

  /** Builder class to ensure that AppModule is set */
  public static final class Builder {
    /**
     * setAppModule may be called several times. The value present when build() runs is the one the
     * factories receive.
     */
    private AppDependencies appModule;

    /**
     * The constructor is private, so only code inside DaggerAppComponent can create a Builder, and
     * builder() is where that happens.
     */
    private Builder() {
    }

    /** Sets AppModule */
    public Builder setAppModule(final AppDependencies appModule) {
      // A null value is rejected at set time, so the failure points at the caller and not at a
      // later get().
      this.appModule = Preconditions.requireNonNullInstance(appModule);
      // Returning this Builder lets setAppModule and build() be chained.
      return this;
    }

    /** Returns AppComponent which has dependencies required by AppComponent */
    public AppComponent build() {
      // build() fails if setAppModule was never called, because initialize needs appModule for
      // three bindings.
      Preconditions.requireSet(appModule, AppDependencies.class);
      // Calling build() twice on one Builder yields two components that run initialize separately
      // but receive the same appModule.
      return new DaggerAppComponent(this);
    }

  }
}
