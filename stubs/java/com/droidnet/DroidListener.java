// Stand-in for the DroidNet library (not served): what a DroidNet listener hears.
package com.droidnet;

public interface DroidListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
