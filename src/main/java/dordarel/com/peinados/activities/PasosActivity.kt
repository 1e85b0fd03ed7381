/*
 * Shows a hairstyle's steps one at a time, with optional guide images, a side panel for the
 * previous step, sharing of the final image, and ads for users who are not premium. onCreate reads
 * the hairstyle id, asks PasosActivityViewModel to load the detail, and when the detail arrives
 * the observer stores the steps and calls setConfigPaso. setConfigPaso, through cargarImagenes,
 * loads the images for pasoActual and updates the counters, arrows and menu items. The navigation
 * arrows, the options menu and connectivity callbacks all change the shared fields pasoActual,
 * guiaActiva, mostrarPasoAnterior and menuPasos, and then redraw through setConfigPaso or toggle
 * views directly. On back press, a loaded interstitial is shown to non-premium users, and closing
 * it finishes the activity.
 */
package dordarel.com.peinados.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import dordarel.com.peinados.R
import dordarel.com.peinados.api.PeinadosApiService
import dordarel.com.peinados.billing.BillingViewModel
import dordarel.com.peinados.model.Paso
import dordarel.com.peinados.model.PeinadoDetalle
import dordarel.com.peinados.utils.ImageSaver
import dordarel.com.peinados.viewmodel.PasosActivityViewModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.droidnet.DroidListener
import com.droidnet.DroidNet
import com.github.chrisbanes.photoview.PhotoView
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.santalu.aspectratioimageview.AspectRatioImageView

/**
 * Implementing DroidListener lets DroidNet deliver network changes to
 * onInternetConnectivityChanged.
 */
class PasosActivity : AppCompatActivity(), DroidListener {

    /**
     * When true, cargarImagenes loads each step's guide image in place of its normal image
     * wherever a guide exists; only cambiarGuia flips it.
     */
    private var guiaActiva:Boolean = false
    private var idPeinado: String? = "0"
    private lateinit var viewModel: PasosActivityViewModel
    /**
     * Zero-based index into the step list; the counter shows it plus one.
     */
    private var pasoActual = 0
    /**
     * Assigned only when the detail arrives, so code that runs earlier must check isInitialized,
     * as compartirImagen does.
     */
    private lateinit var pasosEnOrden : List<Paso>
    private var pasosTotales = 0
    private lateinit var internetChecker: DroidNet
    /**
     * True while the previous-step panel is shown; mostrarPasoAnterior and setConfigPaso keep it
     * in step with the panel's visibility.
     */
    private  var mostrarPasoAnterior:Boolean = false
    /**
     * Null until onCreateOptionsMenu runs, hence the ?. calls; item 0 is used as the guide toggle
     * and item 1 as the previous-step toggle.
     */
    private var menuPasos:Menu? = null
    /**
     * Replaced by a new instance on every cargarIntersticial call; onBackPressed shows it only if
     * it has finished loading.
     */
    var mInterstitialAd: InterstitialAd? = null
    private lateinit var billingViewModel:BillingViewModel



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake while the user follows the steps.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        idPeinado= intent.getStringExtra("PEINADO")
        Log.d("PEINADO", "id recibido: " + idPeinado)
        // Each opened hairstyle counts towards MainActivity's cache clean-up.
        val sharedPreference = getSharedPreferences("hairstyles", MODE_PRIVATE)
        sharedPreference.edit().putInt("npeinados", sharedPreference.getInt("npeinados", 0) + 1).apply()

