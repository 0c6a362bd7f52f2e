/*
 * Hosts video recording: onCreate stacks a chronometer at the top and a button at the bottom over
 * the capture preview, while recorder, file and recording are filled in by other classes once the
 * surface is ready; a click while recording ends the screen with the file, and onDestroy frees the
 * recorder.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.File;

/**
 * The video capture screen, started for a result through AppTask(2). Recording starts once the
 * preview surface is ready (CaptureHolder, DeferredTask(3)); a click on recordButton stops it and
 * returns the file as the result's data.
 */
public final class CaptureActivity extends Activity implements View.OnClickListener {
    public boolean recording;
    public MediaRecorder recorder;
    public File file;
    public ImageButton recordButton;
    public Chronometer chronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new CapturePreview(this));
        chronometer = new Chronometer(this);
        addContentView(chronometer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        recordButton = new ImageButton(this);
        recordButton.setImageResource(android.R.drawable.ic_media_pause);
        addContentView(recordButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void onClick(View v) {
        // Clicks before recording starts do nothing, and clearing the flag first makes a second
        // click do nothing.
        if (recording) {
            recording = false;
            chronometer.stop();
            // The recorder stops before the file is returned, so the result names completed
            // output.
            recorder.stop();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // recorder stays null if the surface was never created, so only a made recorder is
        // released.
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }
}
