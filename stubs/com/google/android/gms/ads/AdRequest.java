// Stand-in for the ad SDK's request. There is no ad network here: a request fills at once with a
// blank ad when the device reports a connected network and fails with a network error when it does
// not. As with the real SDK, the result reaches the listener later, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Runs filled, then tells the listener that is set by then, when the network is connected. */
    void load(Context context, Runnable filled, Supplier<AdListener> listener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                filled.run();
            }
            AdListener adListener = listener.get();
            if (adListener != null && online) {
                adListener.onAdLoaded();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
