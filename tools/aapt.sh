#!/bin/sh
# Makes R for the app and for each unpacked AAR with Debian's aapt, and the resource package
# Robolectric reads (target/resources.ap_). Usage: aapt.sh <project dir> <build dir>
set -e
base=$1; target=$2
res_args=""; packages=""
# Unpacks each AAR that maven-dependency-plugin copied into its own folder.
for kind in aar test-aar; do
    for file in "$target/$kind-files"/*.aar; do
        dir="$target/$kind/$(basename "$file" .aar)"
        [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && jar xf "$file"); }
    done
done
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] || continue
    # Debian's aapt rejects <id name="x"/>; write it as <item type="id" name="x"/>.
    values="$dir/res/values/values.xml"
    [ -f "$values" ] && sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' "$values"
    res_args="$res_args -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages${packages:+:}$package"
done
mkdir -p "$target/generated-sources/r"
assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args $assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$packages"
