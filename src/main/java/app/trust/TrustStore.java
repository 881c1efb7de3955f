/*
 * Keeps a file-backed KeyStore of trusted X.509 certificates in the app's private KeyStore
 * directory, plus a certificate array that is only held in memory. getKeyStore loads the file on
 * first use and falls back to an empty store when the file cannot be read. saveCertificates
 * depends on getKeyStore to load the store. It then adds entries and rewrites the whole file.
 */
package app.trust;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;

import net.lorralin.CertificateStore;

public class TrustStore implements CertificateStore {
   /**
    * Only setCertificates and getCertificates touch this array; it is not written to the KeyStore
    * file.
    */
   private X509Certificate[] certificates = null;
   private KeyStore keyStore;
   /**
    * Set by getKeyStore and used by saveCertificates as the file it overwrites.
    */
   private File keyStoreFile;
   private Application application;

   public TrustStore(Application application) {
      this.application = application;
   }

   @Override
   public void setCertificates(X509Certificate[] certificates) {
      this.certificates = certificates;
   }

   @Override
   public X509Certificate[] getCertificates() {
      return this.certificates;
   }

   @Override
   public KeyStore getKeyStore() {
      // The field stays non-null only when loading succeeded; after a failure later calls retry
      // loading.
      if(this.keyStore == null) {
         InputStream stream = null;

         try {
            // The factory is used only to check the loaded store through init; a failure there
            // discards the store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
            this.keyStoreFile = new File(this.application.getDir("KeyStore", 0) + File.separator + "KeyStore.bks");
            this.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            if(!this.keyStoreFile.exists()) {
               // The file is created when absent, and the store then loads from its contents or
               // falls back to an empty store below.
               this.keyStoreFile.createNewFile();
            }

            try {
               stream = new FileInputStream(this.keyStoreFile);
            } catch (FileNotFoundException e) {
               // the stream stays null, which loads an empty store
            }

            try {
               // Uses the same password that saveCertificates stores with.
               this.keyStore.load(stream, "".toCharArray());
            } catch (IOException | CertificateException e) {
               // unreadable store file: start with an empty store
               this.keyStore.load(null, null);
            }

            factory.init(this.keyStore);
         } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException e) {
            // a store that failed to load is not kept, so the next call tries again
            this.keyStore = null;
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }

      return this.keyStore;
   }

   @Override
   public void saveCertificates(String name, X509Certificate[] certificates) throws CertificateException {
      // Loads the store if needed; when loading fails, no certificate is written.
      if(this.getKeyStore() == null) {
         throw new CertificateException("Unable to load KeyStore");
      }
      try {
         TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");

         for(X509Certificate certificate : certificates) {
            // Each certificate's alias is its subject DN string, so a certificate with the same
            // subject as an existing entry replaces it.
            this.keyStore.setCertificateEntry(certificate.getSubjectDN().toString(), certificate);
         }

         factory.init(this.keyStore);
         OutputStream stream = null;

         try {
            // The whole store overwrites the file, including entries added earlier; write failures
            // surface as CertificateException.
            stream = new FileOutputStream(this.keyStoreFile);
            this.keyStore.store(stream, "".toCharArray());
         } catch (IOException | CertificateException e) {
            throw new CertificateException("Unable to write KeyStore: " + e.getMessage());
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      } catch (NoSuchAlgorithmException | KeyStoreException e) {
         throw new CertificateException("Unable to save KeyStore: " + e.getMessage());
      }
   }
}
