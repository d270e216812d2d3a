// Stand-in for the FFmpeg library's process helpers.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Polls whether a process has ended, and destroys it.
 */
public class i {

    /** True once the process has ended. */
    public static boolean b(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /** Ends the process. */
    public static void a(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
