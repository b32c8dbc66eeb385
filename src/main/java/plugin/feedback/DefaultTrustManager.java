/*
 * Delegates X.509 certificate checks to the platform's default trust manager. The constructor asks
 * the default TrustManagerFactory for its managers, keeps the first X509TrustManager and fails if
 * there is none. Passing a null KeyStore to the factory makes it load the system trust store. The
 * three interface methods forward their arguments unchanged, so any CertificateException from the
 * default checks reaches the caller.
 */
package plugin.feedback;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// 交给系统默认的TrustManager校验证书
class DefaultTrustManager implements X509TrustManager
{
    private final X509TrustManager defaultManager;

    DefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
        factory.init( (KeyStore) null );
        X509TrustManager found = null;
        for ( TrustManager manager : factory.getTrustManagers() )
        {
            if ( manager instanceof X509TrustManager )
            {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Failing here keeps defaultManager final and non-null, so the forwarding methods never
        // need a null check.
        if ( found == null )
        {
            throw new KeyStoreException( "no X509TrustManager" );
        }
        defaultManager = found;
    }

    public void checkClientTrusted( X509Certificate[] cert, String type ) throws CertificateException
    {
        defaultManager.checkClientTrusted( cert, type );
    }

    public void checkServerTrusted( X509Certificate[] cert, String type ) throws CertificateException
    {
        defaultManager.checkServerTrusted( cert, type );
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return defaultManager.getAcceptedIssuers();
    }
}
