package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A video player drawn into a TextureView. It plays one local path or URL with MediaPlayer and
 * reports the playback position every half second while playing.
 * States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
 */
public class FixedTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Playback progress while playing: the duration and the current position, in milliseconds.
     */
    public interface VideoPlayListener {
        void onProgress(int duration, int position);
    }

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private static final int PROGRESS_INTERVAL_MS = 500;

    public MediaPlayer mediaPlayer;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;

    private String videoPath;
    private Surface surface;
    private int fixedWidth;
    private int fixedHeight;
    private int seekWhenPrepared;
    private boolean volumeInit;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private VideoPlayListener videoPlayListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && currentState == STATE_PLAYING) {
                if (videoPlayListener != null) {
                    int duration = getDuration();
                    if (duration > 0) {
                        videoPlayListener.onProgress(duration, getCurrentPosition());
                    }
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public FixedTextureVideoView(Context context) {
        this(context, null);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        setFocusable(true);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnVideoPalyListener(VideoPlayListener listener) {
        this.videoPlayListener = listener;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        this.seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Fixes the measured size of the view, e.g. to the size it was laid out with.
     */
    public void setFixedSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void openVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    currentState = STATE_PREPARED;
                    if (volumeInit) {
                        mp.setVolume(leftVolume, rightVolume);
                    }
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                    if (seekWhenPrepared != 0) {
                        seekTo(seekWhenPrepared);
                    }
                    if (targetState == STATE_PLAYING) {
                        start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    currentState = STATE_PLAYBACK_COMPLETED;
                    targetState = STATE_PLAYBACK_COMPLETED;
                    handler.removeCallbacks(progressRunnable);
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mp);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    currentState = STATE_ERROR;
                    targetState = STATE_ERROR;
                    handler.removeCallbacks(progressRunnable);
                    return onErrorListener != null && onErrorListener.onError(mp, what, extra);
                }
            });
            mediaPlayer.setDataSource(videoPath);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            currentState = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            requestAudioFocus();
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            handler.removeCallbacks(progressRunnable);
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Continues playback; a player that was released is opened again from the same path.
     */
    public void resume() {
        if (mediaPlayer == null) {
            openVideo();
            targetState = STATE_PLAYING;
        } else {
            start();
        }
    }

    /**
     * Starts a player that is prepared or paused; does nothing otherwise.
     */
    public void resumePlayback() {
        if (isInPlaybackState() && currentState != STATE_PLAYING) {
            start();
        }
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        volumeInit = true;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    /**
     * True once a volume has been set on this view.
     */
    public boolean getVideoVolumInit() {
        return volumeInit;
    }

    public void requestAudioFocus() {
        AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Stops and releases the player and gives up audio focus; the path is kept for resume().
     */
    public void releasePlayer() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(null);
            }
        }
    }

    /**
     * Releases the player and the drawing surface.
     */
    public void release() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressRunnable);
        super.onDetachedFromWindow();
    }
}
