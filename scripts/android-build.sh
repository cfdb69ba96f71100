#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run at generate-sources:
# unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes,
# makes R and the resource package in one aapt run, writes Robolectric's test_config.properties,
# and makes the stub server's key store and the trust store that the tests use.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/stub-server
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qq -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null; fi
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # the old support library's attributes clash with AndroidX's: only its classes are used
    if [ -d "$d/res" ] && [[ $pkg != android.support.* ]]; then
        # aapt v1 takes no <id name="x"/> in values
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$pkg")
    fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ai.fyancard.main
PROPS
S=$T/stub-server
if [ ! -f $S/trust.p12 ]; then
    san=$(awk '/^[0-9]/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/host/hosts)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
        -ext "SAN=$san" -keystore $S/server.p12 -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias stub -keystore $S/server.p12 -storepass changeit -file $S/stub.cer
    keytool -importcert -noprompt -alias stub -file $S/stub.cer -keystore $S/trust.p12 -storetype PKCS12 -storepass changeit
fi
