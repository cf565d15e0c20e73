package ffmpeg;

import android.os.Build;

/**
 * The CPU families an ffmpeg binary is built for. NONE means neither is supported.
 */
public enum CpuArch {
    x86, ARMv7, NONE;

    /**
     * Takes the device's most preferred ABI that is an x86 or ARM one. 64-bit ABIs count as their
     * 32-bit family, since those devices also run 32-bit binaries.
     */
    public static CpuArch detect() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                return x86;
            }
            if (abi.startsWith("arm")) {
                return ARMv7;
            }
        }
        return NONE;
    }
}
