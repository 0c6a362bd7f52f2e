package com.e1c.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Fingerprint authentication for the engine: a FingerprintDialog is shown while the fingerprint
 * manager listens, and the outcome goes to the engine's request nativePtr.
 */
public final class Biometrics {
  public final long nativePtr;

  public Biometrics(long nativePtr) {
    this.nativePtr = nativePtr;
  }

  /**
   * Called by the engine on the UI thread.
   */
  public static void authenticate(long nativePtr) {
    FingerprintDialog dialog = new FingerprintDialog(App.sActivity, new Biometrics(nativePtr));
    dialog.show();
    FingerprintManager fm =
        (FingerprintManager) App.sActivity.getSystemService(Context.FINGERPRINT_SERVICE);
    fm.authenticate(null, dialog.signal, 0, new FingerprintAuthCallback(dialog), null);
  }

  /**
   * Result 0 success, 1 cancelled, 2 error (final) and 3 a hint (the dialog stays), the last two
   * with their text.
   */
  public void onResult(int result, String text) {
    NativeOnFingerprintResult(nativePtr, result, text);
  }

  private static native void NativeOnFingerprintResult(long nativePtr, int result, String text);

  /**
   * The dialog shown while a finger is awaited. Its handler takes FingerprintAuthCallback's
   * messages: 1 shows a hint, 2 closes on an error, 3 closes on success. Cancelling it cancels the
   * authentication, which the manager reports as a cancel error.
   */
  public static final class FingerprintDialog extends AlertDialog
      implements Handler.Callback, DialogInterface.OnCancelListener {
    public final Biometrics callback;
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public final CancellationSignal signal = new CancellationSignal();

    public FingerprintDialog(Context context, Biometrics callback) {
      super(context);
      this.callback = callback;
      setTitle(Utils.NativeLoadString("IDS_FINGERPRINT_TITLE"));
      setMessage(Utils.NativeLoadString("IDS_FINGERPRINT_TOUCH_SENSOR"));
      setOnCancelListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
      String text = msg.obj == null ? null : msg.obj.toString();
      switch (msg.what) {
        case 1:
          setMessage(text);
          callback.onResult(3, text);
          break;
        case 2:
          dismiss();
          callback.onResult(2, text);
          break;
        default:
          dismiss();
          callback.onResult(0, null);
      }
      return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      signal.cancel();
    }
  }
}
