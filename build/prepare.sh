#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs, builds the bundled database, compiles the
# resources with aapt into R and target/resources.ap_, and makes the stand-in service's hosts file
# and certificate from the hosts that the app's URLs name. Argument: the certificate password.
set -euo pipefail
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/assets $T/generated-sources/r $T/stub
res_dirs=() packages=()
unpack() { # $1: file listing AARs, $2: folder their classes go to
    for aar in $(tr ':' ' ' < "$1"); do
        dir=$T/aar/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            unzip -qq -o "$aar" -d "$dir"
            [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
            for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'META-INF/*'; done
        fi
        if [ "$2" = $T/classes ]; then
            [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_dirs+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
}
unpack $T/aars-main.txt $T/classes
unpack $T/aars-test.txt $T/test-classes

rm -f $T/assets/banlarbhumi.db
sqlite3 $T/assets/banlarbhumi.db < src/main/db/banlarbhumi.sql

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_dirs[@]}" \
    -A $T/assets --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

hosts=$(grep -rhoE 'https://[^/"]+' src/main/java | cut -d/ -f3 | sort -u)
for h in $hosts; do echo "127.0.0.1 $h"; done > $T/stub/hosts
if [ ! -f $T/stub/truststore.p12 ]; then
    first=$(echo $hosts | cut -d' ' -f1)
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$first" \
        -ext "SAN=${san%,}" -storetype PKCS12 -keystore $T/stub/server.p12 -storepass "$1" -keypass "$1"
    keytool -exportcert -rfc -alias stub -keystore $T/stub/server.p12 -storepass "$1" -file $T/stub/server.pem
    keytool -importcert -noprompt -alias stub -file $T/stub/server.pem -storetype PKCS12 \
        -keystore $T/stub/truststore.p12 -storepass "$1"
fi