        viewModel = ViewModelProvider(this).get(PasosActivityViewModel::class.java)
        // Requests the detail. LiveData delivers to this observer only once the activity is
        // started, so setConfigPaso runs after setContentView below and its findViewById calls
        // find the views.
        viewModel.obtenerPeinadoDetalle(idPeinado!!)
        observarViewModel()

        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        // Must precede initInternetConectivity, initUI and setListeners, which all look up views
        // in this layout.
        setContentView(R.layout.layout_pasos_activity)
        initInternetConectivity()
        initUI()
        setListeners()


    }



    private fun observarViewModel() {
        viewModel.peinadoDetalle.observe(this,object:Observer<PeinadoDetalle?>{
            override fun onChanged(detalle: PeinadoDetalle?) {
                if (detalle != null) {
                    // The step list must be non-null, or !! throws; pasosTotales is cached from it
                    // for the bounds checks in navigation.
                    pasosEnOrden = detalle.paso!!
                    pasosTotales = detalle.paso!!.size
                    // Redraws at the current index, so a repeated emission keeps the user's
                    // position; on first load pasoActual is 0.
                    setConfigPaso(pasoActual)
                }
            }
        })
        viewModel.peinadoLoadError.observe(this,object:Observer<Boolean>{
            override fun onChanged(error: Boolean?) {
                if(error!!){

                }
            }
        })
    }

    /*----------------------------------------------------------------------------------------------------------
    METODOS INICIALIZACION
    ----------------------------------------------------------------------------------------------------------*/

    private fun initUI(){

        // Uses the layout toolbar as the action bar, which also makes onCreateOptionsMenu populate
        // it; the blank title leaves only the menu icons.
        var toolbar = findViewById<Toolbar>(R.id.pasos_toolbar)
        setSupportActionBar(toolbar)
        title = ""

        // Each emission of false calls initAds again, which builds a new interstitial. A null
        // emission throws at premium!!.
        billingViewModel.premiumLiveData.observe(this,object:Observer<Boolean>{
            override fun onChanged(premium: Boolean?) {
                if(premium!! == false){
                    //no es premium
                    initAds()
                }
            }

        })


        // Starts with the back arrow dimmed because the first step has nothing before it;
        // pasitoPatras dims it again on returning to 0.
        var ivPasoAnterior = findViewById<ImageView>(R.id.iv_paso_anterior)
        ivPasoAnterior.setColorFilter(ContextCompat.getColor(this,R.color.colorIconosClaro))





    }

    /**
     * Starts loading the interstitial used on exit, then requests the banner; the banner is made
     * visible only in onAdLoaded.
     */
    private fun initAds() {
        Log.d("PEINADOS","initAds")
        cargarIntersticial()
        var adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
        findViewById<AdView>(R.id.adView).setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
            }
        })

    }


    /*----------------------------------------------------------------------------------------------------------
    METODOS MENU
    ----------------------------------------------------------------------------------------------------------*/

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch falls through to super.onOptionsItemSelected, whose result is returned.
        when(item.itemId){
            android.R.id.home ->{
                Log.d("PEINADOS","salir al menu")
                // Home goes through onBackPressed, so it follows the same interstitial rules as
                // the back key.
                onBackPressed()
            }

            R.id.menu_guia ->{
                cambiarGuia()
            }
            R.id.menu_espejo ->{
                // Passes the current state; the method hides the panel when it is shown and shows
                // it when it is hidden.
                mostrarPasoAnterior(mostrarPasoAnterior)
            }
            R.id.menu_share ->{
                compartirImagen()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Loads the last step's image as a Bitmap with Glide, writes it to share.png, and sends its
     * URI together with a store link through a chooser.
     */
    private fun compartirImagen() {
        // Nothing can be shared until the detail has loaded.
        if (!this::pasosEnOrden.isInitialized) return
        var target = object : CustomTarget<Bitmap>(){
            override fun onLoadCleared(placeholder: Drawable?) {

            }
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                ImageSaver(this@PasosActivity).setExternal(false).setFileName("share.png").save(resource)

                // The share starts once share.png holds this image, under the name the URI is
                // built from.
                var uri = ImageSaver(this@PasosActivity).setExternal(false).setFileName("share.png").loadUri()

                Log.d("PEINADOS","uri: "+uri)

                // The read-URI grant lets the receiving app open the file behind the URI.
                val shareIntent = Intent(android.content.Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setDataAndType(uri,"image/*")

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                // The shared text is the localized message followed by a Play Store link built
                // from this app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_compartir)+"http://play.google.com/store/apps/details?id="+packageName)

                // If no activity can handle the chooser, the exception is only logged and nothing
                // is shown to the user.
                try {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

        // The last step's image is shared; last() needs at least one step.
        Glide.with(this).asBitmap().load(PeinadosApiService.RetrofitFactory.getImagen(pasosEnOrden.last().imagen!!.filename_disk)).into(target)

    }

    /**
     * Flips guide mode, swaps the bulb icon on item 0, and redraws the current step so its images
     * switch immediately.
     */
    private fun cambiarGuia(){
        guiaActiva = !guiaActiva
        menuPasos?.getItem(0)?.icon = if(guiaActiva) ContextCompat.getDrawable(this,R.drawable.bt_bombilla2) else ContextCompat.getDrawable(this,R.drawable.bt_bombilla1)
        setConfigPaso(pasoActual)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The same Menu object is inflated on the next line, so later getItem calls on menuPasos
        // see the inflated items.
        menuPasos = menu!!
        menuInflater.inflate(R.menu.menu_pasos_peinado,menu)
        return super.onCreateOptionsMenu(menu)
    }

    /*----------------------------------------------------------------------------------------------------------
    METODOS MOSTRAR PASO ANTERIOR
    ----------------------------------------------------------------------------------------------------------*/

    private fun mostrarPasoAnterior(mostrar:Boolean) {
        // True means the panel is shown: restore the main image's scale and position, then hide
        // the panel. False shrinks the image to the bottom-right corner and shows the panel.
        if(mostrar){
            please (200){
                animate(findViewById<PhotoView>(R.id.iv_paso_peinado)).toBe {
                    originalScale()
                    originalPosition()
                }
            }.start()
            menuPasos?.getItem(1)?.icon = ContextCompat.getDrawable(this,R.drawable.bt_vista2)
            var llPasoAnterior = findViewById<LinearLayout>(R.id.ll_paso_anterior)
            llPasoAnterior.visibility = View.GONE

        }else{

            var display = resources.displayMetrics
            // Height-to-width ratio of the screen, for example 2340/1080 ≈ 2.17 gives a scale of
            // 0.8 and 1920/1080 ≈ 1.78 gives 0.65, so tall screens shrink the image less.
            var relacion = display.heightPixels.toFloat()/display.widthPixels


            please (200){
                animate(findViewById<PhotoView>(R.id.iv_paso_peinado)).toBe {
                    bottomOfItsParent()
                    rightOfItsParent()
                    scale(if(relacion>=2) .8f else  .65f,if(relacion>=2) .8f else  .65f)
                }
            }.start()
            menuPasos?.getItem(1)?.icon = ContextCompat.getDrawable(this,R.drawable.bt_vista1)

            var llPasoAnterior = findViewById<LinearLayout>(R.id.ll_paso_anterior)
            llPasoAnterior.visibility = View.VISIBLE


        }

        // Stores the new state, the inverse of the argument, so the next menu tap reverses this
        // one.
        mostrarPasoAnterior = !mostrar
    }

    /*----------------------------------------------------------------------------------------------------------
    METODOS PASO ANTERIOR Y PASO SIGUIENTE
    ----------------------------------------------------------------------------------------------------------*/

    private fun pasitoPalante(){
        // Moves forward only before the last index and re-colours the back arrow as active.
        // Example: with 5 steps, index 3 becomes 4, and the second check then dims the forward
        // arrow.
        if(pasoActual<pasosTotales-1){
            var ivPasoAnterior = findViewById<ImageView>(R.id.iv_paso_anterior)
            ivPasoAnterior.setColorFilter(ContextCompat.getColor(this,R.color.colorTextos))
            // Pre-increment, so setConfigPaso receives the new index.
            setConfigPaso(++pasoActual)
        }

        if(pasoActual == pasosTotales-1){
            var ivPasoSiguiente = findViewById<ImageView>(R.id.iv_paso_siguiente)
            ivPasoSiguiente.setColorFilter(ContextCompat.getColor(this,R.color.colorIconosClaro))
        }
    }

    private fun pasitoPatras(){
        // Mirror of pasitoPalante: moves back only above 0 and re-activates the forward arrow,
        // then dims the back arrow once index 0 is reached.
        if(pasoActual>0){
            var ivPasoSiguiente = findViewById<ImageView>(R.id.iv_paso_siguiente)
            ivPasoSiguiente.setColorFilter(ContextCompat.getColor(this,R.color.colorTextos))
            setConfigPaso(--pasoActual)
        }

        if(pasoActual == 0){
            var ivPasoAnterior = findViewById<ImageView>(R.id.iv_paso_anterior)
            ivPasoAnterior.setColorFilter(ContextCompat.getColor(this,R.color.colorIconosClaro))
        }

    }


    /*----------------------------------------------------------------------------------------------------------
    METODOS SETCONFIGPASO
    ----------------------------------------------------------------------------------------------------------*/
    private fun setConfigPaso(paso:Int) {
        Log.d("PEINADOS","setconfigpaso: " +paso)
        // cargarImagenes reads pasoActual rather than the paso argument; every caller passes
        // pasoActual, so both agree.
        cargarImagenes()


        var hayPasoAnterior = paso != 0


        // The previous-step toggle is only offered from the second step onward.
        menuPasos?.getItem(1)?.isVisible = pasoActual != 0


        var tvNumeroPaso = findViewById<TextView>(R.id.tv_paso_actual)
        // Example: index 2 of 5 shows "3/5", and the previous panel below shows "2/5".
        tvNumeroPaso.text = String.format("%d/%d",paso+1, pasosTotales)

        if(hayPasoAnterior){
            var tvNumeroPasoAnterior = findViewById<TextView>(R.id.tv_paso_anterior)
            tvNumeroPasoAnterior.text = String.format("%d/%d",paso, pasosTotales)
        }else{
            // On step 0 an open panel is closed directly, and the flag is reset so it matches the
            // panel being hidden.
            if(mostrarPasoAnterior){
                mostrarPasoAnterior = false
                please (200){
                    animate(findViewById<PhotoView>(R.id.iv_paso_peinado)).toBe {
                    originalScale()
                    originalPosition()
                    }
                }.start()

                var llPasoAnterior = findViewById<LinearLayout>(R.id.ll_paso_anterior)
                llPasoAnterior.visibility = View.GONE
                menuPasos?.getItem(1)?.icon = ContextCompat.getDrawable(this,R.drawable.bt_vista2)

            }

        }



    }

    private fun cargarImagenes() {

        // Reads the LiveData value rather than pasosEnOrden; get throws if pasoActual is out of
        // range, while getOrNull returns null for index -1 on the first step.
        val pasoEnOrden = viewModel.peinadoDetalle.value?.paso!!.get(pasoActual)
        val pasoAnteriorEnOrden = viewModel.peinadoDetalle.value?.paso!!.getOrNull(pasoActual-1)
        var hayGuia:Boolean


        // In guide mode the main image uses the step's guide if it has one, otherwise its normal
        // image; the previous panel likewise prefers the previous step's guide.
        if(guiaActiva){
            if(pasoEnOrden?.guia != null) {
                Log.d("PEINADOS","paso "+pasoActual+" tiene guia")

                // hayGuia decides below whether menu item 0, the guide toggle, is visible for this
                // step.
                hayGuia = true
                Glide.with(this).asDrawable().load(PeinadosApiService.RetrofitFactory.getImagen(pasoEnOrden.guia.filename_disk)).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<PhotoView>(R.id.iv_paso_peinado))
            }else{
                Log.d("PEINADOS","paso "+pasoActual+" NO tiene guia")

                hayGuia = false

                Glide.with(this).asDrawable().load(PeinadosApiService.RetrofitFactory.getImagen(pasoEnOrden?.imagen?.filename_disk)).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<PhotoView>(R.id.iv_paso_peinado))

            }

            // The previous image is loaded only when an earlier step exists.
            if(pasoAnteriorEnOrden != null && pasoActual!=0){
                if(pasoAnteriorEnOrden.guia !=null){
                    Glide.with(this).asDrawable().load(PeinadosApiService.RetrofitFactory.getImagen(pasoAnteriorEnOrden.guia.filename_disk)).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<AspectRatioImageView>(R.id.iv_paso_peinado_anterior))
                }else{
                    Glide.with(this).asDrawable().load(PeinadosApiService.RetrofitFactory.getImagen(pasoAnteriorEnOrden.imagen?.filename_disk)).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<AspectRatioImageView>(R.id.iv_paso_peinado_anterior))

                }

            }


        }else{

            // Outside guide mode the normal image is always shown, but the guide toggle still
            // appears when this step has a guide.
            hayGuia = (pasoEnOrden?.guia != null)
            Glide.with(this).asDrawable().load(PeinadosApiService.RetrofitFactory.getImagen(pasoEnOrden?.imagen?.filename_disk)).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<PhotoView>(R.id.iv_paso_peinado))

            // Past the first step the previous panel gets the earlier step's normal image, never
            // its guide, in this mode.
            if(pasoActual!=0){
                Glide.with(this).asDrawable().load(PeinadosApiService.RetrofitFactory.getImagen(pasoAnteriorEnOrden?.imagen?.filename_disk)).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<AspectRatioImageView>(R.id.iv_paso_peinado_anterior))

            }

        }

        // Example: with a single step, pasoActual 0 equals pasosTotales-1, so both arrows are
        // disabled.
        menuPasos?.getItem(0)?.isVisible = hayGuia
        findViewById<ImageView>(R.id.iv_paso_anterior).isEnabled = !(pasoActual==0)
        findViewById<ImageView>(R.id.iv_paso_siguiente).isEnabled = !(pasoActual==pasosTotales-1)

    }


    /*----------------------------------------------------------------------------------------------------------
   METODOS SETLISTENERS
   ----------------------------------------------------------------------------------------------------------*/
    private fun setListeners(){
        // Taps on the arrows only delegate to the navigation methods; the bounds checks live
        // there.
        var ivSiguiente = findViewById<ImageView>(R.id.iv_paso_siguiente)
        ivSiguiente.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                pasitoPalante()
            }
        })

        var ivAnterior = findViewById<ImageView>(R.id.iv_paso_anterior)
        ivAnterior.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                pasitoPatras()
            }
        })
    }
    /*----------------------------------------------------------------------------------------------------------
   METODOS INTERNET
   ----------------------------------------------------------------------------------------------------------*/
    private fun initInternetConectivity() {
        // Registers this activity for connectivity callbacks; the listener is removed again in
        // onDestroy.
        DroidNet.init(this)
        internetChecker = DroidNet.getInstance()
        internetChecker.addInternetConnectivityListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from DroidNet and clears the interstitial listener, so a later onAdClosed no
        // longer calls finish on this activity.
        internetChecker.removeInternetConnectivityChangeListener(this)
        if (mInterstitialAd != null) {
            mInterstitialAd!!.setAdListener(null)
        }
    }

    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        Log.d("PEINADOS","oninternetconnectivitychanged: "+isConnected)
        // Back online: the previous panel reappears only if it was open, and both arrows and both
        // menu items are enabled.
        if(isConnected){
            if(mostrarPasoAnterior){
                findViewById<LinearLayout>(R.id.ll_paso_anterior).visibility = View.VISIBLE
            }
            findViewById<PhotoView>(R.id.iv_paso_peinado).visibility  = View.VISIBLE
            findViewById<TextView>(R.id.tv_no_internet_pasos).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_paso_anterior).isEnabled = true
            findViewById<ImageView>(R.id.iv_paso_siguiente).isEnabled = true
            menuPasos?.getItem(1)?.isEnabled = true
            menuPasos?.getItem(0)?.isEnabled = true
        }else{
            // Offline: the step images are hidden behind a no-internet message, and navigation and
            // both menu toggles are disabled.
            findViewById<PhotoView>(R.id.iv_paso_peinado).visibility  = View.GONE
            findViewById<LinearLayout>(R.id.ll_paso_anterior).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_internet_pasos).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_paso_anterior).isEnabled = false
            findViewById<ImageView>(R.id.iv_paso_siguiente).isEnabled = false
            menuPasos?.getItem(1)?.isEnabled = false
            menuPasos?.getItem(0)?.isEnabled = false
        }

    }

    /*----------------------------------------------------------------------------------------------------------
  METODOS INTERSTICIAL
  ----------------------------------------------------------------------------------------------------------*/

    private fun cargarIntersticial() {
        // Creates a new interstitial with the ad unit id from resources and starts loading it; its
        // listener makes closing the ad finish the activity.
        Log.d("PEINADOS","cargarIntersticial")

        this.mInterstitialAd = InterstitialAd(applicationContext)
        this.mInterstitialAd!!.setAdUnitId(getString(R.string.INTER_ID))

        var adRequest = AdRequest.Builder().build()


        mInterstitialAd!!.loadAd(adRequest)
        Log.d("PEINADOS","loadad - intersticial")

        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // The premium state can be null before billing reports it; in that case the activity
        // finishes without an ad.
        var esPremium:Boolean? = billingViewModel.premiumLiveData.value
        if(esPremium!=null){
            if(!esPremium){
                Log.d("PEINADOS", "no es premium, comprobando inter")

                if (mInterstitialAd != null) {
                    // A loaded ad is shown and finish is left to onAdClosed; if the ad is not
                    // ready yet, the user leaves at once.
                    if (mInterstitialAd!!.isLoaded) {
                        mInterstitialAd!!.show()
                    }else{
                        finish()
                    }
                }else{
                    finish()
                }

            }else{
                finish()
            }
        }else{
            finish()
        }
    }

}
