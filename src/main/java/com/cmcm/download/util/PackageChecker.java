package com.cmcm.download.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.cmcm.ad.data.dataProvider.adlogic.device.PackageUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Installed-package checks and the signing certificate of a package.
 */
public final class PackageChecker {
    public static boolean isInstalled(Context context, String pkg) {
        return PackageUtil.isPackageInstalled(context, pkg);
    }

    private static Signature getFirstSignature(PackageManager pm, String pkg) {
        if (pm == null || pkg == null) {
            return null;
        }
        try {
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The signing certificate as a hex string, or null when the package is unknown.
     */
    public static String getSignature(PackageManager pm, String pkg) {
        Signature signature = getFirstSignature(pm, pkg);
        return signature == null ? null : signature.toCharsString();
    }

    /**
     * The public key of the signing certificate, Base64 encoded, or null.
     */
    public static String getPackageKey(PackageManager pm, String pkg) {
        Signature signature = getFirstSignature(pm, pkg);
        if (signature == null) {
            return null;
        }
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            return Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
