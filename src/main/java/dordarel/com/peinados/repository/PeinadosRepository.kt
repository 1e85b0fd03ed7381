/*
 * Holds two parallel arrays of hairstyle categories, string resource ids for display and the names
 * used by the API, matched by index.
 */
package dordarel.com.peinados.repository

import dordarel.com.peinados.R

object PeinadosRepository {
    var categoriasPeinados = intArrayOf(
        R.string.categoria_basico,
        R.string.categoria_coletas,
        R.string.categoria_trenzas,
        R.string.categoria_moños,
        R.string.categoria_creativos
    )

    var categoriaApi = arrayOf("basico", "coletas", "trenzas", "monos", "creativos")

}
