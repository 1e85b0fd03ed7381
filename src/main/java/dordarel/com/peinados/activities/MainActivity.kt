/*
 * Shows a tabbed pager of hairstyle lists and decides when ads appear, based on a premium flag
 * from billing. Data comes from a view-model LiveData. The server fetch starts only from the
 * connectivity callback, and only while the shared list is empty. That list is given to the pager
 * adapter once and then changed in place, so the observer only has to notify the adapter.
 * Connectivity changes switch the tabs, the no-internet text and the progress bar on or off.
 * Tapping a hairstyle may show an interstitial first; closing it opens PasosActivity for the
 * remembered item.
 */
package dordarel.com.peinados.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import dordarel.com.peinados.R
import dordarel.com.peinados.adapters.EntornosViewPagerAdapter
import dordarel.com.peinados.billing.BillingViewModel
import dordarel.com.peinados.model.PeinadoLista
import dordarel.com.peinados.repository.PeinadosRepository
import dordarel.com.peinados.utils.TabLayoutUtils
import dordarel.com.peinados.viewmodel.MainActivityPeinadosViewModel
import com.bumptech.glide.Glide
import com.droidnet.DroidListener
import com.droidnet.DroidNet
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.layout_main_activity.*

class MainActivity : AppCompatActivity(), DroidListener {

    private lateinit var viewModel: MainActivityPeinadosViewModel
    private lateinit var billingViewModel: BillingViewModel
    private lateinit var internetChecker: DroidNet
    private lateinit var mInterstitialAd: InterstitialAd

