/*
 * Fetches the hairstyle list through the Retrofit service in a coroutine tied to the ViewModel's
 * lifetime, and publishes the result through three LiveData fields that the UI observes.
 * obtenerPeinadosServidor sets loading to true before launching. Success, an error response and a
 * thrown exception each end with loading set back to false.
 */
package dordarel.com.peinados.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dordarel.com.peinados.api.PeinadosApiService
import dordarel.com.peinados.model.PeinadoLista

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

class MainActivityPeinadosViewModel : ViewModel() {

    val loading = MutableLiveData<Boolean>()
    val peinados = MutableLiveData<List<PeinadoLista>>()
    val peinadosLoadError = MutableLiveData<Boolean>()


    /**
     * Must be called on the main thread, because loading.value is set synchronously before the
     * coroutine starts.
     */
    fun obtenerPeinadosServidor() {
        loading.value = true
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                try{
                    val peinadosRetrofit =
                        PeinadosApiService.RetrofitFactory.obtenerRetrofitService()
                    val response = peinadosRetrofit.obtenerLista()
                    System.out.print(response)
                    if (response.isSuccessful) {
                        Log.d("PEINADOS","response sucessful: "+ response.body())
                        // A null body or null data sets the list to null instead of keeping the
                        // previous value.
                        peinados.value = response.body()?.data
                        loading.value = false
                    } else {
                        // On an error response, peinados keeps whatever list it held before.
                        Log.d("PEINADOS","response error: "+ response.errorBody())
                        // Nothing here resets it to false.
                        peinadosLoadError.value = true
                        loading.value = false
                    }
                }catch (e: HttpException){
                    Log.d("PEINADOS",e.toString())
                    peinadosLoadError.value = true
                    loading.value = false
                }catch (e: Throwable){
                    peinadosLoadError.value = true
                    loading.value = false
                    Log.d("PEINADOS",e.toString())
                }
            }
        }

    }


}
