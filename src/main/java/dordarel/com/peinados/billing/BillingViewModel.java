/*
 * Hands a screen the premium state of the shared BillingRepository. The constructor fetches that
 * repository and starts its billing connection. onCleared ends the connection; it is called when
 * the screen is gone for good, not on rotation.
 */
package dordarel.com.peinados.billing;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * Connects the screen to the single BillingRepository for as long as the screen lives.
 */
public class BillingViewModel extends AndroidViewModel {

    private final BillingRepository repositorio;

    public BillingViewModel(@NonNull Application application) {
        super(application);
        repositorio = BillingRepository.Companion.getInstance(application);
        repositorio.empezarConexion();
    }

    /**
     * The repository's own LiveData, so every screen sees the same premium state.
     */
    public MutableLiveData<Boolean> getPremiumLiveData() {
        return repositorio.getPremiumLiveData();
    }

    @Override
    protected void onCleared() {
        repositorio.terminarConexion();
    }
}
