/*
 * Peinado without its paso steps, keeping only id, categoria, premium and preview for each entry
 * of ResponseLista.
 */
package dordarel.com.peinados.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PeinadoLista(
    @SerializedName("id") val id: String?,
    val categoria: String?,
    val premium: Boolean?,
    @SerializedName("preview") val preview: Imagen?
) : Serializable
