/*
 * Application subclass whose onCreate only delegates to the platform's default startup.
 */
package dordarel.com.peinados

import android.app.Application

class PeinadosApp : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
