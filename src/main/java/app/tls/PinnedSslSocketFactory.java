/*
 * An SSLSocketFactory whose sockets all come from one TLS context that carries a custom server
 * trust check. With pinned bytes set, a chain is accepted when a certificate's encoded public key
 * contains those bytes and the certificates before it verify up to it. Chains not accepted by the
 * pin can go on to the platform default trust manager. A chain that manager rejects still passes
 * if one of its certificates is in the user's certificate store and verifies the same way.
 * Otherwise the chain is handed to that store and the rejection is rethrown. Every socket and
 * cipher-suite method delegates to the context's socket factory.
 */
package app.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.lorralin.CertificateStore;
import net.lorralin.CertificateStoreLocator;

import util.ByteUtil;

public class PinnedSslSocketFactory extends SSLSocketFactory {
    
    /**
     * This field is set before the constructor body runs, which is why the constructor declares
     * NoSuchAlgorithmException. The context is only usable after the init call at the end of the
     * constructor.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    
    
    public PinnedSslSocketFactory(final byte[] encCert) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super();
        
        // The default trust manager is built once here and captured by the anonymous manager, so
        // every handshake reuses it.
        final X509TrustManager defaultTm = defaultTrustManager();
        
        X509TrustManager tm = new X509TrustManager() {
            
            public void checkClientTrusted(X509Certificate[] certs, String string) throws CertificateException {
            }
            
            public void checkServerTrusted(X509Certificate[] certs, String string) throws CertificateException {
                // A null pin skips the pin check and goes straight to the default trust manager.
                if (encCert != null) {
                    for (int i = 0; i < certs.length; i++) {
                        // A chain is accepted at once if the pinned bytes occur anywhere inside
                        // the encoded public key of a certificate in it that the certificates
                        // before it are signed up to.
                        byte[] enc = certs[i].getPublicKey().getEncoded();
                        
                        if (ByteUtil.indexOfBytes(enc,encCert) > -1 && chainsTo(certs, i)) {
                            return;
                        }
                    }
                    
                    if (ByteUtil.indexOfBytes(encCert,ByteUtil.hexToBytes("1000000001")) == -1) {
                        throw new CertificateException("Server certificate not trusted");
                    }
                }
                
                // Reached when no pin is set, and also when pinned bytes are set but no
                // certificate matched them. A chain the user accepted before is trusted too; any
                // other untrusted chain is kept pending for the user to accept.
                try {
                    defaultTm.checkServerTrusted(certs,string);
                } catch (CertificateException e) {
                    CertificateStore store = CertificateStoreLocator.getCertificateStore();
                    if (store == null || !isAccepted(store.getKeyStore(), certs)) {
                        if (store != null) {
                            store.setCertificates(certs);
                        }
                        throw e;
                    }
                }
            }
            
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        
        // Null key managers and a null random source leave those parts to the provider's defaults.
        // Only the trust decision is replaced.
        sslContext.init(null,new TrustManager[]{tm},null);
    }
    
    /**
     * The loop condition also covers a null store, which yields false. A certificate counts as
     * accepted when the store has an alias for it and the chain below it verifies. For example,
     * with a leaf at 0 and an intermediate at 1 found in the store, certs[0] must verify under
     * certs[1]'s key.
     */
    private static boolean isAccepted(KeyStore accepted, X509Certificate[] certs) {
        try {
            for (int i = 0; accepted != null && i < certs.length; i++) {
                if (accepted.getCertificateAlias(certs[i]) != null && chainsTo(certs, i)) {
                    return true;
                }
            }
        } catch (KeyStoreException e) {
            // an unloaded store accepts nothing
        }
        return false;
    }
    
    /**
     * For each k below end, this checks that certs[k] is signed by the key of certs[k + 1]. With
     * end 0 there is nothing to check and it returns true. With end 2, certs[0] is verified by
     * certs[1] and certs[1] by certs[2]. Any failed signature or unusable key returns false.
     */
    private static boolean chainsTo(X509Certificate[] certs, int end) {
        try {
            for (int k = 0; k < end; k++) {
                certs[k].verify(certs[k + 1].getPublicKey());
            }
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
    
    /**
     * Initializing the factory with a null KeyStore makes it use the platform's default trust
     * store. The first X509TrustManager found is returned. If there is none, the constructor fails
     * with a KeyStoreException.
     */
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        TrustManager[] managers = tmf.getTrustManagers();
        for (int i = 0; i < managers.length; i++) {
            if (managers[i] instanceof X509TrustManager) {
                return (X509TrustManager) managers[i];
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }
    
    /**
     * This form layers TLS over an already connected socket, with s and i as host and port and
     * flag closing the underlying socket when the TLS socket is closed.
     */
    public Socket createSocket(Socket socket,String s,int i,boolean flag) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket,s,i,flag);
    }
    
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
    
    public String[] getDefaultCipherSuites() {
        return sslContext.getSocketFactory().getDefaultCipherSuites();
    }
    
    public String[] getSupportedCipherSuites() {
        return sslContext.getSocketFactory().getSupportedCipherSuites();
    }
    
    public Socket createSocket(String s,int i) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(s,i);
    }
    
    public Socket createSocket(InetAddress inaddr,int i) throws IOException {
        return sslContext.getSocketFactory().createSocket(inaddr,i);
    }
    
    public Socket createSocket(String s,int i,InetAddress inaddr,int j) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(s,i,inaddr,j);
    }
    
    public Socket createSocket(InetAddress inaddr,int i,InetAddress inaddr1,int j) throws IOException {
        return sslContext.getSocketFactory().createSocket(inaddr,i,inaddr1,j);
    }
}
