/*
 * Signs a sample purchase JSON with a fresh 1024-bit RSA pair, with key and signature both in
 * Base64 without line breaks. It then checks that Security accepts only that data with that
 * signature under that key.
 */
package dordarel.com.peinados

import android.util.Base64
import dordarel.com.peinados.billing.Security
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class SecurityTest {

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
        // Changing purchaseState from 1 to 2 changes the signed bytes, so the old signature fails.
        assertFalse(Security.verifyPurchase(clave, datos.replace("\"purchaseState\":1", "\"purchaseState\":2"), firma))
        // Whether decoding this text throws or yields wrong bytes, the result is false.
        assertFalse(Security.verifyPurchase(clave, datos, "no es una firma"))
        assertFalse(Security.verifyPurchase("", datos, firma))
    }
}
