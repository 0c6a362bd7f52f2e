package com.e1c.mobile;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Prepares the recorder of the capture screen when its preview surface is ready, with the output in
 * the exchange directory, and posts DeferredTask(3), which starts it. A recorder that cannot be
 * prepared closes the screen without a result.
 */
public final class CaptureHolder implements SurfaceHolder.Callback {
    public final CapturePreview owner;

    public CaptureHolder(CapturePreview owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CaptureActivity activity = owner.activity;
        activity.file = new File(Utils.getExchangeDirectory(), System.currentTimeMillis() + ".mp4");
        MediaRecorder recorder = new MediaRecorder();
        activity.recorder = recorder;
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setOutputFile(activity.file.getPath());
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            activity.finish();
            return;
        }
        activity.runOnUiThread(new DeferredTask(3, this));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
