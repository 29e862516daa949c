// Stands in for the certificate authorities behind the app's HTTPS and TLS hosts: signs a certificate for any asked host with the CA kept in stubs/ca.
package stubs.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The CA of stubs/ca (made by stubs/ca/make-ca.sh): ca.p12 holds its key and certificate,
 * truststore.p12 only the certificate. A JVM that trusts the trust store (see {@link #trustIt})
 * accepts the server contexts made here for any host name.
 */
public class StandInCa {
	public static final String PASSWORD = "changeit";
	/** stubs/ca, from the project's folder (Maven's working directory), or the setting stubs.ca. */
	public static final File DIR = new File(System.getProperty("stubs.ca", "stubs/ca")).getAbsoluteFile();

	private final PrivateKey caKey;
	private final X509Certificate caCert;
	/** One key pair for every host certificate. */
	private final KeyPair hostKeys;
	private final Map<String, SSLContext> contexts = new HashMap<>();
	private long serial = System.currentTimeMillis();

	public StandInCa() throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(DIR, "ca.p12"))) {
			store.load(in, PASSWORD.toCharArray());
		}
		caKey = (PrivateKey) store.getKey("ca", PASSWORD.toCharArray());
		caCert = (X509Certificate) store.getCertificate("ca");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		hostKeys = generator.generateKeyPair();
	}

	/**
	 * Points the JVM's default trust (javax.net.ssl.trustStore) at the CA. It takes effect if no
	 * HTTPS connection or default SSLContext was made in this JVM before.
	 */
	public static void trustIt() {
		System.setProperty("javax.net.ssl.trustStore", new File(DIR, "truststore.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** A server-side TLS context whose certificate names the host, signed by the CA. */
	public synchronized SSLContext serverContext(String host) throws GeneralSecurityException {
		SSLContext context = contexts.get(host);
		if (context == null) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try {
				store.load(null, null);
			} catch (IOException e) {
				throw new GeneralSecurityException(e);
			}
			store.setKeyEntry("host", hostKeys.getPrivate(), PASSWORD.toCharArray(),
					new Certificate[] { certificate(host), caCert });
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, PASSWORD.toCharArray());
			context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			contexts.put(host, context);
		}
		return context;
	}

	private X509Certificate certificate(String host) throws GeneralSecurityException {
		boolean address = host.matches("[0-9.]+") || host.contains(":");
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCert, BigInteger.valueOf(++serial),
				new Date(System.currentTimeMillis() - 86400000L), caCert.getNotAfter(),
				new X500Name("CN=" + host), hostKeys.getPublic());
		try {
			builder.addExtension(Extension.subjectAlternativeName, false,
					new GeneralNames(new GeneralName(address ? GeneralName.iPAddress : GeneralName.dNSName, host)));
			return new JcaX509CertificateConverter().getCertificate(
					builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
		} catch (IOException | OperatorCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}
}
