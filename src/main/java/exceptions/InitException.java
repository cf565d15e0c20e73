package exceptions;

/**
 * Thrown when the ffmpeg binary cannot be loaded on this device, for example when its CPU is not
 * one the binary is built for.
 */
public class InitException extends Exception {
    public InitException(String message) {
        super(message);
    }
}
