/*
 * Tests the steps screen of one hairstyle against the shared server. abrirPasos opens hairstyle 1
 * and waits for step 1/3 with its image. Each test then taps arrows or toolbar items and checks
 * texts, enabled states, colour filters, menu icons, view transforms or started intents. Step
 * images load in the background, so moving forward is followed by esperar until a bitmap is shown.
 * Menu taps go through pulsarMenu, which then runs 300 ms of the main loop.
 */
package dordarel.com.peinados

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import dordarel.com.peinados.activities.PasosActivity
import dordarel.com.peinados.viewmodel.PasosActivityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PasosActivityTest : PruebaConServidor() {

    /** Opens hairstyle 1 (three steps; the second has a guide) and waits for its first step. */
    private fun abrirPasos(): PasosActivity {
        val intent = Intent(app, PasosActivity::class.java).putExtra("PEINADO", "1")
        val actividad = Robolectric.buildActivity(PasosActivity::class.java, intent).setup().get()
        esperar { texto(actividad, R.id.tv_paso_actual) == "1/3" && imagen(actividad) != null }
        return actividad
    }

    private fun texto(actividad: PasosActivity, id: Int) = actividad.findViewById<TextView>(id).text.toString()

    private fun imagen(actividad: PasosActivity) =
            (actividad.findViewById<ImageView>(R.id.iv_paso_peinado).drawable as? BitmapDrawable)?.bitmap

    private fun flecha(actividad: PasosActivity, id: Int) = actividad.findViewById<ImageView>(id)

    private fun menu(actividad: PasosActivity) = actividad.findViewById<Toolbar>(R.id.pasos_toolbar).menu

    private fun pulsarMenu(actividad: PasosActivity, id: Int) {
        // performIdentifierAction runs the item as a tap on it would, without opening the menu.
        menu(actividad).performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun siguiente(actividad: PasosActivity) {
        flecha(actividad, R.id.iv_paso_siguiente).performClick()
        esperar { imagen(actividad) != null }
    }

    /**
     * createdFromResId is the drawable resource Robolectric recorded for the icon, so an icon swap
     * can be checked by resource id.
     */
    private fun icono(actividad: PasosActivity, id: Int) = shadowOf(menu(actividad).findItem(id).icon).createdFromResId

    @Test
    fun unPeinadoQueNoExisteDaError() {
        val viewModel = PasosActivityViewModel()
        viewModel.obtenerPeinadoDetalle("99")
        esperar { viewModel.peinadoLoadError.value == true }
        assertNull(viewModel.peinadoDetalle.value)

        // Sharing before any step has loaded does nothing.
        val actividad = Robolectric.buildActivity(PasosActivity::class.java,
                Intent(app, PasosActivity::class.java).putExtra("PEINADO", "99")).setup().get()
        // ViewModelProvider on the activity returns the view model the activity already holds, so
        // this waits on the screen's own load.
        esperar { ViewModelProvider(actividad).get(PasosActivityViewModel::class.java).peinadoLoadError.value == true }
        pulsarMenu(actividad, R.id.menu_share)
        assertNull(shadowOf(actividad).nextStartedActivity)

        // From here on, requests go to a closed port, so the load fails on the connection rather
        // than on a missing hairstyle.
        sinServidor()
        val sinRespuesta = PasosActivityViewModel()
        sinRespuesta.obtenerPeinadoDetalle("1")
        esperar { sinRespuesta.loading.value == false }
        assertEquals(true, sinRespuesta.peinadoLoadError.value)
    }

    @Test
    fun avanzaYRetrocedePasoAPaso() {
        val actividad = abrirPasos()
        val anterior = flecha(actividad, R.id.iv_paso_anterior)
        val siguiente = flecha(actividad, R.id.iv_paso_siguiente)
        // The greyed look is the light icon colour applied over the arrow with SRC_ATOP.
        // PorterDuffColorFilter equality compares colour and mode, so a freshly built filter
        // matches.
        val atenuada = PorterDuffColorFilter(ContextCompat.getColor(app, R.color.colorIconosClaro), PorterDuff.Mode.SRC_ATOP)
        // On step 1 there is no earlier step, so the back arrow is disabled and greyed.
        assertFalse(anterior.isEnabled)
        assertEquals(atenuada, anterior.colorFilter)

        siguiente(actividad)
        assertEquals("2/3", texto(actividad, R.id.tv_paso_actual))
        assertTrue(anterior.isEnabled)
        siguiente(actividad)
        assertEquals("3/3", texto(actividad, R.id.tv_paso_actual))
        assertFalse(siguiente.isEnabled)
        assertEquals(atenuada, siguiente.colorFilter)

        anterior.performClick()
        assertEquals("2/3", texto(actividad, R.id.tv_paso_actual))
        assertTrue(siguiente.isEnabled)
    }

    @Test
    fun laGuiaCambiaLasImagenesYSuIcono() {
        val actividad = abrirPasos()
        // Only step 2 of this hairstyle has a guide, so the guide item shows only there.
        assertFalse(menu(actividad).findItem(R.id.menu_guia).isVisible)
        siguiente(actividad)
        assertTrue(menu(actividad).findItem(R.id.menu_guia).isVisible)
        val paso = imagen(actividad)

        pulsarMenu(actividad, R.id.menu_guia)
        // !== compares objects, so a different bitmap means the guide image has replaced the
        // step's image.
        esperar { imagen(actividad) != null && imagen(actividad) !== paso }
        // bt_bombilla2 marks the guide as shown; bt_bombilla1 marks the step's own image.
        assertEquals(R.drawable.bt_bombilla2, icono(actividad, R.id.menu_guia))
        pulsarMenu(actividad, R.id.menu_guia)
        // === checks that switching back restores the very bitmap object seen before.
        esperar { imagen(actividad) === paso }
        assertEquals(R.drawable.bt_bombilla1, icono(actividad, R.id.menu_guia))
    }

    @Test
    fun muestraElPasoAnteriorJuntoAlActual() {
        val actividad = abrirPasos()
        assertFalse(menu(actividad).findItem(R.id.menu_espejo).isVisible)
        siguiente(actividad)
        val panel = actividad.findViewById<View>(R.id.ll_paso_anterior)
        val principal = actividad.findViewById<View>(R.id.iv_paso_peinado)

        // On step 2, the panel shows step 1/3 beside the main image, which is shrunk.
        pulsarMenu(actividad, R.id.menu_espejo)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("1/3", texto(actividad, R.id.tv_paso_anterior))
        assertEquals(R.drawable.bt_vista1, icono(actividad, R.id.menu_espejo))
        assertTrue(principal.scaleX < 1f)
        val padre = principal.parent as View
        // The scaled image's visual bottom is its bottom plus translationY, less half the height
        // lost to scaleY with the pivot at the centre. It must meet the parent's bottom within 1
        // px. For example, height 1000, bottom 1000 and scaleY 0.8 lose 200, so translationY must
        // be the parent's height minus 900.
        assertEquals(padre.height.toFloat(), principal.bottom + principal.translationY - principal.height * (1 - principal.scaleY) / 2, 1f)

        pulsarMenu(actividad, R.id.menu_espejo)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(1f, principal.scaleX)
        assertEquals(0f, principal.translationY)
    }

    @Test
    fun compartirOfreceLaImagenPorElFileProvider() {
        val actividad = abrirPasos()
        menu(actividad).performIdentifierAction(R.id.menu_share, 0)
        // The chooser opens once the image it offers has been written.
        esperar { shadowOf(actividad).peekNextStartedActivity() != null }
        assertTrue(java.io.File(app.cacheDir, "share.png").exists())
        val selector = shadowOf(actividad).nextStartedActivity
        // The send intent travels inside the chooser as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, selector.action)
        val envio = selector.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share goes out as the FileProvider's content URI for share.png in cacheDir, not as a
        // file path.
        assertEquals(Uri.parse("content://dordarel.com.peinados.fileprovider/cache/share.png"),
                envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun sinConexionOcultaLosPasosHastaQueVuelve() {
        val actividad = abrirPasos()
        conexion(false)
        assertEquals(View.GONE, actividad.findViewById<View>(R.id.iv_paso_peinado).visibility)
        assertEquals(View.VISIBLE, actividad.findViewById<View>(R.id.tv_no_internet_pasos).visibility)
        assertFalse(flecha(actividad, R.id.iv_paso_siguiente).isEnabled)
        // On step 1 the guide item is hidden anyway, so being offline is checked through its
        // enabled state.
        assertFalse(menu(actividad).findItem(R.id.menu_guia).isEnabled)
        conexion(true)
        assertEquals(View.VISIBLE, actividad.findViewById<View>(R.id.iv_paso_peinado).visibility)
        assertEquals(View.GONE, actividad.findViewById<View>(R.id.tv_no_internet_pasos).visibility)
        assertTrue(flecha(actividad, R.id.iv_paso_siguiente).isEnabled)
    }

    @Test
    fun salirMuestraElIntersticialSinPagarYTerminaAlCerrarlo() {
        val actividad = abrirPasos()
        esperar { actividad.findViewById<View>(R.id.adView).visibility == View.VISIBLE }
        actividad.onBackPressed()
        assertFalse(actividad.isFinishing)
        esperar { actividad.isFinishing }

        // A paid user leaves at once; each new screen's billing connection answers unpaid first.
        olvidarSingletons()
        // The singletons were just cleared, so this second screen gets a new repository rather
        // than the first one's state.
        val pagado = abrirPasos()
        pagar()
        pagado.onBackPressed()
        assertTrue(pagado.isFinishing)
    }
}
