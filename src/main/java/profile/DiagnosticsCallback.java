/*
 * Told how a profile install went.
 */
package profile;

public interface DiagnosticsCallback {
    void logCompressedDiagnostic();

    void onInstallResult(int resultCode, Object exception);
}
