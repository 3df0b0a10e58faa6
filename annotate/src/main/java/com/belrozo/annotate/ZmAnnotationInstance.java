package com.belrozo.annotate;

/**
 * Holds the contract that the annotation modules share.
 */
public class ZmAnnotationInstance {
    /**
     * A module that holds native resources and drops them on release.
     */
    public interface IAnnoModule {
        void release();
    }
}
