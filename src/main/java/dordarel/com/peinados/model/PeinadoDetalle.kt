/*
 * Holds only the preview image and the ordered paso steps of a Peinado, with both fields nullable.
 */
package dordarel.com.peinados.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PeinadoDetalle(
    @SerializedName("preview") val preview: Imagen?,
    @Expose @SerializedName("paso") val paso: List<Paso>?
) : Serializable
