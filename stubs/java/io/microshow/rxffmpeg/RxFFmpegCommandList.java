/** Stand-in for RxFFmpeg's command builder (outside code no registry serves; see README). */
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

/** Collects ffmpeg's arguments (without the program name). */
public class RxFFmpegCommandList {

    private final List<String> mArgs = new ArrayList<>();

    public RxFFmpegCommandList append(String arg) {
        mArgs.add(arg);
        return this;
    }

    public String[] build() {
        return mArgs.toArray(new String[0]);
    }
}
