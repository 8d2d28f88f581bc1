/*
 * Holds the county list for the UI in one MediatorLiveData that observers keep for the view
 * model's lifetime. loadCounties pulls a LiveData from CountiesRepository and bridges it into that
 * mediator.
 */
package com.dorrino.college.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.dorrino.college.data.CountiesRepository;
import com.dorrino.college.model.County;

import java.util.ArrayList;

public class CountiesViewModel extends AndroidViewModel {

    private MediatorLiveData<ArrayList<County>> countiesLiveData;
    private CountiesRepository countiesRepository;

    public CountiesViewModel(@NonNull Application application) {
        super(application);

        countiesLiveData = new MediatorLiveData<>();
        countiesRepository = new CountiesRepository(application.getBaseContext());
    }

    public void loadCounties() {
        final LiveData<ArrayList<County>> repoLiveData = countiesRepository.getCounties();
        // The source is observed only while the mediator has an active observer, so a load with
        // none attached forwards nothing until one attaches.
        countiesLiveData.addSource(repoLiveData, new Observer<ArrayList<County>>() {
            @Override
            public void onChanged(@Nullable ArrayList<County> countiesList) {
                countiesLiveData.setValue(countiesList);
                // Removing the source after its first value means each loadCounties call delivers
                // a single list; repeated calls each add a fresh one-shot source.
                countiesLiveData.removeSource(repoLiveData);
            }
        });
    }

    public LiveData<ArrayList<County>> getCountiesLiveData() {
        return countiesLiveData;
    }
}
