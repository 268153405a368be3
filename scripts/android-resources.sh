#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars/main, target/aars/test), puts their classes on the class
# path (target/classes, target/test-classes), and runs Debian's aapt over the app's, the stand-ins' and the
# AARs' resources: R.java for the app package, for package `res` and for each AAR's package, and the
# resources apk that Robolectric loads (target/resources.ap_), described in test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res_args=()
packages=res
for scope in main test; do
    [ "$scope" = main ] && out=$t/classes || out=$t/test-classes
    for aar in "$t"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        # The test scope lists the main AARs too; they are on the class path already.
        [ "$scope" = test ] && [ -e "$t/aars/main/$(basename "$aar")" ] && continue
        dir=$t/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        rm -rf "$out/META-INF"
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # Debian's aapt (Android 10) reads neither <id name=".."/> in values nor android:lStar (API 31).
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr name="android:lStar"[[:space:]]*\/>/<attr name="android_lStar" format="float"\/>/g' {} +
            find "$dir/res" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//g' {} +
            res_args+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            packages=$packages:$pkg
        fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" -S "$top/stubs/res" "${res_args[@]}" \
    -A "$top/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.genius.inotify.notificationlockscreen
PROPS
