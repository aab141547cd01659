// Stand-in for Firebase Installations' com.google.firebase.installations.InstallationTokenResult (outside library; formerly installations.f_2).
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
}
