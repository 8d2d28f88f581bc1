/*
 * Delivers the items of one order through a single MediatorLiveData. loadOrderItems asks
 * OrderItemsRepository for a given orderId and relays that request's first result into the
 * mediator, which getOrderItemsLiveData exposes.
 */
package com.dorrino.college.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.dorrino.college.data.OrderItemsRepository;
import com.dorrino.college.model.OrderItem;

import java.util.ArrayList;

public class OrderItemsViewModel extends AndroidViewModel {

    private MediatorLiveData<ArrayList<OrderItem>> orderItemsLiveData;
    private OrderItemsRepository orderItemsRepository;

    public OrderItemsViewModel(@NonNull Application application) {
        super(application);

        orderItemsLiveData = new MediatorLiveData<>();
        orderItemsRepository = new OrderItemsRepository(application.getBaseContext());
    }

    public void loadOrderItems(long orderId) {
        // Each call requests items for the given orderId; calling again with another id replaces
        // the observed value once that new result arrives.
        final LiveData<ArrayList<OrderItem>> repoLiveData = orderItemsRepository.getOrderItems(orderId);
        orderItemsLiveData.addSource(repoLiveData, new Observer<ArrayList<OrderItem>>() {
            @Override
            public void onChanged(@Nullable ArrayList<OrderItem> items) {
                orderItemsLiveData.setValue(items);
                // The source is detached after its first value, so later changes from the
                // repository for this order are not forwarded.
                orderItemsLiveData.removeSource(repoLiveData);
            }
        });
    }

    public LiveData<ArrayList<OrderItem>> getOrderItemsLiveData() {
        return orderItemsLiveData;
    }
}
