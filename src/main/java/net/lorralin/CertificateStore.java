package net.lorralin;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * The certificates the user chose to trust, and the chain a server last offered that was not
 * trusted, kept pending until the user accepts or drops it.
 */
public interface CertificateStore {

  public void setCertificates(X509Certificate[] certificates);

  public X509Certificate[] getCertificates();

  public KeyStore getKeyStore();

  public void saveCertificates(String name, X509Certificate[] certificates) throws CertificateException;

}
