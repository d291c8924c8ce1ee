package app.catalog;

// Dados da versão publicada, lidos por VersionCheckTask; um campo ausente fica vazio ou false.
public final class VersionInfo {
    public final String latestVersion;
    public final String apkUrl;
    public final String message;
    /**
     * When true, the update dialog hides its negative button and cannot be cancelled.
     */
    public final boolean required;

    public VersionInfo(String latestVersion, String apkUrl, String message, boolean required) {
        this.latestVersion = latestVersion;
        this.apkUrl = apkUrl;
        this.message = message;
        this.required = required;
    }
}
