/*
 * Keeps the index in memory: start adds the action's key (type, name, web URL and app URI joined
 * by "|") to STARTED, and end removes it. Two actions with equal fields therefore share one entry,
 * and nothing leaves the process, unlike the Google Play services API.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google App Indexing (not served), kept plain: the API's client connects at once
 * without Google Play services, and the index is the set of actions started and not yet ended.
 */
public final class AppIndex {

    private static final Api.ClientKey<IndexClient> KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions>() {
                @Override
                public IndexClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new IndexClient(looper);
                }
            }, KEY);

    /** The actions under way. */
    static final Set<String> STARTED = Collections.synchronizedSet(new HashSet<String>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            STARTED.add(action.key());
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            // Ending an action that was never started, or ending it twice, gives
            // RESULT_INTERNAL_ERROR.
            boolean wasStarted = STARTED.remove(action.key());
            return PendingResults.immediatePendingResult(wasStarted ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR);
        }
    };

    private AppIndex() {
    }

    static final class IndexClient implements Api.Client {
        private final Handler handler;
        private volatile boolean connected;

        IndexClient(Looper looper) {
            handler = new Handler(looper);
        }

        /** Reports the binding on the client's own thread, as a service connection does. */
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // No service is bound here, unlike a Google Play services client, which binds to the
            // Play services app before it reports connected.
            connected = true;
            handler.post(() -> callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public boolean requiresSignIn() { return false; }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean providesSignIn() { return false; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }
}
