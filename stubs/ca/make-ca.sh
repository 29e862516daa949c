#!/bin/sh
# Makes the stand-ins' certificate authority once (its files are committed): ca.p12 holds the CA's
# key and certificate, which the stand-ins sign their host certificates with; truststore.p12 holds
# only the certificate, for the JVM that runs the app (javax.net.ssl.trustStore). Password: changeit.
set -e
cd "$(dirname "$0")"
rm -f ca.p12 ca.pem truststore.p12
keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -startdate 2000/01/01 -validity 36500 -dname "CN=Ralrovex stand-in CA" \
	-ext bc:c -ext ku:c=keyCertSign,cRLSign -keystore ca.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -rfc -alias ca -keystore ca.p12 -storepass changeit -file ca.pem
keytool -importcert -noprompt -alias ca -file ca.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit
rm ca.pem
