/*
 * Builds one shared SSLContext, created on first use, whose trust managers accept only a single
 * X.509 certificate embedded as PEM text. The constructor parses that text into a certificate and
 * stores it alone in a fresh in-memory KeyStore. It then derives trust managers from that store
 * and initialises the context with them. getInstance uses double-checked locking so this work runs
 * once per process. Callers read the public sslContext field of the shared instance. Errors are
 * printed, not thrown, so callers may find that field null or uninitialised.
 */
package com.cmic.sso.sdk.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslContextHolder {

	/**
	 * Set only in the constructor; it stays null, or holds an uninitialised context, if a step of
	 * building it threw.
	 */
	public SSLContext sslContext;
	/**
	 * volatile so a thread that sees a non-null instance also sees its fully built fields, which
	 * the unlocked first check in getInstance relies on.
	 */
	private static volatile SslContextHolder instance;

	private X509Certificate certificate;

	private SslContextHolder() {
		// In a new object this field is still at its default null, so the parse runs on every
		// construction.
		if (certificate == null) {
			String certificateString = "-----BEGIN CERTIFICATE-----\n" +
					"MIIGiTCCBXGgAwIBAgIQYv2FHTgjFRFK2/T4+2a7ADANBgkqhkiG9w0BAQsFADBE\n" +
					"MQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEdMBsGA1UEAxMU\n" +
					"R2VvVHJ1c3QgU1NMIENBIC0gRzMwHhcNMTcwNDE5MDAwMDAwWhcNMTkwNzE5MjM1\n" +
					"OTU5WjCBhDELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuW5v+S4nDEPMA0GA1UEBwwG\n" +
					"5bm/5beeMSQwIgYDVQQKDBvkuK3np7vkupLogZTnvZHmnInpmZDlhazlj7gxEjAQ\n" +
					"BgNVBAsMCeaKgOacr+mDqDEZMBcGA1UEAwwQKi5jbXBhc3Nwb3J0LmNvbTCCASIw\n" +
					"DQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMHNxDbK8VagWNJJL0qkaqwbFKmp\n" +
					"zaxbDr4+Z9gyREAn6rL2fnlF3jASjNhktTyKFVw1Yv2FnEKdeSGyr47DaeGaaz9Q\n" +
					"NZ6M+1WGqbZl1rJf1Nld12A+JQQOcfjnir53Ef5RaueE6DUQamJK1U3dtOIv9ag7\n" +
					"P+YlNr0I5c5kzNgU0RqGr9+HokebhZVznnnCBYt3VS4128hUMr+QXX8jqWA4oeRa\n" +
					"JfQbkI9JL7OHeFwiNotqP+5TJFAnNP87SJ4nBAF8XrZ74BIE2RYchx/6VyOykHnS\n" +
					"DjKwL/aoNryizXWX1Toq9B2kvkY3Lg/iRKVfVWfWNljU/7v5FzCpiGZWmb0CAwEA\n" +
					"AaOCAzQwggMwMCsGA1UdEQQkMCKCECouY21wYXNzcG9ydC5jb22CDmNtcGFzc3Bv\n" +
					"cnQuY29tMAkGA1UdEwQCMAAwDgYDVR0PAQH/BAQDAgWgMCsGA1UdHwQkMCIwIKAe\n" +
					"oByGGmh0dHA6Ly9nbi5zeW1jYi5jb20vZ24uY3JsMIGdBgNVHSAEgZUwgZIwgY8G\n" +
					"BmeBDAECAjCBhDA/BggrBgEFBQcCARYzaHR0cHM6Ly93d3cuZ2VvdHJ1c3QuY29t\n" +
					"L3Jlc291cmNlcy9yZXBvc2l0b3J5L2xlZ2FsMEEGCCsGAQUFBwICMDUMM2h0dHBz\n" +
					"Oi8vd3d3Lmdlb3RydXN0LmNvbS9yZXNvdXJjZXMvcmVwb3NpdG9yeS9sZWdhbDAd\n" +
					"BgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwHwYDVR0jBBgwFoAU0m/3lvSF\n" +
					"P3I8MH0j2oV4m6N8WnwwVwYIKwYBBQUHAQEESzBJMB8GCCsGAQUFBzABhhNodHRw\n" +
					"Oi8vZ24uc3ltY2QuY29tMCYGCCsGAQUFBzAChhpodHRwOi8vZ24uc3ltY2IuY29t\n" +
					"L2duLmNydDCCAX4GCisGAQQB1nkCBAIEggFuBIIBagFoAHYA3esdK3oNT6Ygi4Gt\n" +
					"gWhwfi6OnQHVXIiNPRHEzbbsvswAAAFbhQvoiQAABAMARzBFAiEAmvm6gFbnZHpO\n" +
					"Qe1NLzMG+D5GRSG7l9Tp7rwUs8AHbd0CIC1LiGqfLgMMRb0yVqDKXuXH29JayIfE\n" +
					"ElWSm7sZQ0LrAHYApLkJkLQYWBSHuxOizGdwCjw1mAT5G9+443fNDsgN3BAAAAFb\n" +
					"hQvo0QAABAMARzBFAiBTkvVrf+EcwCzRKzc5AKB2IrFVU5RbKADqKDeTTesJNwIh\n" +
					"ANn72oPByp5OCnZkE5lv76PlLmPZ3whiw3cncErjw98bAHYA7ku9t3XOYLrhQmkf\n" +
					"q+GeZqMPfl+wctiDAMR7iXqo/csAAAFbhQvqlQAABAMARzBFAiEAyU4+CIJGrOco\n" +
					"5NIH44NH6h95su2lZRN9hocBG4dDOd4CICauIQ2mO3vEzy5eo2kwWyi4DLTmqdAL\n" +
					"jGCcm9OnFt3FMA0GCSqGSIb3DQEBCwUAA4IBAQAiowkgAIGYufPOWY2wnC7FPH9W\n" +
					"20xNaIJv2DYpNvvKh76VRczs2H5VFMpTImgQH6AWHJHVp8w8bRo8G5mXcl2So6zC\n" +
					"P2HNHT8RpphLM2D9kMScZ13Ib/FVE43H3jAttvKCxNEOrfeJX1mFuNFdHCJl3vT9\n" +
					"fvIptdOqdnrvNZ5kguh+yeiRej5nLWN+D7ZmX6pceiLjHaV0hwl92DSF5QOo/E+f\n" +
					"iCL6YlvUMsOz1AiEa7X+WpPzBiz3+FhqoHhmw5w8QFZAwENJItnx6CASOt85OF+O\n" +
					"5Cs22lWWlAq3tfeawF4D1zmktW6oS5P5Nj4t26eetlrHZlI5iAwMqTT4BNwG\n" +
					"-----END CERTIFICATE-----";
			InputStream caInput = null;
			try {
				// PEM text is plain ASCII, so its UTF-8 bytes are exactly the bytes
				// CertificateFactory reads.
				caInput = new ByteArrayInputStream(certificateString.getBytes("utf-8"));
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				certificate = (X509Certificate) cf.generateCertificate(caInput);
			} catch (IOException | CertificateException e) {
				e.printStackTrace();
			} finally {
				try {
					if (caInput != null) {
						caInput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// Trust only the pinned certificate above
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and null password starts an empty keystore; without this
			// call setCertificateEntry throws KeyStoreException because the store is not
			// initialised.
			keyStore.load(null, null);
			// The lone alias "cert" makes this certificate the only trust anchor, so the trust
			// managers built below reject any server chain that does not lead to it.
			keyStore.setCertificateEntry("cert", certificate);

			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			sslContext = SSLContext.getInstance("SSL");
			// Null key managers mean no client certificate is presented, and a null SecureRandom
			// leaves the provider to pick its default source.
			sslContext.init(null, tmf.getTrustManagers(), null);
		} catch (KeyStoreException | KeyManagementException | IOException | NoSuchAlgorithmException | CertificateException e) {
			e.printStackTrace();
		}
	}

	public static SslContextHolder getInstance() {
		// The first check avoids locking once the instance exists; the second, inside the lock,
		// stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (SslContextHolder.class) {
				if (instance == null) {
					instance = new SslContextHolder();
				}
			}
		}
		return instance;
	}
}
