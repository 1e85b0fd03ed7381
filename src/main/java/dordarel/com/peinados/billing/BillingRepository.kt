/*
 * Wraps a Play Billing client in a single shared instance that loads product details for the
 * in-app SKU list and tracks whether the premium item is owned, exposing both through LiveData.
 * empezarConexion builds the client with this object as its listener and connects, and only an OK
 * setup triggers the SKU details query and the stored-purchase query. Purchases from that query or
 * from onPurchasesUpdated pass through procesarCompras, which keeps purchased items with a passing
 * signature check and acknowledges each one. A successful acknowledgment posts premium true, and a
 * "not owned" failure consumes the purchase and posts false. playStoreBillingClient is lateinit,
 * so empezarConexion must run before terminarConexion or launchBillingFlow.
 */
package dordarel.com.peinados.billing

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Única instancia de BillingRepository **/

class BillingRepository private constructor(private val application: Application) : PurchasesUpdatedListener,
    BillingClientStateListener {


    /** Conexión Billing **/

    fun empezarConexion() {
        instanciarYConectarBillingService()
    }

    /**
     * Calling this before empezarConexion throws, because the lateinit client is not yet set.
     */
    fun terminarConexion() {
        playStoreBillingClient.endConnection()//Cerrar la conexión de PlayStoreBillingClient
    }

    private fun instanciarYConectarBillingService() {
        // Each call builds a new client that replaces the previous one; setListener(this) sends
        // purchase results to onPurchasesUpdated.
        playStoreBillingClient =
            BillingClient.newBuilder(application.applicationContext).enablePendingPurchases()
                .setListener(this)
                .build()
        conectarBillingService()
    }

    /**
     * Calls startConnection only when the client is not ready and returns true only in that case;
     * the setup outcome arrives later in onBillingSetupFinished.
     */
    private fun conectarBillingService(): Boolean {
        var billingConnectionState: Boolean = false
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            billingConnectionState = true
        }
        return billingConnectionState
    }

    /**
     * Only OK starts the queries; other codes are just logged, so premiumLiveData keeps whatever
     * it held before, or no value if it was never posted.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d(LOG_TAG, "onBillingSetupFinished")
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, Sku.INAPP_SKUS)
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
            }
            else -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * A successful reconnect reports to onBillingSetupFinished again, which reruns both queries.
     */
    override fun onBillingServiceDisconnected() {
        conectarBillingService()
    }


    /** Lista de compras y consultas */

    private fun queryPurchasesAsync() {
        val purchasesResult = HashSet<Purchase>()
        // queryPurchases returns its result directly; a null purchasesList adds nothing, so an
        // empty set reaches procesarCompras and premium is posted false.
        var result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Log.d(LOG_TAG, "queryPurchasesAsync INAPP results: ${result.purchasesList?.size}")
        result.purchasesList?.apply { purchasesResult.addAll(this) }
        procesarCompras(purchasesResult)
    }

    /**
     * Each call runs in a new IO scope that no lifecycle cancels. Example: one PURCHASED item with
     * a valid signature plus one PENDING item yields a single purchase to acknowledge, while a set
     * with no valid PURCHASED items posts false.
     */
    private fun procesarCompras(purchasesResult: Set<Purchase>) =
        CoroutineScope(Job() + Dispatchers.IO).launch {
            val validPurchases = HashSet<Purchase>(purchasesResult.size)
            purchasesResult.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (firmaValida(purchase)) {
                        validPurchases.add(purchase)
                        Log.d(LOG_TAG, "Firma válida")
                    } else {
                        Log.d(LOG_TAG, "Firma inválida")
                    }
                } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                    Log.d(LOG_TAG, "Pending purchase")
                }
            }
            if (validPurchases.toList().isEmpty()) {
                premiumLiveData.postValue(false)
            } else {
                validarCompras(validPurchases.toList())
            }
        }

    /**
     * Each purchase gets its own acknowledgment request and callback, so with several purchases
     * premiumLiveData ends with whatever the last callback posts.
     */
    private fun validarCompras(nonConsumables: List<Purchase>) {
        Log.d(LOG_TAG, "Validando compras")
        for (compra in nonConsumables) {

            val validarPromesa = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(compra.purchaseToken)
                .build()

            playStoreBillingClient.acknowledgePurchase(validarPromesa) { billingResult ->
                Log.d(
                    LOG_TAG,
                    "validarCompras response ${billingResult.responseCode} ${billingResult.debugMessage}"
                )
                // Other failure codes with any other message change nothing.
                if (billingResult.responseCode.equals(BillingClient.BillingResponseCode.OK)) {
                    darRecompensa(compra)
                } else if (billingResult.debugMessage.contains("Item is not owned by the user")) {
                    // El artículo ya no pertenece al usuario: se consume la compra
                    consumirCompra(compra)
                }
            }
        }
    }

    /**
     * Set only by instanciarYConectarBillingService; every other use depends on that having run.
     */
    private lateinit var playStoreBillingClient: BillingClient


    /** Todos los productos y servicios */


    /**
     * SkuDetails para todos los productos conocidos (SKU) productos (consumibles, no consumibles, suscripciones)
     */

    var inappSkuDetailsListLiveData: MutableLiveData<List<SkuDetails>>? = MutableLiveData<List<SkuDetails>>()

    /** Compra Premium */

    val premiumLiveData = MutableLiveData<Boolean>()


    /**
     * INAPP_SKUS is the list queried for details at setup; darRecompensa acts only on PREMIUM.
     */
    private object Sku {
        const val PREMIUM = "pack_premium"
        val INAPP_SKUS = listOf(
            PREMIUM,
        )
    }

    /**
     * A purchase whose sku is not PREMIUM posts nothing.
     */
    internal fun darRecompensa(purchase: Purchase) = CoroutineScope(Job() + Dispatchers.IO).launch {
        when (purchase.sku) {
            Sku.PREMIUM -> {
                premiumLiveData.postValue(true)
            }
        }
    }

    /**
     * Posts false once the consume callback runs, whatever its result code.
     */
    internal fun consumirCompra(purchase: Purchase) = CoroutineScope(Job() + Dispatchers.IO).launch {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .setDeveloperPayload(purchase.developerPayload)
            .build()

        playStoreBillingClient.consumeAsync(
            consumeParams
        ) { _, _ ->
            premiumLiveData.postValue(false)
        }
    }

    /**
     * Returns the answer of Security.verifyPurchase for the embedded key, the raw JSON and the
     * signature, unchanged.
     */
    private fun firmaValida(purchase: Purchase): Boolean {
        var purchaseVerified =
            Security.verifyPurchase(
                Security.BASE_64_ENCODED_PUBLIC_KEY,
                purchase.originalJson,
                purchase.signature
            )
        return purchaseVerified
    }

    // Online

    private fun querySkuDetailsAsync(
        skuType: String,
        skuList: List<String>
    ) {
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()
        Log.d(LOG_TAG, "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // A null or empty list leaves the LiveData untouched; on non-OK codes only the
                    // debug message is logged.
                    if ((skuDetailsList ?: emptyList<SkuDetails>()).isNotEmpty()) {
                        CoroutineScope(Job() + Dispatchers.IO).launch {
                            inappSkuDetailsListLiveData!!.postValue(skuDetailsList)
                        }
                    }
                }

                else -> {
                    Log.e(LOG_TAG, billingResult.debugMessage)
                }

            }
        }

    }

    /**
     * Returns nothing; the purchase outcome arrives later through onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
        playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)
    }

    companion object {
        @Volatile
        private var INSTANCE: BillingRepository? = null
        private const val LOG_TAG = "BillingRepository"

        /**
         * The first caller's Application is kept and later callers get the same instance whatever
         * they pass; the second null check inside synchronized stops two threads from each
         * creating one.
         */
        fun getInstance(application: Application): BillingRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingRepository(application).also { INSTANCE = it }
            }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

        // OK with a list sends purchases through the same checks as stored ones, and a null list
        // is ignored. ITEM_ALREADY_OWNED rereads stored purchases so the owned item is still
        // processed, and other codes such as user cancellation are only logged.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    procesarCompras(purchases.toSet())
                }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                conectarBillingService()
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
                queryPurchasesAsync()
            }
            else -> {
                Log.i(LOG_TAG, billingResult.debugMessage)
            }
        }
    }

}
