// Stand-in for the FFmpeg wrapper library's callback, which no reachable registry serves: the
// app's own calls on it, as Jni.FFmpegCmd reports them.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** progress is the fraction of the input's duration that FFmpeg has reached. */
    void onProgress(float progress);
}
