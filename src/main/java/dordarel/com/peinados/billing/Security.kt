/*
 * Verifies a purchase signature in three steps: it decodes the Base64 X.509 key into an RSA public
 * key, feeds the UTF-8 bytes of signedData to a SHA1withRSA verifier, and checks the decoded
 * signature against them.
 */
package dordarel.com.peinados.billing

import android.util.Base64
import android.util.Log

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase's data was signed by Google Play with the app's licence key.
 */
object Security {

    private const val LOG_TAG = "Security"

    /** The app's Base64 public licence key from the Play Console. */
    const val BASE_64_ENCODED_PUBLIC_KEY = ""

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the key.
     * Missing or malformed input is false.
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            Log.w(LOG_TAG, "Falta la clave, los datos o la firma de la compra")
            return false
        }
        // Bad Base64 makes Base64.decode throw IllegalArgumentException, and a bad key makes
        // generatePublic throw. One catch of Exception turns every such failure into a logged
        // false.
        return try {
            val clave = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            val verificador = Signature.getInstance("SHA1withRSA")
            verificador.initVerify(clave)
            verificador.update(signedData.toByteArray())
            verificador.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            Log.w(LOG_TAG, "Firma no verificable", e)
            false
        }
    }
}
