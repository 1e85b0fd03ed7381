/*
 * Turns a flat list of hairstyles into one page per category. Each page position indexes
 * PeinadosRepository.categoriaApi, keeps only the items whose categoria matches that entry, and
 * shows them in a nested two-column grid run by GridPeinadosAdapter. The page count comes from
 * PeinadosRepository.categoriasPeinados, while the filter reads categoriaApi, so the two lists
 * must line up position by position. The premium LiveData is passed unchanged to every grid.
 */
package dordarel.com.peinados.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dordarel.com.peinados.R
import dordarel.com.peinados.model.PeinadoLista
import dordarel.com.peinados.repository.PeinadosRepository

class EntornosViewPagerAdapter(private val mContext: Context, private val lista: ArrayList<PeinadoLista>, private val premiumLiveData: MutableLiveData<Boolean>) : RecyclerView.Adapter<EntornosViewPagerAdapter.TiposPeinadosViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TiposPeinadosViewHolder {
        return TiposPeinadosViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_viewpager_tipos_peinado, parent, false))

    }

    override fun onBindViewHolder(holder: TiposPeinadosViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return PeinadosRepository.categoriasPeinados.size

    }

    inner class TiposPeinadosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * tipo is the page position. Any value other than 0 to 4 leaves pLista empty, so that page
         * shows an empty grid.
         */
        fun bind(tipo: Int) {

            val rv = itemView.findViewById<RecyclerView>(R.id.rv_peinados)
            rv.layoutManager = GridLayoutManager(mContext, 2)
            val pLista = arrayListOf<PeinadoLista>()
            Log.d("PEINADOS", lista.toString())
            when (tipo) {
                0 -> pLista.addAll(lista.filter { it.categoria.equals(PeinadosRepository.categoriaApi[0]) })
                1 -> pLista.addAll(lista.filter { it.categoria.equals(PeinadosRepository.categoriaApi[1]) })
                2 -> pLista.addAll(lista.filter { it.categoria.equals(PeinadosRepository.categoriaApi[2]) })
                3 -> pLista.addAll(lista.filter { it.categoria.equals(PeinadosRepository.categoriaApi[3]) })
                4 -> pLista.addAll(lista.filter { it.categoria.equals(PeinadosRepository.categoriaApi[4]) })
            }
            // A new grid adapter is built on every bind, so rebinding a page rebuilds its grid
            // from a fresh filtered copy of lista.
            rv.adapter = GridPeinadosAdapter(mContext, pLista, premiumLiveData)
        }
    }
}
