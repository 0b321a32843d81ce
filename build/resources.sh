#!/usr/bin/env bash
# Called by the pom (generate-sources): puts each AAR's classes on the class path, then has
# Debian's aapt write R (the app's and each library package's, with the same ids) and the
# resource APK that Robolectric reads.
# Arguments: target dir, framework-res.apk, extra R packages (a:b:c), local Maven repository.
set -euo pipefail
target=$1; framework=$2; packages=$3; repo=$4
base=$(cd "$(dirname "$0")/.." && pwd)
libs=$target/libs; unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/generated-sources/vpi"

res_args=()
for aar in $(find "$libs" -name '*.aar' | sort); do
  name=$(realpath --relative-to="$libs" "$aar" | tr / _)
  dir=$unpacked/$name
  case "$aar" in */androidx/*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  if [ ! -f "$dir/.done" ] || [ ! -f "$classes/.aar-$name" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    touch "$dir/.done" "$classes/.aar-$name"
  fi
  case "$aar" in */androidx/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done

# viewpagerindicator is served as an apklib (sources and res): the code uses CirclePageIndicator only
apklib=$(find "$libs" -name '*.apklib' | head -n 1)
if [ -n "$apklib" ]; then
  vdir=$unpacked/viewpagerindicator
  if [ ! -f "$vdir/.done" ]; then
    rm -rf "$vdir"; mkdir -p "$vdir"
    unzip -q -o "$apklib" -d "$vdir"
    touch "$vdir/.done"
  fi
  mkdir -p "$target/generated-sources/vpi/com/viewpagerindicator"
  cp "$vdir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$target/generated-sources/vpi/com/viewpagerindicator/"
  res_args+=(-S "$vdir/res")
fi

[ -d "$base/stubs/res" ] && res_args=(-S "$base/stubs/res" "${res_args[@]}")
# one assets folder for aapt: each library's assets and the app's
rm -rf "$target/assets"; mkdir -p "$target/assets"
for a in "$unpacked"/*/assets "$base/src/main/assets"; do
  case "$a" in *androidx*) continue ;; esac
  [ -d "$a" ] && cp -r "$a/." "$target/assets/"
done
# the HR dashboard's chart scripts (assets/analytic/scripts), from the npm registry's packages;
# its pages load amcharts.js alone for serial and pie charts, so that file holds all three parts
npm_dir=$target/npm; scripts=$target/assets/analytic/scripts
mkdir -p "$npm_dir" "$scripts"
npm_package() { # name@version: unpacked once into $npm_dir/name-version
  local dir=$npm_dir/${1/@/-}
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$npm_dir" && npm pack --silent "$1" > /dev/null)
    tar xzf "$dir.tgz" -C "$dir" --strip-components=1
    touch "$dir/.done"
  fi
  echo "$dir"
}
jquery=$(npm_package jquery@1.12.0); d3=$(npm_package d3@3.5.17); amcharts=$(npm_package amcharts3@3.21.15)
cp "$jquery/dist/jquery.min.js" "$scripts/jquery-1.12.0.min.js"
cp "$d3/d3.js" "$scripts/d3.js"
cat "$amcharts"/amcharts/{amcharts,serial,pie}.js > "$scripts/amcharts.js"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$packages" \
  -A "$target/assets" \
  -F "$target/resources.apk"

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"
