#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR of the classpaths that dependency:build-classpath wrote,
# puts its classes into target/classes (target/test-classes for test-only AARs) and runs Debian's aapt to make
# R for the app and for every AAR package, and the resources apk that Robolectric reads.
set -euo pipefail
t=target
gen=$t/generated-sources/r
rm -rf $t/aar "$gen"
mkdir -p $t/aar "$gen" $t/classes $t/test-classes/com/android/tools
res=()
pkgs=()
for aar in $(tr ':' '\n' < $t/test.cp | grep '\.aar$'); do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$t/test-classes
    grep -qF "$aar" $t/runtime.cp && out=$t/classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$d/res" ]; then
        # aapt v1 does not know the aapt2 shorthand <id name="x"/>.
        { grep -rlE "<id name=" "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.synetra.drawingtutorials
PROPS
