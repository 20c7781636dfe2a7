package com.alnora.hbbssz.total.network;

/**
 * Single-method callback. The method shares the interface's name, so it reads like a constructor
 * but is an ordinary method.
 */
public interface ServerConnectionReturn2 {
    /**
     * called with the loaded object, null when nothing was loaded
     */
    void ServerConnectionReturn2(Object object);
}
