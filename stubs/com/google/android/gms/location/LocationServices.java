// Stands in for LocationServices of play-services-location: there are no Google Play services here, so the location
// service runs in-process.
// - API: a GoogleApiClient with it connects at once (ConnectionCallbacks.onConnected), since its client needs no
//   Play services.
// - SettingsApi: the location settings check succeeds.
// - FusedLocationApi: the device's position is the fix a test or run sets with setMockLocation (the client may be
//   null). It is delivered on the main thread to every listener registered with requestLocationUpdates (at once if
//   a fix is already set) and is what getLastLocation answers. reset() forgets the fix and the listeners (a test's start).
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LocationServices {
    private static final Api.ClientKey<LocalClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocalClient(looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();

    public static final SettingsApi SettingsApi = (client, request) ->
            PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS));

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<LocationListener> listeners = new ArrayList<>();
    private static Location fix;

    private LocationServices() {
    }

    /** Forgets the fix and the registered listeners. */
    public static synchronized void reset() {
        fix = null;
        listeners.clear();
    }

    private static void deliver(LocationListener listener, Location location) {
        mainHandler.post(() -> {
            synchronized (LocationServices.class) {
                if (!listeners.contains(listener)) return;
            }
            listener.onLocationChanged(new Location(location));
        });
    }

    private static final class FusedLocation implements FusedLocationProviderApi {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // The client is not checked and may be null or unconnected, whereas the library's
            // provider throws IllegalStateException when the client is not connected.
            synchronized (LocationServices.class) {
                return fix == null ? null : new Location(fix);
            }
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            synchronized (LocationServices.class) {
                if (!listeners.contains(listener)) listeners.add(listener);
                if (fix != null) deliver(listener, fix);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            synchronized (LocationServices.class) {
                listeners.remove(listener);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> setMockMode(GoogleApiClient client, boolean isMockMode) {
            // The flag is ignored. Here setMockLocation sets the fix whether or not mock mode was
            // turned on, while the library only uses a mock location after setMockMode(client,
            // true).
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> setMockLocation(GoogleApiClient client, Location mockLocation) {
            synchronized (LocationServices.class) {
                // The fix is stored and handed out as copies, so a caller changing its Location
                // object afterwards does not alter what listeners or getLastLocation receive.
                fix = new Location(mockLocation);
                for (LocationListener listener : listeners) deliver(listener, fix);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** The client of API: connected as soon as asked, as nothing needs binding. */
    private static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            connected = true;
            handler.post(() -> {
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                if (connected) callbacks.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
