package com.milero.sdk.view.dialog;

/**
 * Receives the user's choice: true on agreement or stored earlier agreement.
 */
public interface ProtocolDialogListener {
    void onAgree(boolean agree);
}
