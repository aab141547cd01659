// Stand-in for Firebase Installations' InstallationTokenResult (outside library, renamed f_2).
package com.google.firebase.installations;

public abstract class f_2 {
}
