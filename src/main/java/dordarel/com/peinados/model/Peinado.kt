/*
 * Gson model joining the fields of PeinadoLista with the paso steps of PeinadoDetalle, with every
 * field nullable so that missing JSON keys arrive as null.
 */
package dordarel.com.peinados.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Peinado(
    @SerializedName("id") val id: String?,
    val categoria: String?,
    val premium: Boolean?,
    @SerializedName("preview") val preview: Imagen?,
    @Expose @SerializedName("paso") val paso: List<Paso>?

) : Serializable
