/*
 * Pairs two Imagen values, imagen and guia, and Gson leaves either one null when its key is
 * absent.
 */
package dordarel.com.peinados.model

import java.io.Serializable

data class Paso(
    val imagen: Imagen?,
    val guia: Imagen?
) : Serializable
