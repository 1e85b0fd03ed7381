/*
 * Declares the hairstyle server's two GET calls as suspend functions that return the whole
 * Retrofit Response, so callers can tell a failed status from a body. RetrofitFactory builds the
 * service with a Gson converter from urlServidor and builds image addresses from the same base.
 */
package dordarel.com.peinados.api

import dordarel.com.peinados.model.ResponseDetalle
import dordarel.com.peinados.model.ResponseLista

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface PeinadosApiService {

    @GET("peinados")
    suspend fun obtenerLista(): Response<ResponseLista>

    @GET("peinados/{id}")
    suspend fun obtenerPeinado(@Path("id") id: String): Response<ResponseDetalle>

    object RetrofitFactory {

        /**
         * The hairstyle server's address: the one place it is set. Lists, details and images all
         * come from here.
         */
        var urlServidor = "http://localhost:8080/"

        // Builds a new Retrofit on each call, so a changed urlServidor applies from the next call
        // on.
        fun obtenerRetrofitService(): PeinadosApiService = Retrofit.Builder()
            .baseUrl(urlServidor)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PeinadosApiService::class.java)

        fun getImagen(filenameDisk: String?): String = urlServidor + "imagenes/" + filenameDisk
    }
}
