/*
 * Wraps a JSON data array, read by Gson into a list of Peinado objects.
 */
package dordarel.com.peinados.model

import com.google.gson.annotations.Expose

import java.io.Serializable

data class Response(
    @Expose val data: List<Peinado>
) : Serializable
