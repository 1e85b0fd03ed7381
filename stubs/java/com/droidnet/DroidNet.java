// Stand-in for the DroidNet library (not served): tells its listeners whether the device is
// connected, read from Android's connectivity service and from its change broadcast.
package com.droidnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class DroidNet {

    private static DroidNet instancia;

    private final Context contexto;
    private final Set<DroidListener> listeners = new LinkedHashSet<>();
    private final BroadcastReceiver receptor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean conectado = estaConectado();
            for (DroidListener listener : new ArrayList<>(listeners)) {
                listener.onInternetConnectivityChanged(conectado);
            }
        }
    };

    private DroidNet(Context contexto) {
        this.contexto = contexto;
    }

    /** One instance for the application that the given context belongs to. */
    public static DroidNet init(Context context) {
        Context aplicacion = context.getApplicationContext();
        if (instancia == null || instancia.contexto != aplicacion) {
            instancia = new DroidNet(aplicacion);
        }
        return instancia;
    }

    public static DroidNet getInstance() {
        return instancia;
    }

    /** The new listener hears the current state at once, then every change. */
    public void addInternetConnectivityListener(DroidListener listener) {
        if (listeners.isEmpty()) {
            contexto.registerReceiver(receptor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
        listener.onInternetConnectivityChanged(estaConectado());
    }

    public void removeInternetConnectivityChangeListener(DroidListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            contexto.unregisterReceiver(receptor);
        }
    }

    /**
     * Counts any connected active network as online, whereas DroidNet itself also checks that the
     * internet answers.
     */
    private boolean estaConectado() {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }
}
