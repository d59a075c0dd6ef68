package com.bramevik.supervpnfree.logic.imc;

/**
 * An action the user is asked to take to fix a connection problem.
 */
public class RemediationInstruction {
}
