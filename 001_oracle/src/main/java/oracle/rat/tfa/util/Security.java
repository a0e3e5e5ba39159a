package oracle.rat.tfa.util;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Validity dates of the own certificates (key entries) of a keystore.
 */
public class Security
{
    /** The earliest end of validity among the key entries, or null when there is none. */
    public static Date getCertExpDate(KeyStore ks) throws Exception
    {
        Date result = null;
        for (X509Certificate c : ownCerts(ks))
            if (result == null || c.getNotAfter().before(result))
                result = c.getNotAfter();
        return result;
    }

    /** The latest start of validity among the key entries, or null when there is none. */
    public static Date getCertValidFrom(KeyStore ks) throws Exception
    {
        Date result = null;
        for (X509Certificate c : ownCerts(ks))
            if (result == null || c.getNotBefore().after(result))
                result = c.getNotBefore();
        return result;
    }

    private static java.util.List<X509Certificate> ownCerts(KeyStore ks) throws Exception
    {
        java.util.List<X509Certificate> certs = new java.util.ArrayList<X509Certificate>();
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements())
        {
            String alias = aliases.nextElement();
            Certificate c = ks.getCertificate(alias);
            if (ks.isKeyEntry(alias) && c instanceof X509Certificate)
                certs.add((X509Certificate) c);
        }
        return certs;
    }
}
