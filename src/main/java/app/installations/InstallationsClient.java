package app.installations;

import async.AsyncResult;

public interface InstallationsClient {
    /**
     * Both calls return asynchronously, so results come through AsyncResult.
     */
    AsyncResult<com.google.firebase.installations.InstallationTokenResult> getToken(boolean refresh);

    AsyncResult<String> getId();
}
