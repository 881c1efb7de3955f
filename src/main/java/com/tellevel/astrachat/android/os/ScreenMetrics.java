/*
 * Reports the display's pixel size and density from the Context's resources, read afresh on each
 * call so values follow configuration changes.
 */
package com.tellevel.astrachat.android.os;

import android.content.Context;

public class ScreenMetrics implements codec.barcode.ImageInfo {
    Context context;

    public ScreenMetrics(Context context) {
        this.context = context;
    }

    @Override
    public int getWidth() {
        return this.context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getHeight() {
        return this.context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public float getScale() {
        return this.context.getResources().getDisplayMetrics().density;
    }
}
