/*
 * Lets the user choose a time range on a strip of video frames. setVideoPath samples evenly spaced
 * frames with MediaMetadataRetriever. onDraw stretches them across the width, dims what lies
 * outside the range and draws the handles. onTouchEvent moves one handle per gesture, clamps it,
 * and reports the new fraction to the delegate. Owners read the range through the getters and
 * scale it by the video's length themselves.
 */
package com.LorlaRel.AudioVideoMerge.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows frames of a video as a strip with two handles that the user drags to choose a range.
 * Positions are fractions of the width, from 0 to 1, and the left handle never passes the right.
 */
public class VideoTimelineView extends View {

    /**
     * Called on every down and move of the active handle, even when the value did not change, with
     * a fraction from 0 to 1.
     */
    public interface TimelineDelegate {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);
    }

    /**
     * The strip can hold fewer frames than this when the retriever returns null for some times.
     */
    private static final int FRAME_COUNT = 8;

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final Paint paint = new Paint();
    private final RectF frameRect = new RectF();
    /**
     * onTouchEvent keeps 0 <= leftProgress <= rightProgress <= 1.
     */
    private float leftProgress = 0;
    private float rightProgress = 1;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture, so a handle cannot switch sides
     * mid-drag.
     */
    private boolean draggingLeft;
    private TimelineDelegate delegate;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        // Old frames are dropped first, so a failed load leaves an empty or partial strip rather
        // than the previous video's frames.
        frames.clear();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration metadata is in milliseconds, while getFrameAtTime takes microseconds.
            // For example, 10000 ms gives 10,000,000 µs, and frame i = 3 is taken at 10,000,000 *
            // 3 / 8 = 3,750,000 µs.
            long durationUs = Long.parseLong(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            for (int i = 0; i < FRAME_COUNT; i++) {
                Bitmap frame = retriever.getFrameAtTime(durationUs * i / FRAME_COUNT);
                if (frame != null) {
                    frames.add(frame);
                }
            }
            retriever.release();
        } catch (Exception e) {
            // A failure, such as missing or unparsable duration metadata, is only logged; the view
            // still redraws with whatever frames were collected.
            e.printStackTrace();
        }
        invalidate();
    }

    public void setDelegate(TimelineDelegate delegate) {
        this.delegate = delegate;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /**
     * A touch takes the handle nearer to it, which then follows the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is turned into a fraction and clamped, so dragging past either edge pins the
        // handle at 0 or 1.
        float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The handle nearer the touch is taken. With left 0.2 and right 0.6 the midpoint is
            // 0.4, so a touch at 0.3 takes the left handle. A touch exactly at the midpoint takes
            // the right one.
            draggingLeft = x < (leftProgress + rightProgress) / 2;
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // UP, CANCEL and other actions are consumed without moving anything or calling the
            // delegate.
            return true;
        }
        if (draggingLeft) {
            // Clamping against the other handle lets the handles meet but never cross.
            leftProgress = Math.min(x, rightProgress);
            if (delegate != null) {
                delegate.onLeftProgressChanged(leftProgress);
            }
        } else {
            rightProgress = Math.max(x, leftProgress);
            if (delegate != null) {
                delegate.onRightProgressChanged(rightProgress);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < frames.size(); i++) {
            // Integer arithmetic splits the width into equal slots. With width 1000 and 8 frames,
            // frame 3 fills 375 to 500, and every bitmap is scaled to its slot.
            frameRect.set(width * i / frames.size(), 0, width * (i + 1) / frames.size(), height);
            canvas.drawBitmap(frames.get(i), null, frameRect, null);
        }
        // The parts outside the range are dimmed, and each handle is a white bar at its edge.
        float left = leftProgress * width;
        float right = rightProgress * width;
        // Six density-independent pixels wide.
        float handle = 6 * getResources().getDisplayMetrics().density;
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left, height, paint);
        canvas.drawRect(right, 0, width, height, paint);
        paint.setColor(Color.WHITE);
        // Both bars are drawn inside the chosen range, so they never fall in the dimmed part.
        canvas.drawRect(left, 0, left + handle, height, paint);
        canvas.drawRect(right - handle, 0, right, height, paint);
    }
}
