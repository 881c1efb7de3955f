package net.lorralin;

/**
 * Holds the application's certificate store, set once at start-up.
 */
public class CertificateStoreLocator {
  private static CertificateStore store;

  public static void setCertificateStore(CertificateStore certificateStore) {
    store = certificateStore;
  }

  public static CertificateStore getCertificateStore() {
    return store;
  }
}
