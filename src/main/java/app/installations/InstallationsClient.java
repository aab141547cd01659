package app.installations;

import com.google.android.gms.tasks.Task;

public interface InstallationsClient {
    /**
     * Both calls return asynchronously, so results come through Task.
     */
    Task<com.google.firebase.installations.InstallationTokenResult> getToken(boolean refresh);

    Task<String> getId();
}
