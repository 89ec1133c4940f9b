package br.com.mibevel.store;

public final class Manifest {
  /**
   * Prefixed with the application id, matching APPLICATION_ID in BuildConfig.
   */
  public static final class permission {
    /**
     * The desired C2D messaging permission name.
     */
    public static final String C2D_MESSAGE = "com.root.acmestore.Activities.permission.C2D_MESSAGE";
  }
}
