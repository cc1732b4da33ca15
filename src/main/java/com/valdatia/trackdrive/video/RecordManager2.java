/*
 * Records the device camera to an MP4 file through the camera2 API while showing a live preview in
 * the supplied surface view. The constructor registers the surface callbacks and starts a
 * background handler thread. A surface size change then opens the first listed camera, and its
 * open callback starts a preview-only capture session. startRecording replaces that session with
 * one that also feeds a MediaRecorder. stopRecording closes the session, recorder, camera and
 * thread in that order, and it needs the recorder created by startRecording, since it calls stop
 * on it without a null check.
 */
package com.valdatia.trackdrive.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import app.overlay.TrackFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// VideoRecorder using Media Recorder

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordManager2 implements SurfaceHolder.Callback {

    /**
     * Wall-clock milliseconds taken just after MediaRecorder.start on the UI thread; stays 0 until
     * a recording session has been configured.
     */
    long starttime;

    Activity callback;

    private File outFile;
    private String filename;

    MediaRecorder mMediaRecorder = null;

    Size videoSize;
    Size prevsize;

    SurfaceView mySurfaceView;

    HandlerThread mBackgroundThread;
    /**
     * Handler on mBackgroundThread; the camera open callbacks, session callbacks and repeating
     * requests all run on it, and stopBackgroundThread sets it back to null.
     */
    private Handler mBackgroundHandler;

    CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    private CaptureRequest.Builder mPreviewBuilder;


    /**
     * Output name is the track id, so track 42 becomes "42.mp4". It goes to the tracks' storage
     * folder (TrackFiles.storageDir), where saving the track picks it up.
     */
    public RecordManager2(Activity pCallback, VideoView pMySurfaceView, long pTrackId) {
        callback = pCallback;
        filename = Long.toString(pTrackId);
        mySurfaceView = pMySurfaceView;
        mySurfaceView.setVisibility(View.VISIBLE);
        mySurfaceView.getHolder().addCallback(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) mySurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The thread must exist before surfaceChanged fires, because openCamera hands
        // mBackgroundHandler to the camera service.
        startBackgroundThread();

        outFile = new File(TrackFiles.storageDir(), filename + ".mp4");
        // A file left from an earlier recording of the same track id is removed, so the recorder
        // writes a fresh file.
        if (outFile.exists()) outFile.delete();
    }

    // Surface Callbacks

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
       // Every size change, including the first one after creation, opens the camera with the new
       // surface dimensions.
       openCamera(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    //Camera Method

    private void openCamera(int width, int height){
        Log.i("test", "openCamera "+ width + " "+ height);
        CameraManager manager = (CameraManager) callback.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Takes the first id the system lists, without checking which way that camera faces.
            String cameraId = manager.getCameraIdList()[0];

            CameraCharacteristics characteristics
                    = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if(map == null){
                throw new RuntimeException("Cannot get available preview/video sizes");
            }
            Size[] choices = map.getOutputSizes(MediaRecorder.class);
            for(Size choice : choices){
                // If several sizes are 1280x720, the last one is kept; if none matches, videoSize
                // stays null, the log line below throws NullPointerException, the catch swallows
                // it and the camera is never opened.
                if(choice.getWidth() == 1280 && choice.getHeight() == 720)
                    videoSize = choice;
            }
            Size[] choicesPrev = map.getOutputSizes(SurfaceTexture.class);

            // For a 1920x1080 surface, a 1280x720 choice (ratio difference 0) beats 800x600
            // (difference 0.44), and 2560x1440 is rejected for being larger than the surface.
            prevsize = findPrevSize(choicesPrev,width,height);

            Log.v("test","VidSize "+ videoSize.getWidth()+" "+videoSize.getHeight()+ " pSize " + prevsize.getWidth()+" "+prevsize.getHeight());

            // Returns at once; the opened device arrives through mStateCallback on the background
            // thread.
            manager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
        }catch (CameraAccessException | NullPointerException e) {
            //do nothing
        }
    }

    // searches for a suitable preview size
    private Size findPrevSize(Size[] choices, int width, int height){
        Size best = null;
        float dratio = Float.MAX_VALUE;
        // Ties keep the earlier choice because the comparison is strict; if no choice fits inside
        // width x height, null is returned.
        float ratio = (float)width / height;
        for(Size choice : choices){
            float r = (float)(choice.getWidth()) / choice.getHeight();
            if (Math.abs(r-ratio) < dratio && choice.getWidth() <= width && choice.getHeight() <= height){
                dratio = Math.abs(r-ratio);
                best = choice;
            }
        }
        return best;
    }

    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            // Opening the camera goes straight into preview, so the preview runs before any
            // recording starts.
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            mCameraDevice = null;
            Log.e("test", "onError " + error);
        }
    };

    private void startPreview() {

        if (mCameraDevice == null || mySurfaceView == null) return;

        try {
            Log.v("test", "start Preview");
            // A camera device runs one capture session at a time, so any previous session is
            // closed before a new one is requested.
            closePreviewSession();
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(mySurfaceView.getHolder().getSurface());

            // Session creation is asynchronous; the request only starts repeating once
            // onConfigured stores the session.
            mCameraDevice.createCaptureSession(Collections.singletonList(mySurfaceView.getHolder().getSurface()), new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    mPreviewSession = cameraCaptureSession;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Log.e("test", "onConfigureFailed " + cameraCaptureSession);
                }
            }, mBackgroundHandler);

        } catch (CameraAccessException e) {
            Log.e("test", "CameraAccessException", e);
        }
    }


    private void closePreviewSession(){
        if(mPreviewSession != null){
            mPreviewSession.close();
            mPreviewSession = null;
        }
    }

    private void updatePreview(){
        // Also relies on mPreviewSession and mPreviewBuilder having been set, which holds because
        // it is only called from the onConfigured callbacks.
        if(mCameraDevice == null) return;

        try{
            // Leaves exposure, focus and white balance to the camera's automatic routines.
            mPreviewBuilder.set(CaptureRequest.CONTROL_MODE,CameraMetadata.CONTROL_MODE_AUTO);
            // Repeats the request until the session is closed by closePreviewSession.
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
        }catch (CameraAccessException e){
            Log.e("test", "CameraAccessException", e);
        }
    }

    private void startBackgroundThread(){
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread(){
        // quitSafely lets messages already queued finish, and join blocks until the thread has
        // exited.
        mBackgroundThread.quitSafely();
        try{
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    // Recording

    private void setUpMediaRecorder() throws IllegalStateException, IOException{

        // The setter order follows MediaRecorder's state machine: sources first, then output
        // format, then file, rates, size and encoders, and prepare last.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(outFile.getAbsolutePath());
        // 8,000,000 bit/s at 30 frames per second.
        mMediaRecorder.setVideoEncodingBitRate(8000000);
        mMediaRecorder.setVideoFrameRate(30);
        // videoSize must already have been chosen by openCamera, or this dereference throws.
        mMediaRecorder.setVideoSize(videoSize.getWidth(),videoSize.getHeight());
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mMediaRecorder.prepare();
    }

    private void startRecordingVideo() {
        try {
            // Closing the preview first frees the camera for the recording session below.
            closePreviewSession();

            // The recorder is prepared before the camera check, so an early return leaves a
            // prepared recorder in mMediaRecorder.
            setUpMediaRecorder();

            if (mCameraDevice == null) {
                Log.e("test", "startRecordingVideo: camera not open");
                return;
            }

            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();

            Surface previewSurface = mySurfaceView.getHolder().getSurface();
            surfaces.add(previewSurface);
            mPreviewBuilder.addTarget(previewSurface);

            // The recorder's input surface only exists after prepare, which setUpMediaRecorder has
            // already called.
            Surface recorderSurface = mMediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            mPreviewBuilder.addTarget(recorderSurface);

            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    mPreviewSession = cameraCaptureSession;
                    updatePreview();
                    // The recorder is started only once the camera is sending frames to its
                    // surface, and starttime is taken right after start returns.
                    callback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMediaRecorder.start();
                            starttime = System.currentTimeMillis();
                        }
                    });
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Log.e("test", "onConfigureFailed");
                }
            }, mBackgroundHandler);

        } catch (CameraAccessException | IOException e) {
            Log.e("test", "startRecordingVideo", e);
        }
    }

    public void startRecording() {
       startRecordingVideo();
    }

    public void stopRecording() throws Exception {
        // Closing the session first stops frames going to the recorder's surface before stop is
        // called.
        closePreviewSession();
        try {
            mMediaRecorder.stop();
        } finally {
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            stopBackgroundThread();
        }
    }

    public void StopAndDeleteRecording() throws Exception {
        try {
            stopRecording();
        } finally {
            // The file is deleted only after the recorder has stopped and released it, even when
            // stop() throws.
            if (outFile.exists()) {outFile.delete();}
        }
    }

    public boolean isRecording() {
        // Returns true whatever state the recorder is in.
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Get Methods

    public String getVideoFileName() {
        // The track id without extension; the file on disk is this name plus ".mp4".
        return filename;
    }

    public long getVideoStartTime() {
        return starttime;
    }

}
