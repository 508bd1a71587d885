/*
 * Shows a live camera preview in a SurfaceView, can switch the torch on and off, and can capture
 * one preview frame as a Bitmap. The camera is opened by onResume, resumeCamera or toggleCamera.
 * The private surfaceCreated() overload or the system surface callback then binds it: it sets the
 * display, reapplies the flash from flashOn, sizes the view and starts the preview. shot() only
 * raises a flag, and the next onPreviewFrame turns that frame into a rotated, scaled Bitmap for
 * the CameraViewCallback. onPause and the switching methods release the camera and set mCam back
 * to null.
 */
package com.valroro.lasercat.hundred.lights;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Null whenever no camera is open; every method that uses it checks for null first.
     */
    private Camera mCam;
    private SurfaceHolder mCamSH;
    /**
     * Either 0 or 1. It picks the camera to open, and it also decides in onPreviewFrame whether
     * the captured frame is mirrored.
     */
    private int currentCameraId = 0;
    private Context context;
    private int layoutWidth, layoutHeight;

    private static final String TAG = "CameraView";

    /**
     * Reused for every capture; onPreviewFrame sets RGB_565 on it before each decode.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();
    public interface CameraViewCallback{
        void OnShot(Bitmap b);
    }

    /**
     * screenshot is a one-shot request cleared by the next preview frame. flashOn keeps the
     * requested torch state even while no camera is open.
     */
    private boolean screenshot = false, flashOn = false;

    /**
     * Holds the most recent captured frame, replaced on each shot.
     */
    public Bitmap cam_bmp = null;
    private CameraViewCallback callback = null;

    public CameraView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Registering this object as holder callback means the system's surfaceCreated binds the
     * camera if one is already open when the surface appears.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        mCamSH = getHolder();
        mCamSH.addCallback(this);
        mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setKeepScreenOn(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The surface can be created before any camera is opened; in that case nothing is
            // bound or started.
            if (mCam != null) {
                mCam.setPreviewDisplay(mCamSH);
                mCam.setPreviewCallback(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mCam != null) {
            Camera.Size camSize = mCam.getParameters().getPreviewSize();
            // Preview aspect ratio, e.g. 1280x720 gives 1.777.
            float aspect = (float) camSize.width / camSize.height;
            // The flash mode is reapplied from flashOn each time a camera is bound, so the
            // torch state carries over to the fresh Camera that toggleCamera and resumeCamera
            // open.
            if (checkFlash()) {
                Camera.Parameters params = mCam.getParameters();
                if (flashOn) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCam.setParameters(params);
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCam.setParameters(params);
                }
            }

            int w = getWidth();
            int h = getHeight();

            // In portrait the preview is rotated 90 degrees and the view keeps its own size. In
            // landscape the height is derived from the width, e.g. w=1080 and aspect 1.777 give
            // 607.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                mCam.setDisplayOrientation(90);
                layoutHeight = h;
                layoutWidth = w;
            } else {
                mCam.setDisplayOrientation(0);
                layoutWidth = w;
                layoutHeight = (int) (w / aspect);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            layoutParams.topMargin = 0;

            // The size is applied both to the surface buffer and to the view's layout.
            getHolder().setFixedSize(layoutWidth, layoutHeight);
            setLayoutParams(layoutParams);
            Log.d(TAG, "set size " + layoutWidth + "x" + layoutHeight);
            // The preview starts last, after display, callback, flash and orientation are set, so
            // frames reach onPreviewFrame with the final settings.
            mCam.startPreview();

        }
    }

    /**
     * Checks the device-wide flash feature, not a particular camera.
     */
    public boolean checkFlash() {
        return context.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Stores the state before touching the camera, so a request made while no camera is open takes
     * effect at the next bind in surfaceCreated.
     */
    public void enableFlash(boolean show) {
        flashOn = show;
        if (mCam != null && checkFlash()) {
            Camera.Parameters params = mCam.getParameters();
            if (flashOn) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCam.setParameters(params);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCam.setParameters(params);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Used by open, toggleCamera and resumeCamera to bind a newly opened camera without waiting
     * for a system surface event.
     */
    private void surfaceCreated() {
        surfaceCreated(mCamSH);
    }

    public void setCallback(CameraViewCallback callback) {
        this.callback = callback;
    }

    /**
     * The capture happens asynchronously on the next preview frame, which then calls the callback.
     */
    public void shot() {
        screenshot = true;
    }

    /**
     * Clears the preview callback and stops the preview before releasing, so no frame is delivered
     * for a released camera. If the other camera fails to open, mCam stays null and the bind below
     * does nothing.
     */
    public void toggleCamera() {
        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
        if (currentCameraId == 0) {
            currentCameraId = 1;
        } else {
            currentCameraId = 0;
        }

        try {
            mCam = Camera.open(currentCameraId);
        } catch (Exception e) {

        }

        surfaceCreated();
    }

    /**
     * Releases the current camera and reopens the same id, then binds it to the surface again.
     */
    public void resumeCamera() {
        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
        if (currentCameraId == 0) {
            currentCameraId = 0;
        } else {
            currentCameraId = 1;
        }

        try {
            mCam = Camera.open(currentCameraId);
        } catch (Exception e) {
            Log.e(TAG, "Camera " + currentCameraId + " could not be opened", e);
        }

        surfaceCreated();
    }

    /**
     * Called for every preview frame while this is the preview callback, but does work only when
     * shot() has set the flag. The NV21 frame is compressed to JPEG at quality 100 and then
     * decoded to a Bitmap.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (screenshot) {
            screenshot = false;
            Camera.Parameters parameters = camera.getParameters();
            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            Rect rect = new Rect(0, 0, width, height);
            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            yuvimage.compressToJpeg(rect, 100, outstr);
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Camera 0 frames are rotated 90 degrees. Camera 1 frames are also mirrored
            // horizontally before the rotation.
            if (currentCameraId == 0) {
                cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), 90, false);
            } else {
                cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), 90, true);
            }
            // Stretches to the view's size once the view is laid out; the aspect ratio is not
            // preserved.
            if (getWidth() > 0 && getHeight() > 0)
                cam_bmp = Bitmap.createScaledBitmap(cam_bmp, getWidth(), getHeight(), false);
            if (callback != null && cam_bmp != null)
                callback.OnShot(cam_bmp);
        }
    }

    /**
     * preScale puts the mirror before the rotation in the matrix. A 90-degree turn swaps the
     * dimensions, e.g. 640x480 becomes 480x640.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip) {
        Matrix matrix = new Matrix();
        if (flip)
            matrix.preScale(-1.0f, 1.0f);
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    public void onPause() {
        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
    }

    /**
     * Opens the camera but does not bind it; binding needs surfaceCreated, open or resumeCamera.
     */
    public void onResume() {
        try {
            mCam = Camera.open(currentCameraId);
        } catch (Exception e) {
            Log.e(TAG, "Camera " + currentCameraId + " could not be opened", e);
        }
    }

    public void open() {
        surfaceCreated();
    }


    /**
     * Only switches when more than one camera exists, and only takes effect at the next open.
     */
    public void setFrontCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            currentCameraId = 1;
        }
    }

}
