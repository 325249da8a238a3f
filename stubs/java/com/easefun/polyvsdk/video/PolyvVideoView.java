// Plain stand-in for the video SDK's player view (the real SDK and player can't be had here).
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays nothing: the position follows the clock (SystemClock.uptimeMillis) while playing. Every
 * vid has the same fixed duration of {@link #DURATION} ms. setVid prepares at once (the prepared
 * listener is posted on the main looper); when the position reaches the duration, playback stops
 * and the completion listener is called on the main looper.
 */
public class PolyvVideoView extends FrameLayout {
    public static final int DURATION = 60_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
    };
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private String vid;
    private boolean playing, completed, autoPlay, autoContinue;
    private int position, aspectRatio;
    private long startedAt;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            int now = getCurrentPosition();
            if (now < DURATION) {
                handler.postDelayed(this, DURATION - now);
                return;
            }
            position = DURATION;
            playing = false;
            completed = true;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    public PolyvVideoView(Context context) {
        super(context);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVid(String vid) {
        handler.removeCallbacks(check);
        this.vid = vid;
        playing = false;
        completed = false;
        position = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                if (autoPlay) {
                    start();
                }
            }
        });
    }

    public void start() {
        if (vid == null || playing) {
            return;
        }
        if (completed || position >= DURATION) {
            position = 0;
            completed = false;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(check);
        handler.postDelayed(check, DURATION - position);
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(check);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
    }

    public void seekTo(int msec) {
        position = Math.max(0, Math.min(DURATION, msec));
        startedAt = SystemClock.uptimeMillis();
        completed = false;
        if (playing) {
            handler.removeCallbacks(check);
            handler.postDelayed(check, DURATION - position);
        }
    }

    public int getDuration() {
        return vid == null ? 0 : DURATION;
    }

    /**
     * Always 100 in this stub, whereas a real player reports how much has actually buffered.
     */
    public int getBufferPercentage() {
        return 100;
    }

    public boolean isCompletedState() {
        return completed;
    }

    public boolean isExceptionCompleted() {
        return false;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAutoContinue(boolean autoContinue) {
        this.autoContinue = autoContinue;
    }

    /**
     * Any vid reports a fixed 1280 by 720 here, where a real player reports the loaded video's own
     * size.
     */
    public int getVideoWidth() {
        return vid == null ? 0 : 1280;
    }

    public int getVideoHeight() {
        return vid == null ? 0 : 720;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }
}
