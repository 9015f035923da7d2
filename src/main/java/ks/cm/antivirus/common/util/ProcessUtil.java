package ks.cm.antivirus.common.util;

/**
 * Ends a child process: closes its three streams, then destroys it. A null process is ignored.
 */
public final class ProcessUtil {

    private ProcessUtil() {
    }

    public static void destroy(Process process) {
        if (process == null) {
            return;
        }
        IoUtils.closeQuietly(process.getOutputStream());
        IoUtils.closeQuietly(process.getInputStream());
        IoUtils.closeQuietly(process.getErrorStream());
        process.destroy();
    }
}
