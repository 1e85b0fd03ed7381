/*
 * Drives a whole start in one JVM. The server's address goes into RetrofitFactory before the
 * activity is built, so the first requests reach that server. The activity started is whichever
 * one the manifest launches. A timeout ends the wait without failing, so a slow start still yields
 * a picture, just an earlier one.
 */
package dordarel.com.peinados

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import dordarel.com.peinados.api.PeinadosApiService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import servidor.ServidorPeinados
import java.io.File
import java.time.Duration

/**
 * Starts the app as its users do, under Robolectric: the stub hairstyle server, then the activity
 * that the manifest launches, until the hairstyle list shows; the screen goes to
 * target/pantalla.png. Not a test (it asserts nothing): run it with mvn test -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {

    @Test
    fun arrancar() {
        val servidor = ServidorPeinados(0)
        PeinadosApiService.RetrofitFactory.urlServidor = servidor.url()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val clase = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, postCreate, resume and visible, so the window has a laid-out
        // view tree to draw.
        val actividad = Robolectric.buildActivity(clase, intent).setup().get()

        val limite = System.currentTimeMillis() + 20_000
        // idleFor moves the paused main looper's clock and runs what falls due; the real sleep
        // gives the server and network threads time to answer.
        while (!listaMostrada(actividad) && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        val pantalla = actividad.window.decorView
        val imagen = Bitmap.createBitmap(pantalla.width, pantalla.height, Bitmap.Config.ARGB_8888)
        // The previews' cross-fade starts at their first drawing: draw again once it is over.
        pantalla.draw(Canvas(imagen))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        pantalla.draw(Canvas(imagen))
        // The path is relative to the directory the test runs in, and FileOutputStream throws if
        // target doesn't exist there.
        File("target/pantalla.png").outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Pantalla en target/pantalla.png")
        servidor.parar()
    }

    /** The grid shows, and its previews have replaced their placeholder colour. */
    private fun listaMostrada(actividad: Activity): Boolean {
        val grid = actividad.findViewById<RecyclerView>(R.id.rv_peinados) ?: return false
        // childCount counts only cells attached to the grid, so an empty grid, or one not yet laid
        // out, counts as not shown.
        return grid.childCount > 0 && (0 until grid.childCount).none {
            grid.getChildAt(it).findViewById<ImageView>(R.id.iv_peinado).drawable is ColorDrawable
        }
    }
}
