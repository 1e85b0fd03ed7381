/*
 * Base class for the Robolectric tests. Before each test it makes sure the JVM's one server runs
 * and points RetrofitFactory at it; after each test it forgets Glide and the BillingRepository
 * instance. Its helpers poll the main loop, cut off the server or the network, make the user paid
 * and read the grid's cells.
 */
package dordarel.com.peinados

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import dordarel.com.peinados.api.PeinadosApiService
import dordarel.com.peinados.billing.BillingRepository
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servidor.ServidorPeinados
import java.net.ServerSocket
import java.time.Duration

/**
 * Runs each test against the stub hairstyle server of stubs/servidor, and waits on the main
 * loop for what the app does in the background.
 */
abstract class PruebaConServidor {

    protected val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun apuntarAlServidor() {
        if (servidor == null) servidor = ServidorPeinados(0)
        // Set again for every test, because sinServidor replaces the URL with a closed port.
        PeinadosApiService.RetrofitFactory.urlServidor = servidor!!.url()
    }

    @After
    fun olvidarSingletons() {
        // Both keep the Application of the test that created them.
        Glide.tearDown()
        // Nulls the private static INSTANCE by reflection, so the next getInstance starts over
        // with the new test's Application.
        BillingRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main loop until the condition holds. */
    protected fun esperar(condicion: () -> Boolean) {
        val limite = System.currentTimeMillis() + 10_000
        while (!condicion()) {
            if (System.currentTimeMillis() > limite) throw AssertionError("condition not met in time")
            // idleFor runs due main-thread tasks and moves the paused clock 20 ms; the real sleep
            // lets background threads move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Points the app at a port of this machine where no server listens. */
    protected fun sinServidor() {
        // ServerSocket(0) gets a free port and use closes it at once, so connections to that port
        // are refused.
        PeinadosApiService.RetrofitFactory.urlServidor = "http://localhost:${ServerSocket(0).use { it.localPort }}/"
    }

    protected fun premium() = BillingRepository.getInstance(app).premiumLiveData

    /** Waits for the billing connection's answer (unpaid), then makes the user paid. */
    protected fun pagar() {
        // Waiting first keeps the repository's own unpaid answer from overwriting the true set
        // below.
        esperar { premium().value == false }
        premium().value = true
    }

    /** Takes the device off the network, or back on, and tells the app as Android does. */
    protected fun conexion(conectado: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Remembers the live network before clearing it, so reconnecting puts back the same
        // object. Turning the network on without a prior off restores null.
        if (!conectado) red = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(if (conectado) red else null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private var red: NetworkInfo? = null

    /** The cells of the grid that the pager shows. */
    protected fun celdas(actividad: Activity): List<View> {
        val grid = actividad.findViewById<RecyclerView>(R.id.rv_peinados) ?: return emptyList()
        return (0 until grid.childCount).map { grid.getChildAt(it) }
    }

    companion object {
        private var servidor: ServidorPeinados? = null
    }
}
