/*
 * Robolectric test of fingerprint authentication: each Biometrics.authenticate call shows a
 * FingerprintDialog, and help, success, lockout and cancel must each log exactly one
 * NativeOnFingerprintResult line for their request, with all three dialogs closed by the end.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
  /**
   * Idles the main looper before authenticating, then returns the newest dialog, which must be
   * showing.
   */
  static Biometrics.FingerprintDialog shown(long request) {
    shadowOf(Looper.getMainLooper()).idle();
    Biometrics.authenticate(request);
    Biometrics.FingerprintDialog dialog = (Biometrics.FingerprintDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    return dialog;
  }

  @Test
  public void eachOutcomeReachesTheEngineOnce() throws Exception {
    App app = Robolectric.buildActivity(App.class).setup().get();
    EngineLog.clear();
    Biometrics.FingerprintDialog first = shown(1);
    new FingerprintAuthCallback(first).onAuthenticationHelp(1, "slower");
    ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class)))
        .authenticationSucceeds();
    Biometrics.FingerprintDialog second = shown(2);
    new FingerprintAuthCallback(second).onAuthenticationError(
        FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
    Biometrics.FingerprintDialog third = shown(3);
    // Cancelling the dialog must cancel its signal; the CANCELED error that follows still yields
    // one line for request 3.
    third.cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(third.signal.isCanceled());
    new FingerprintAuthCallback(third).onAuthenticationError(
        FingerprintManager.FINGERPRINT_ERROR_CANCELED, "canceled");
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(first.isShowing() || second.isShowing() || third.isShowing());
    // Each expected line starts with the request number and ends with the message text or null;
    // the total of 4 shows that no outcome was reported twice.
    for (String result : new String[] {"1 3 slower", "1 0 null", "2 2 locked", "3 1 null"})
      assertEquals(result, 1, EngineLog.count("NativeOnFingerprintResult " + result));
    assertEquals(4, EngineLog.count("NativeOnFingerprintResult"));
  }
}
