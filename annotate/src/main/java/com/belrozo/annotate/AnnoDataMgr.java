package com.belrozo.annotate;

/**
 * Keeps the annotation settings that the UI reads back, such as the shape transparency last set.
 */
public class AnnoDataMgr {
    private volatile int mShapeTransparency;

    public void setShapeTransparency(int transparency) {
        mShapeTransparency = transparency;
    }

    public int getShapeTransparency() {
        return mShapeTransparency;
    }
}
