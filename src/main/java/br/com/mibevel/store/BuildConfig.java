package br.com.mibevel.store;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.root.acmestore.Activities";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AcmestoreProduction";
  public static final int VERSION_CODE = 412757;
  public static final String VERSION_NAME = "5.8.2";
  // Fields from the store product flavor
  public static final String FLAVOR_store = "Acmestore";
  // Fields from product flavor: Production
  public static final String FLAVOR_service = "Production";
}
