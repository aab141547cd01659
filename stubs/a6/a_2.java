// Stand-in for Play Core's InstallStateUpdatedListener (outside library, renamed a6.a_2).
package a6;

import com.google.android.play.core.install.InstallState;

public interface a_2 {
    void a(InstallState state);
}
