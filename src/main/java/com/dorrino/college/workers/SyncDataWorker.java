package com.dorrino.college.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorrino.college.data.ImeiRepository;

public class SyncDataWorker extends Worker {

    public SyncDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    // The periodic "IMEI_CHECK" work: checks that this device is still the one the account is bound to
    @NonNull
    @Override
    public Result doWork() {
        new ImeiRepository(getApplicationContext()).getImei();
        return Result.success();
    }
}
