package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;

import com.prisaza.dm.android.deepmap.DeepMap;

/**
 * The type Task result.
 */
class TaskResult {
    /**
     * The Deep map.
     */
    DeepMap deepMap;
    /**
     * The Context.
     */
    Context context;
}
