/*
 * Loads the detail of one hairstyle by id through the Retrofit service, in a ViewModel-scoped
 * coroutine. It reports the outcome through LiveData: the detail, an error flag and a loading
 * flag. Every exit path from the try sets loading back to false.
 */
package dordarel.com.peinados.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dordarel.com.peinados.api.PeinadosApiService
import dordarel.com.peinados.model.PeinadoDetalle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

class PasosActivityViewModel : ViewModel() {

    val peinadoDetalle = MutableLiveData<PeinadoDetalle>()
    val peinadoLoadError = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    /**
     * The id is passed unchanged to obtenerPeinado; loading turns true at once, before any request
     * is made.
     */
    fun obtenerPeinadoDetalle(id: String) {
        loading.value = true
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                try{
                    val peinadoRetrofit =
                        PeinadosApiService.RetrofitFactory.obtenerRetrofitService()
                    val response = peinadoRetrofit.obtenerPeinado(id)
                    System.out.print(response)

                    if (response.isSuccessful) {
                        Log.d("PEINADOS","response sucessful")
                        // A missing body yields a null detail rather than the previous one.
                        peinadoDetalle.value = response.body()?.data
                        loading.value = false
                    } else {
                        Log.d("PEINADOS","response nosucessful")
                        // This class only ever sets the error flag to true, so a later successful
                        // load leaves it true, and peinadoDetalle keeps its old value here.
                        peinadoLoadError.value = true
                        loading.value = false
                    }
                }catch (e: HttpException){
                    peinadoLoadError.value = true
                    loading.value = false
                    Log.d("PEINADOS",e.toString())
                }catch (e: Throwable){
                    peinadoLoadError.value = true
                    loading.value = false
                    Log.d("PEINADOS",e.toString())
                }
            }
        }

    }


}
