package storage;

import android.content.Context;

public abstract class TransportUtils {

  // Authority name for data transport events.
  static String getAuthority() {
    // Fixed authority string naming the data transport events provider.
    return "com.google.android.datatransport.events";
  }

  // The package name of the given context.
  static String getPackageName(Context appContext) {
    return appContext.getPackageName();
  }

  static int getVersion() {
    return VersionInfo.version;
  }

  static Coords getCoords() {
    // Always returns the shared DEFAULT coordinates.
    return Coords.DEFAULT;
  }
}
