package com.telsanex.android.utils.gtm;

import android.content.Context;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Callback executé lorsque le container est chargé.
 * Utilisé pour injecter le callback personnalisé lors de l'execution d'un call
 */
public class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {

    private Context context;

    public ContainerLoadedCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
        // Register the custom callbacks once the container is available.
        registerCallbacks(containerHolder.getContainer());
    }

    /**
     * Enregistrement des call back personnalisé dans les tags
     * @param container Le container
     */
    public void registerCallbacks(Container container) {
        // One instance serves both tag names, and CustomTagCallback branches on the name it
        // receives. A name registered here but not handled there is silently ignored.
        final CustomTagCallback tagCallback = new CustomTagCallback(context);
        container.registerFunctionCallTagCallback("feedback", tagCallback);
        container.registerFunctionCallTagCallback("showForm", tagCallback);

        final CustomMacroCallback macroCallback = new CustomMacroCallback();
        // Macros work the same way: CustomMacroCallback returns null for any name it does not
        // handle.
        container.registerFunctionCallMacroCallback("gamePlayed", macroCallback);
        container.registerFunctionCallMacroCallback("feedbackShowed", macroCallback);
    }
}
