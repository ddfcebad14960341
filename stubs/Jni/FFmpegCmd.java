// Stand-in for the FFmpeg wrapper library's JNI entry, which no reachable registry serves: runs
// the command with the ffmpeg program (Debian's package ffmpeg) on a thread of its own.
package Jni;

import VideoHandle.OnEditorListener;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCmd {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

    /**
     * cmd starts with "ffmpeg"; duration is the input's length in microseconds. Progress is the
     * time FFmpeg prints as a fraction of it; exit code 0 is success.
     */
    public static void exec(final String[] cmd, final long duration, final OnEditorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = new ProcessBuilder(cmd).start();
                    process.getOutputStream().close();
                    // FFmpeg ends its status lines with \r
                    Scanner output = new Scanner(process.getErrorStream()).useDelimiter("[\r\n]+");
                    while (output.hasNext()) {
                        Matcher m = TIME.matcher(output.next());
                        if (m.find() && duration > 0) {
                            double seconds = Integer.parseInt(m.group(1)) * 3600
                                    + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
                            listener.onProgress((float) (seconds * 1000000 / duration));
                        }
                    }
                    if (process.waitFor() == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    listener.onFailure();
                }
            }
        }).start();
    }
}
