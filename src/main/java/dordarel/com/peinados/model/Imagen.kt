/*
 * Gson model of an image that keeps only its filename_disk value, which may be null.
 */
package dordarel.com.peinados.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Imagen(
    @SerializedName("filename_disk") val filename_disk: String?
) : Serializable
