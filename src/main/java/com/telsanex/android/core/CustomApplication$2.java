package com.telsanex.android.core;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.telsanex.android.utils.ContainerHolderSingleton;
import com.telsanex.android.utils.gtm.ContainerLoadedCallback;

class CustomApplication$2 implements ResultCallback<ContainerHolder> {
    final CustomApplication application;

    CustomApplication$2(CustomApplication application) {
        this.application = application;
    }

    @Override
    public void onResult(ContainerHolder containerHolder) {
        this.handleContainerHolder(containerHolder);
    }

    /**
     * The holder is cached even when the load fails, so readers still get the returned container,
     * which may be the default one.
     */
    public void handleContainerHolder(ContainerHolder containerHolder) {
        // cache containerHolder in singleton for getting container without check if already
        // loaded
        ContainerHolderSingleton.setContainerHolder(containerHolder);

        Container container = containerHolder.getContainer();
        // On failure no callbacks are registered and no update listener is set.
        if (!containerHolder.getStatus().isSuccess()) {
            Log.e("TAG", "failure loading container");
        } else {
            ContainerHolderSingleton.setContainerHolder(containerHolder);
            ContainerLoadedCallback containerLoadedCallback = new ContainerLoadedCallback(this.application.getApplicationContext());
            containerLoadedCallback.registerCallbacks(container);
            // The same callback object also handles later container updates.
            containerHolder.setContainerAvailableListener(containerLoadedCallback);
        }
    }
}
