// Stand-in for the FFmpeg wrapper library's media helper, which no reachable registry serves:
// reads a file's real duration with the ffprobe program (Debian's package ffmpeg).
package Jni;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class VideoUitls {

    /** The duration in microseconds, the unit FFmpegCmd.exec reports progress against; 0 if unknown. */
    public static long getDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration", "-of", "default=nw=1:nk=1", path).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1000000);
        } catch (Exception e) {
            return 0;
        }
    }
}
