// Stand-in for Play Core's com.google.android.play.core.install.InstallStateUpdatedListener (outside library; formerly a6.a_2).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
