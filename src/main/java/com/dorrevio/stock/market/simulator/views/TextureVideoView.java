/*
 * Wraps one MediaPlayer that every constructor creates through setup, with this view as its own
 * surface listener. The expected order is setDataSource, then optionally setLooping and
 * setScaleType, then play. Playback starts from the prepared callback, and the surface arrives
 * independently. So scaleVideo runs from the video-size callback and from the surface callbacks,
 * and does nothing until both sizes are known. Detaching releases the player.
 */
package com.dorrevio.stock.market.simulator.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video with MediaPlayer on this view's surface. play() prepares the player and starts it;
 * the picture appears once the surface is available, scaled as setScaleType asks.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * The only value; while mScaleType is null no transform is set, so the video fills the view
     * unscaled by this class.
     */
    public enum ScaleType {
        /**
         * Scaled to fill the view, the overflow cropped evenly on both sides.
         */
        CENTER_CROP
    }

    /**
     * One player per view, owned here and released in onDetachedFromWindow.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Null until setScaleType is called.
     */
    private ScaleType mScaleType;

    public TextureVideoView(Context context) {
        super(context);

        setup();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts as soon as preparation ends, whether or not the surface exists yet.
                mp.start();
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Fires once the player knows the video's size, which may come before or after the
                // surface.
                scaleVideo(width, height);
            }
        });
        setSurfaceTextureListener(this);
    }

    public void setDataSource(Context context, Uri uri) {
        try {
            mMediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            // The error is logged and not rethrown, leaving the player without a source.
            Log.e("TextureVideoView", "Cannot open " + uri, e);
        }
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void play() {
        // Returns at once; preparation needs a data source already set.
        mMediaPlayer.prepareAsync();
    }

    private void scaleVideo(int videoWidth, int videoHeight) {
        // Zero sizes mean the video or view is not measured yet; the check also keeps the
        // divisions below off zero.
        if (mScaleType != ScaleType.CENTER_CROP || videoWidth == 0 || videoHeight == 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The larger of the two ratios fills the view; the view stretches the video to its own
        // size, so the matrix undoes that and applies the common scale about the centre.
        float scale = Math.max((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        Matrix matrix = new Matrix();
        // Example: view 1080x1920, video 1920x1080 gives ratios 0.5625 and 1.778, so scale is
        // 1.778. Then sx = 1920·1.778/1080 ≈ 3.16 and sy = 1.0, and the width overflow is cropped
        // evenly about the centre.
        matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(),
                getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mMediaPlayer.setSurface(new Surface(surfaceTexture));
        // Before preparation the video size reads 0, so this returns early and the size callback
        // applies the scale later.
        scaleVideo(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // A resized view changes both ratios, so the transform is recomputed.
        scaleVideo(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mMediaPlayer.setSurface(null);
        // Returning true tells TextureView to release the SurfaceTexture itself; the player was
        // detached from it first.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After release the player cannot be used again, and setup runs only in constructors, so a
        // reattached view has no working player.
        mMediaPlayer.release();
    }
}
