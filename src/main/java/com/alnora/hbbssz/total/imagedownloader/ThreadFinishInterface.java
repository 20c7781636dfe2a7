package com.alnora.hbbssz.total.imagedownloader;

/**
 * Implementers get only the signal that the worker has ended, with no result or error.
 */
public interface ThreadFinishInterface {
    /**
     * called when this thread finishes
     */
    void onThisThreadFinish();
}
