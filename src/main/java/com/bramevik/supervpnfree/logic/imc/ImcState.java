package com.bramevik.supervpnfree.logic.imc;

/**
 * State of the connection's integrity check; UNKNOWN until one is made.
 */
public enum ImcState {
    UNKNOWN
}
