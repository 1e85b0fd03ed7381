/*
 * Wraps a JSON data object that holds a single PeinadoDetalle rather than a list.
 */
package dordarel.com.peinados.model

import com.google.gson.annotations.Expose

import java.io.Serializable

data class ResponseDetalle(
    @Expose val data: PeinadoDetalle
) : Serializable
