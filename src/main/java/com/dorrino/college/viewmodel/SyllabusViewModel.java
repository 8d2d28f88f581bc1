/*
 * Funnels four SyllabusRepository loads into one Integer LiveData. loadSyllabus, loadCourses,
 * loadCourseUnits and loadUnitLessons each attach the repository's LiveData as a one-shot source
 * and forward its first value as a status. Because all four write to the same mediator, an
 * observer receives only the number and cannot tell which load produced it. Overlapping loads are
 * forwarded in the order their sources emit.
 */
package com.dorrino.college.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.dorrino.college.data.SyllabusRepository;

public class SyllabusViewModel extends AndroidViewModel {

    /**
     * Carries only an Integer status, not the fetched data itself.
     */
    private MediatorLiveData<Integer> syllabusLiveData;
    private SyllabusRepository syllabusRepository;

    public SyllabusViewModel(@NonNull Application application) {
        super(application);

        syllabusLiveData = new MediatorLiveData<>();
        syllabusRepository = new SyllabusRepository(application.getBaseContext());
    }

    public void loadSyllabus() {
        final LiveData<Integer> repoLiveData = syllabusRepository.getCourses();
        syllabusLiveData.addSource(repoLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer status) {
                syllabusLiveData.setValue(status);
                syllabusLiveData.removeSource(repoLiveData);
            }
        });
    }

    public void loadCourses() {
        // Uses getCoursesOnly rather than getCourses, the call loadSyllabus uses; both report
        // through the same status stream.
        final LiveData<Integer> repoLiveData = syllabusRepository.getCoursesOnly();

        syllabusLiveData.addSource(repoLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer status) {
                syllabusLiveData.setValue(status);
                syllabusLiveData.removeSource(repoLiveData);
            }
        });
    }

    public void loadCourseUnits(int sectionId) {
        // The sectionId goes straight to the repository; no check is done here.
        final LiveData<Integer> repoLiveData = syllabusRepository.getCourseUnits(sectionId);

        syllabusLiveData.addSource(repoLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer status) {
                syllabusLiveData.setValue(status);
                // Removing the source after one value keeps stale unit loads from emitting again
                // into the shared status.
                syllabusLiveData.removeSource(repoLiveData);
            }
        });
    }

    public void loadUnitLessons(int unitId) {
        // Loads lessons for unitId; its status goes to the same observers as the other loads, so
        // an observer waiting for a specific load must track which one it started.
        final LiveData<Integer> repoLiveData = syllabusRepository.getUnitLessons(unitId);

        syllabusLiveData.addSource(repoLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer status) {
                syllabusLiveData.setValue(status);
                syllabusLiveData.removeSource(repoLiveData);
            }
        });
    }

    public LiveData<Integer> getSyllabusLiveData() {
        return syllabusLiveData;
    }
}
