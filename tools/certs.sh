#!/bin/sh
# Makes, once per build folder, the server replacement's key pair for the app's host names and a
# trust store holding its certificate. Nothing here is committed. Usage: certs.sh <folder>
set -e
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:books-shop.example,dns:www.books-shop.example,dns:push-server.example,dns:appsvc.example,dns:www.mobile-apps.example,dns:localhost,ip:127.0.0.1 \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias server -file "$dir/server.cer" -keystore "$dir/truststore.p12" \
    -storetype PKCS12 -storepass changeit
