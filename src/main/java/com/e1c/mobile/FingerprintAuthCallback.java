/*
 * Relays fingerprint authentication events from the platform to a Biometrics.FingerprintDialog.
 * Cancellation is handled right here by dismissing the dialog and reporting result 1 with null to
 * its callback. Every other event is posted to the dialog's handler as a message: what 1 for help
 * text or the not-recognized text, 2 for other errors with the error id in arg1, and 3 for
 * success.
 */
package com.e1c.mobile;

import android.hardware.fingerprint.FingerprintManager;

public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
  public final Biometrics.FingerprintDialog dialog;

  public FingerprintAuthCallback(Biometrics.FingerprintDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onAuthenticationError(int errMsgId, CharSequence errString) {
    super.onAuthenticationError(errMsgId, errString);
    // Both system and user cancellation skip the handler and close the dialog directly on the
    // calling thread.
    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED
          || errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
      dialog.dismiss();
      dialog.callback.onResult(1, null);
    } else {
      dialog.handler.obtainMessage(2, errMsgId, 0, errString).sendToTarget();
    }
  }

  @Override
  public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    super.onAuthenticationHelp(helpMsgId, helpString);
    dialog.handler.obtainMessage(1, helpString).sendToTarget();
  }

  @Override
  public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    super.onAuthenticationSucceeded(result);
    dialog.handler.obtainMessage(3, 0, 0).sendToTarget();
  }

  @Override
  public final void onAuthenticationFailed() {
    super.onAuthenticationFailed();
    dialog.handler.obtainMessage(1,
        Utils.NativeLoadString("IDS_FINGERPRINT_NOT_RECOGNIZED")).sendToTarget();
  }
}
