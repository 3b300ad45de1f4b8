/*
 * Receives the opened reader in onSuccess; failures arrive through the inherited onError.
 */
package com.draronex;

import cd.listener.IErrorListener;

public interface IFpDevListener extends IErrorListener {
    void onSuccess(FpInterface fpDev);
}
