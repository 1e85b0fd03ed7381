/*
 * Wraps a JSON data array of PeinadoLista entries, which carry no paso steps.
 */
package dordarel.com.peinados.model

import com.google.gson.annotations.Expose

import java.io.Serializable

data class ResponseLista(
    @Expose val data: List<PeinadoLista>
) : Serializable
