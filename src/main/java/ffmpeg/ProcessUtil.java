package ffmpeg;

/**
 * Helpers for the ffmpeg processes the callers start and drain themselves.
 */
public abstract class ProcessUtil {

    /**
     * True once the process has exited, or when there is none.
     */
    public static boolean isCompleted(Process process) {
        return process == null || !process.isAlive();
    }

    public static void destroy(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
