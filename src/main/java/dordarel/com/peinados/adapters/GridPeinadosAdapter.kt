/*
 * Fills a category grid with hairstyle cells. Each cell loads its preview image with Glide, shows
 * a lock icon driven by a shared premium LiveData, and handles taps according to the item's and
 * the user's premium state. A tap on a premium item opens PasosActivity for a premium user and the
 * FragmentoPremium dialog otherwise; a tap on a free item goes to
 * MainActivity.mostrarIntersticialyCargarPeinado. Each bind registers a LiveData observer, and
 * onViewRecycled removes it so a reused cell stops reacting for its old item. Both the cell
 * context and the adapter context are cast to MainActivity, so the adapter works only inside that
 * activity.
 */
package dordarel.com.peinados.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import dordarel.com.peinados.R
import dordarel.com.peinados.activities.MainActivity
import dordarel.com.peinados.activities.PasosActivity
import dordarel.com.peinados.api.PeinadosApiService
import dordarel.com.peinados.fragments.FragmentoPremium
import dordarel.com.peinados.model.PeinadoLista
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class GridPeinadosAdapter(private val context: Context, private val peinados: ArrayList<PeinadoLista>, private val premiumLiveData: MutableLiveData<Boolean>) : RecyclerView.Adapter<GridPeinadosAdapter.GridPeinadosViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridPeinadosViewHolder {
        return GridPeinadosViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_grid_peinados, parent, false))
    }

    override fun onBindViewHolder(holder: GridPeinadosViewHolder, position: Int) {
        // The listener captures the position at bind time and reads peinados[position] only when
        // the cell is tapped.
        val cListener = customOnClickListener(position)

        holder.bind(cListener, peinados[position], premiumLiveData)
    }

    override fun getItemCount(): Int {
        return peinados.size
    }

    /**
     * Undoes the observe call made in bind. Without this step, observers from earlier binds would
     * keep setting this cell's lock icon from other items' premium flags.
     */
    override fun onViewRecycled(holder: GridPeinadosViewHolder) {
        holder.observador?.let { premiumLiveData.removeObserver(it) }
    }

    inner class GridPeinadosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the observer from the latest bind so that onViewRecycled can detach it.
         */
        var observador: Observer<Boolean>? = null

        fun bind(cListener: View.OnClickListener, peinado: PeinadoLista, premiumLiveData: MutableLiveData<Boolean>) {

            val ctx = itemView.context
            Glide.with(itemView)
                    .load(PeinadosApiService.RetrofitFactory.getImagen(peinado.preview?.filename_disk))
                    .placeholder(R.color.colorPrimaryDark)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade(400))
                    .into(itemView.findViewById<ImageView>(R.id.iv_peinado))
            // The lock icon shows only for a premium item while the user is not premium. It
            // updates whenever premiumLiveData changes, until the cell is recycled.
            observador = Observer { premium ->
                if (peinado.premium!!) {
                    if (!premium!!) {
                        itemView.findViewById<ImageView>(R.id.iv_premium).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_premium).visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_premium).visibility = View.GONE
                }
            }
            // MainActivity is the lifecycle owner, so LiveData also drops this observer when the
            // activity is destroyed. It delivers the current value at once while the activity is
            // at least started.
            premiumLiveData.observe(ctx as MainActivity, observador!!)

            itemView.setOnClickListener(cListener)

        }
    }

    private fun customOnClickListener(position: Int): View.OnClickListener {

        return View.OnClickListener {

            if (peinados[position].premium!!) {
                // premiumLiveData must hold a value by the time a premium item is tapped; a null
                // value throws here.
                if (premiumLiveData.value!!) {
                    val intent = Intent(it.context, PasosActivity::class.java)
                    // PasosActivity reads the item's id, a String, under the key "PEINADO".
                    intent.putExtra("PEINADO", peinados[position].id)
                    it.context.startActivity(intent)
                } else {
                    val frPremium = FragmentoPremium()
                    frPremium.show((context as MainActivity).supportFragmentManager, "DIALOG_PREMIUM")
                }
            } else {
                (context as MainActivity).mostrarIntersticialyCargarPeinado(peinados[position])

            }
        }
    }
}
