/*
 * Inflates the premium dialog and, once its view exists, watches the repository's SKU details.
 * Each new list enables or disables the buy button and rebinds its click to that list's first
 * product.
 */
package dordarel.com.peinados.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import dordarel.com.peinados.R
import dordarel.com.peinados.billing.BillingRepository

/**
 * Offers the premium product. The purchase button stays disabled until Google Play has described
 * the product; its result reaches BillingRepository, whose premium state closes this dialog.
 */
class FragmentoPremium : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragmento_premium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val billingRepository = BillingRepository.getInstance(requireActivity().application)
        val btComprar = view.findViewById<Button>(R.id.bt_comprar)
        // Observed through viewLifecycleOwner, so updates stop with the dialog's view. If the
        // LiveData is still null, nothing is observed and the button stays as the layout declares
        // it.
        billingRepository.inappSkuDetailsListLiveData?.observe(viewLifecycleOwner, Observer { skuDetailsList ->
            val premium = skuDetailsList.firstOrNull()
            btComprar.isEnabled = premium != null
            btComprar.setOnClickListener {
                premium?.let { billingRepository.launchBillingFlow(requireActivity(), it) }
            }
        })
    }
}
