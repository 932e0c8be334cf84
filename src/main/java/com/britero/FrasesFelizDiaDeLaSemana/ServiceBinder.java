/*
 * Wraps a service object in the Binder that the service returns from onBind, so a client in the
 * same process can cast what it receives and call getService for the typed instance.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.os.Binder;

/**
 * A binder for local clients. It hands back the bound service itself.
 */
public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder( T service ) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
