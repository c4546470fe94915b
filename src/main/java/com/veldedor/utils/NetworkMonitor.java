package com.veldedor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import com.veldedor.BaseActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports to one listener whether any network with internet is up, from the system's network
 * callbacks (API 21 and up). The listener is the one last set, i.e. the newest activity's, until
 * that activity is destroyed.
 */
public class NetworkMonitor {
    /**
     * Created lazily without synchronization, so getInstance is expected on a single thread.
     */
    private static NetworkMonitor instance;

    private ConnectivityManager connectivityManager;
    private BaseActivity.ConnectivityListener connectivityListener;
    /**
     * Networks reported available and not yet lost; empty means offline.
     */
    private final Set<Network> availableNetworks = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(final Network network) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    // A set, so a repeated onAvailable for the same network is counted once.
                    availableNetworks.add(network);
                    // Called on every change, so the listener can be told true again when a second
                    // network appears.
                    notifyListener();
                }
            });
        }

        @Override
        public void onLost(final Network network) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    availableNetworks.remove(network);
                    notifyListener();
                }
            });
        }
    };

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Registers the callback once per ConnectivityManager of the application; later calls with
     * the same application do nothing.
     */
    public void register(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same manager means the callback is already registered.
        if (manager == null || manager == connectivityManager) {
            return;
        }
        connectivityManager = manager;
        // Networks from callbacks of an earlier manager are not counted.
        availableNetworks.clear();
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        manager.registerNetworkCallback(request, networkCallback);
    }

    public void setConnectivityListener(BaseActivity.ConnectivityListener connectivityListener) {
        this.connectivityListener = connectivityListener;
    }

    /**
     * Drops the listener if it is still the given one, so a destroyed activity is neither kept nor
     * called.
     */
    public void removeConnectivityListener(BaseActivity.ConnectivityListener connectivityListener) {
        // Compared by identity, so the listener of a newer activity is kept when an older one is
        // destroyed.
        if (this.connectivityListener == connectivityListener) {
            this.connectivityListener = null;
        }
    }

    /**
     * The system calls back on its own thread; the listener shows dialogs, so it runs on the main
     * thread.
     */
    private void onMainThread(Runnable runnable) {
        // On the main thread it runs at once, keeping the order of changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void notifyListener() {
        if (connectivityListener != null) {
            connectivityListener.onConnectivityChanged(!availableNetworks.isEmpty());
        }
    }
}