    // This is the same instance EntornosViewPagerAdapter holds, so it must be cleared and
    // refilled, never reassigned, or the adapter would keep the old list.
    private val lista = ArrayList<PeinadoLista>()
    // This becomes true only when the banner reports it has loaded. Until then, both the premium
    // observer and the connectivity callback may call initAds again.
    private var loaded = false
    // Kept so the interstitial's close callback knows which hairstyle to open. Because it is
    // lateinit, that callback checks isInitialized first.
    private lateinit var peinadoPulsado: PeinadoLista


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.layout_main_activity)
        MobileAds.initialize(this) {}
        viewModel = ViewModelProvider(this).get(MainActivityPeinadosViewModel::class.java)
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        observarViewModel()
        initInternetConectivity()
        initUI()
        comprobarLimpiezaCache()
    }

    // The count stored under "npeinados" is read here. At 10 or more, the count is reset to 0 and
    // Glide's disk cache is cleared on a separate thread, since Glide does not allow disk clearing
    // on the main thread.
    private fun comprobarLimpiezaCache() {
        val sharedPreference = getSharedPreferences("hairstyles", Context.MODE_PRIVATE)
        val npeinados = sharedPreference.getInt("npeinados", 0)
        Log.d("CACHE", "npeinados $npeinados")
        if (npeinados >= 10) {
            Log.d("CACHE", "limpiando cache")
            sharedPreference.edit().putInt("npeinados", 0).apply()
            Thread {
                Glide.get(this@MainActivity).clearDiskCache()
            }.start()
        }
    }

    private fun observarViewModel() {
        viewModel.peinados.observe(this, Observer { listaPeinados ->
            listaPeinados?.let {
                Log.d("PEINADOS", "peinados observer lista: ${it.size}")
                Log.d("PEINADOS", "peinado: ${it.firstOrNull()}")
                lista.clear()
                lista.addAll(it)
                // The safe call means this does nothing if the adapter has not been set yet.
                viewpager_main.adapter?.notifyDataSetChanged()
                progress_bar.hide()
                TabLayoutUtils.enableTabs(tab_layout_main, true)
                viewpager_main.visibility = View.VISIBLE
            }
        })

        // When premium, this closes any open "DIALOG_PREMIUM" dialog and hides the banner.
        // Otherwise it starts ads unless a banner has already loaded.
        billingViewModel.getPremiumLiveData().observe(this, Observer<Boolean> { premium ->

            if (premium) {
                val dialogoPremium = supportFragmentManager.findFragmentByTag("DIALOG_PREMIUM")
                if (dialogoPremium != null)
                    (dialogoPremium as DialogFragment).dismiss()

                adView.visibility = View.GONE
            } else {
                if (!loaded)
                    initAds()
            }
        })

    }

    private fun initUI() {
        TabLayoutUtils.enableTabs(tab_layout_main, false)
        setSupportActionBar(main_toolbar)
        viewpager_main.adapter = EntornosViewPagerAdapter(
                this,
                lista,
                billingViewModel.premiumLiveData
        )
        // Each tab title is a string resource looked up by page position in
        // PeinadosRepository.categoriasPeinados, so that array needs an entry for every page.
        TabLayoutMediator(
                tab_layout_main, viewpager_main,
                TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                    tab.text = getString(PeinadosRepository.categoriasPeinados[position])
                }
        ).attach()

    }

    private fun initInternetConectivity() {
        DroidNet.init(this)
        internetChecker = DroidNet.getInstance()
        internetChecker.addInternetConnectivityListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from DroidNet so the activity is no longer called back after it is
        // destroyed.
        internetChecker.removeInternetConnectivityChangeListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val intent = Intent(this, MenuActivity::class.java)
            startActivity(intent)
        }

        return super.onOptionsItemSelected(item)
    }

    // After a reconnect with data already loaded, this only shows the pager again instead of
    // fetching. Ads start only when premium is known to be false, not while its value is still
    // null.
    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if (isConnected) {
            TabLayoutUtils.enableTabs(tab_layout_main, true)
            tv_no_internet.visibility = View.GONE
            if (lista.isEmpty()) {
                progress_bar.show()
                viewModel.obtenerPeinadosServidor()
            } else {
                progress_bar.hide()
                viewpager_main.visibility = View.VISIBLE
            }
            if (!loaded && billingViewModel.getPremiumLiveData().value == false)
                initAds()

        } else {
            TabLayoutUtils.enableTabs(tab_layout_main, false)
            tv_no_internet.visibility = View.VISIBLE
            viewpager_main.visibility = View.GONE
            progress_bar.hide()
        }

    }

    // If premium is true or still null, or no interstitial is loaded, the hairstyle opens at once.
    // Otherwise the ad is shown and the hairstyle opens later from onAdClosed.
    fun mostrarIntersticialyCargarPeinado(peinado: PeinadoLista) {
        peinadoPulsado = peinado
        if (billingViewModel.getPremiumLiveData().value != null) {
            if (billingViewModel.getPremiumLiveData().value!!) {
                iniciarPeinado(peinado)
            } else {
                if (this::mInterstitialAd.isInitialized && mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                } else {

                    iniciarPeinado(peinado)
                }
            }
        } else
            iniciarPeinado(peinado)


    }

    private fun iniciarPeinado(peinado: PeinadoLista) {
        Log.d("PEINADO", "iniciar peinado id : ${peinado.id}")
        val peinadoIntent = Intent(this, PasosActivity::class.java)
        // Only the id is passed to PasosActivity, under the "PEINADO" extra.
        peinadoIntent.putExtra("PEINADO", peinado.id)
        startActivity(peinadoIntent)

    }

    // Requests both the interstitial and the banner. The banner stays hidden until onAdLoaded
    // makes it visible and sets loaded.
    private fun initAds() {

        cargarIntersticial()
        adView.loadAd(AdRequest.Builder().build())
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adView.visibility = View.VISIBLE
                loaded = true
            }
        }
    }

    private fun cargarIntersticial() {

        // Each call creates a new InterstitialAd that replaces the earlier one, built with the
        // application context.
        mInterstitialAd = InterstitialAd(applicationContext)

        mInterstitialAd.adUnitId = getString(R.string.INTER_ID)

        val adRequest = AdRequest.Builder().build()
        Log.d("ANUNCIO", "peticion de ad")
        mInterstitialAd.loadAd(adRequest)
        Log.d("ANUNCIO", "loadAd^")
        mInterstitialAd.adListener = object : AdListener() {
            // Requests the next interstitial before opening the remembered hairstyle, so a later
            // tap can show an ad again.
            override fun onAdClosed() {
                // Load the next interstitial.
                val adRequest = AdRequest.Builder().build()

                mInterstitialAd.loadAd(adRequest)
                if (this@MainActivity::peinadoPulsado.isInitialized) {
                    Log.d("PEINADO", "peinado initialized")
                    iniciarPeinado(this@MainActivity.peinadoPulsado)
                } else
                    Log.d("PEINADO", "no iniciado")

            }
        }
    }


}
