package app.installations;

import async.AsyncResult;

public interface InstallationsClient {
    /**
     * Both calls return asynchronously, so results come through AsyncResult.
     */
    AsyncResult<com.google.firebase.installations.f_2> getToken(boolean refresh);

    AsyncResult<String> getId();
}
