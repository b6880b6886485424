package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.os.Binder;

/**
 * Binder handing a bound client the service it was made with.
 */

public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
