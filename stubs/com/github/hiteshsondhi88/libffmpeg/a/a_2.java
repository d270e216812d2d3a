// Stand-in for the FFmpeg loader's "not supported" exception: no ffmpeg binary is found.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
