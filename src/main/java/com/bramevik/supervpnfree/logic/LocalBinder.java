package com.bramevik.supervpnfree.logic;

import android.os.Binder;

/**
 * Binder handed to clients bound to VpnStateService in the same process.
 */
public class LocalBinder extends Binder {
    private final VpnStateService service;

    public LocalBinder(VpnStateService service) {
        this.service = service;
    }

    public VpnStateService getService() {
        return service;
    }
}
