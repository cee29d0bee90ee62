#!/bin/sh
# Puts the AARs' classes on the class paths (target/classes) and makes R and the resource apk
# (target/app.ap_, read by Robolectric) with Debian's aapt. Run by Maven in generate-sources,
# after maven-dependency-plugin has written the AAR list to target/aars.txt.
set -e
out=target
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res_args=""
packages=""
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ]; then
        res_args="$res_args -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $res_args -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${packages#:}" \
    -J "$out/generated-sources/r" -F "$out/app.ap_"
