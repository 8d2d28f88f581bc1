/*
 * Bridges exam data from ExamsRepository into one long-lived LiveData. Each loadExams call
 * attaches the repository's LiveData as a temporary source of the mediator that getExamsLiveData
 * returns.
 */
package com.dorrino.college.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.dorrino.college.data.ExamsRepository;
import com.dorrino.college.model.Exam;

import java.util.ArrayList;

public class ExamsViewModel extends AndroidViewModel {

    private MediatorLiveData<ArrayList<Exam>> examsLiveData;
    private ExamsRepository examsRepository;

    public ExamsViewModel(@NonNull Application application) {
        super(application);

        examsLiveData = new MediatorLiveData<>();
        examsRepository = new ExamsRepository(application.getBaseContext());
    }

    public void loadExams() {
        final LiveData<ArrayList<Exam>> repoLiveData = examsRepository.getExams();
        examsLiveData.addSource(repoLiveData, new Observer<ArrayList<Exam>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Exam> examsList) {
                // A null list from the repository is passed through unchanged, so observers must
                // handle null.
                examsLiveData.setValue(examsList);
                // Only the first emission is forwarded; the source is detached right after, ending
                // this load.
                examsLiveData.removeSource(repoLiveData);
            }
        });
    }

    public LiveData<ArrayList<Exam>> getExamsLiveData() {
        return examsLiveData;
    }
}
