/*
 * Reports the signing certificate of an installed package as an MD5 hex fingerprint plus the
 * certificate's issuer name. getSignatureInfo asks the application's PackageManager for the
 * package together with its signatures. parseSignatures then decodes only the first signature as
 * an X.509 certificate.
 */
package com.alterel.base.crash.util.hash;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.alterel.base.crash.MyCrashHandler;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class GetPkgSignatureHash {
    private static String toMd5Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns the signed byte into 0..255, and a single digit is
                // padded. So byte -1 gives "ff" and 10 gives "0a", which yields 32 hex characters
                // in all.
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
                sb.append("");
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String[] getSignatureInfo(String packageName) {
        PackageManager pm = MyCrashHandler.getDependence().getContext().getApplicationContext().getPackageManager();
        if (pm == null) {
            return null;
        }
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, and an unknown package yields null.
            return parseSignatures(pm.getPackageInfo(packageName, 64).signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns null when there are no signatures, the first one is null or its bytes are empty. If
     * parsing fails, the array is still returned with null entries.
     */
    private static String[] parseSignatures(Signature[] sigs) {
        if (sigs.length == 0) {
            return null;
        }
        Signature sig = sigs[0];
        if (sig == null) {
            return null;
        }
        byte[] certBytes = sig.toByteArray();
        if (certBytes.length <= 0) {
            return null;
        }
        ByteArrayInputStream certStream = new ByteArrayInputStream(certBytes);
        String[] ret = new String[2];
        try {
            X509Certificate x509Cert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(certStream);
            // The fingerprint is taken over the Base64 text of the encoded certificate, not over
            // the raw bytes; flag 2 is NO_WRAP, so the text has no line breaks.
            ret[0] = toMd5Hex(Base64.encodeToString(x509Cert.getEncoded(), 2).getBytes());
            ret[1] = x509Cert.getIssuerDN().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
