/*
 * Tests the hairstyle list against the shared server. Each test opens MainActivity through
 * Robolectric and polls with esperar until background loads reach the grid. It then acts on cells,
 * tabs, the toolbar or the premium dialog, and checks views or the next started intent. Premium
 * state lives in the single BillingRepository, whose billing connection answers unpaid, so tests
 * that need a paying user set its LiveData through pagar.
 */
package dordarel.com.peinados

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.arch.core.internal.SafeIterableMap
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import dordarel.com.peinados.activities.MainActivity
import dordarel.com.peinados.activities.MenuActivity
import dordarel.com.peinados.activities.PasosActivity
import dordarel.com.peinados.viewmodel.MainActivityPeinadosViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : PruebaConServidor() {

    private fun abrirLista(): MainActivity {
        val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        esperar { celdas(actividad).isNotEmpty() }
        return actividad
    }

    private fun visibilidad(actividad: MainActivity, id: Int) = actividad.findViewById<View>(id).visibility

    private fun candado(celda: View) = celda.findViewById<View>(R.id.iv_premium).visibility

    private fun dialogoPremium(actividad: MainActivity) =
            actividad.supportFragmentManager.findFragmentByTag("DIALOG_PREMIUM") as DialogFragment?

    private fun assertAbreLosPasos(actividad: MainActivity, id: String) {
        // nextStartedActivity takes the intent off Robolectric's queue, so each started activity
        // can be checked once.
        val intent = shadowOf(actividad).nextStartedActivity
        assertEquals(PasosActivity::class.java.name, intent.component!!.className)
        assertEquals(id, intent.getStringExtra("PEINADO"))
    }

    @Test
    fun muestraLosPeinadosPorCategoria() {
        val actividad = abrirLista()
        val tabs = actividad.findViewById<TabLayout>(R.id.tab_layout_main)
        assertEquals(listOf("Básicos", "Coletas", "Trenzas", "Moños", "Creativos"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(View.VISIBLE, visibilidad(actividad, R.id.viewpager_main))
        assertEquals(View.GONE, visibilidad(actividad, R.id.progress_bar))
        // Each preview replaces the placeholder colour once it has loaded from the server.
        esperar { celdas(actividad).none { it.findViewById<ImageView>(R.id.iv_peinado).drawable is ColorDrawable } }
        // The first tab holds three hairstyles. Page index 3 is the fourth tab, Moños, which holds
        // two.
        assertEquals(3, celdas(actividad).size)
        val pager = actividad.findViewById<ViewPager2>(R.id.viewpager_main)
        pager.setCurrentItem(3, false)
        esperar { celdas(actividad).size == 2 }

        // Paging rebinds the grids; a recycled cell stops watching the premium state.
        val observadores = { (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
                .get(premium()) as SafeIterableMap<*, *>).size() }
        // One lap visits every other tab and returns to the fourth, idling 100 ms per page so the
        // pager binds and recycles cells.
        val paginar = { for (pagina in listOf(4, 0, 1, 2, 3)) { pager.setCurrentItem(pagina, false); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
        paginar()
        // observadores reads LiveData's private mObservers map by reflection, since LiveData
        // exposes no count. The first lap fills the pager and sets the baseline; an equal count
        // after a second lap shows that rebinding leaves no extra observer.
        val tras1Vuelta = observadores()
        paginar()
        assertEquals(tras1Vuelta, observadores())
    }

    @Test
    fun sinServidorLaListaDaError() {
        sinServidor()
        val viewModel = MainActivityPeinadosViewModel()
        viewModel.obtenerPeinadosServidor()
        // loading turns false on failure too, which lets the test tell a failed load from one
        // still running.
        esperar { viewModel.loading.value == false }
        assertEquals(true, viewModel.peinadosLoadError.value)
    }

    @Test
    fun sinConexionAvisaYCargaAlVolver() {
        conexion(false)
        val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, visibilidad(actividad, R.id.tv_no_internet))
        assertEquals(View.GONE, visibilidad(actividad, R.id.viewpager_main))
        // conexion idles the main loop after its broadcast, so the notice is already hidden on the
        // next line. The list itself loads in the background, so it is polled.
        conexion(true)
        assertEquals(View.GONE, visibilidad(actividad, R.id.tv_no_internet))
        esperar { celdas(actividad).size == 3 }
    }

    @Test
    fun losPeinadosPremiumLlevanCandadoSinPagar() {
        val actividad = abrirLista()
        // The locks depend on the premium state, so the test waits for the billing answer first.
        esperar { premium().value == false }
        val celdas = celdas(actividad)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), celdas.map { candado(it) })
    }

    @Test
    fun unPeinadoGratisAbreLosPasosTrasElIntersticial() {
        val actividad = abrirLista()
        // The banner shows only while unpaid, and while unpaid a free hairstyle is reached through
        // the interstitial.
        esperar { visibilidad(actividad, R.id.adView) == View.VISIBLE }
        celdas(actividad)[0].performClick()
        assertNull(shadowOf(actividad).nextStartedActivity)
        // peek leaves the intent queued for assertAbreLosPasos to take.
        esperar { shadowOf(actividad).peekNextStartedActivity() != null }
        assertAbreLosPasos(actividad, "1")
    }

    @Test
    fun unPeinadoPremiumPideElPagoYTrasPagarAbreLosPasos() {
        val actividad = abrirLista()
        esperar { premium().value == false }
        // The third cell is the premium hairstyle, id 3, so an unpaid tap opens the premium dialog
        // instead of the steps.
        celdas(actividad)[2].performClick()
        esperar { dialogoPremium(actividad)?.dialog?.isShowing == true }

        pagar()
        // Setting premium to true dismisses the dialog; it is gone once the fragment is removed.
        esperar { dialogoPremium(actividad) == null }
        assertEquals(View.GONE, candado(celdas(actividad)[2]))
        celdas(actividad)[2].performClick()
        assertAbreLosPasos(actividad, "3")
    }

    @Test
    fun losAnunciosSeVenSoloSinPagar() {
        val actividad = abrirLista()
        esperar { visibilidad(actividad, R.id.adView) == View.VISIBLE }
        pagar()
        esperar { visibilidad(actividad, R.id.adView) == View.GONE }
    }

    @Test
    fun comprarLanzaElFlujoDePagoQueQuedaSinCompra() {
        val actividad = abrirLista()
        celdas(actividad)[2].performClick()
        esperar { dialogoPremium(actividad)?.dialog?.findViewById<Button>(R.id.bt_comprar)?.isEnabled == true }
        dialogoPremium(actividad)!!.dialog!!.findViewById<Button>(R.id.bt_comprar).performClick()
        // The purchase screen ends without a purchase and says so to the repository.
        esperar { ShadowLog.getLogsForTag("BillingRepository").any { it.msg == "No purchase was made" } }
        // The logged text is the message that the billing client's USER_CANCELED result carries,
        // so seeing it means the repository has handled the cancel.
        assertEquals(false, premium().value)
        assertTrue(dialogoPremium(actividad)!!.dialog!!.isShowing)
        assertEquals(View.VISIBLE, candado(celdas(actividad)[2]))
    }

    @Test
    fun elBotonDeNavegacionAbreElMenuConLaOfertaPremium() {
        val actividad = abrirLista()
        // The navigation button is found below as the first ImageButton among the toolbar's
        // children.
        val toolbar = actividad.findViewById<Toolbar>(R.id.main_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        val intent = shadowOf(actividad).nextStartedActivity
        assertEquals(MenuActivity::class.java.name, intent.component!!.className)

        val menu = Robolectric.buildActivity(MenuActivity::class.java, intent).setup().get()
        menu.findViewById<View>(R.id.tv_menu_premium).performClick()
        // DialogFragment.show commits its transaction asynchronously, so the tag appears only
        // after the main loop runs.
        esperar { menu.supportFragmentManager.findFragmentByTag("DIALOG_PREMIUM") != null }
    }

    @Test
    fun diezPeinadosAbiertosLimpianLaCache() {
        val preferencias = app.getSharedPreferences("hairstyles", Context.MODE_PRIVATE)
        repeat(10) {
            Robolectric.buildActivity(PasosActivity::class.java,
                    Intent(app, PasosActivity::class.java).putExtra("PEINADO", "1")).create()
        }
        assertEquals(10, preferencias.getInt("npeinados", 0))
        val enCache = File(Glide.getPhotoCacheDir(app), "imagen").apply { writeText("png") }
        // After ten opened hairstyles, creating the list resets the count. The -1 default below
        // shows the key was rewritten to 0, not removed.
        Robolectric.buildActivity(MainActivity::class.java).create()
        assertEquals(0, preferencias.getInt("npeinados", -1))
        esperar { !enCache.exists() }
    }
}
