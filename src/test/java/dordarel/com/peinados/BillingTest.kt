package dordarel.com.peinados

import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import dordarel.com.peinados.billing.Security
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class BillingTest : PruebaConServidor() {

    private val datos = """{"productId":"pack_premium","purchaseState":1,"purchaseToken":"token"}"""

    @Test
    fun soloVerificaLaFirmaDeLosMismosDatosConSuClave() {
        val claves = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        val clave = Base64.encodeToString(claves.public.encoded, Base64.NO_WRAP)
        val firma = Signature.getInstance("SHA1withRSA").run {
            initSign(claves.private)
            update(datos.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        assertTrue(Security.verifyPurchase(clave, datos, firma))
        assertFalse(Security.verifyPurchase(clave, datos.replace("\"purchaseState\":1", "\"purchaseState\":2"), firma))
        assertFalse(Security.verifyPurchase(clave, datos, "no es una firma"))
        assertFalse(Security.verifyPurchase("", datos, firma))
    }

    @Test
    fun unaCompraQueLaAppNoPuedeVerificarNoDaPremium() {
        val repositorio = dordarel.com.peinados.billing.BillingRepository.getInstance(app)
        repositorio.empezarConexion()
        esperar { premium().value == false }
        premium().value = null
        repositorio.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK, ""),
                mutableListOf(Purchase(datos, "firma")))
        esperar { premium().value == false }
    }
}
