/*
 * Keeps one process-wide ContainerHolder in a static field, which each call to setContainerHolder
 * overwrites.
 */
package com.telsanex.android.utils;

import com.google.android.gms.tagmanager.ContainerHolder;

public class ContainerHolderSingleton {
    private static ContainerHolder containerHolder;
    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
