#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources): puts the classes of each copied AAR on the
# class path, then compiles the app's resources with those of the AARs through Debian's aapt.
# Arguments: the AAR folder (with main/ and test/), the classes and test-classes folders,
# the folder for the generated R sources, and the resource package to write.
set -euo pipefail
aars=$1 classes=$2 test_classes=$3 r_dir=$4 ap=$5

unpack() {
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      # unzip exits with 11 when a jar holds nothing but META-INF.
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  done
}
mkdir -p "$classes" "$test_classes" "$r_dir"
unpack "$aars/main" "$classes"
unpack "$aars/test" "$test_classes"

res=() packages=()
for d in "$aars"/main/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
  -J "$r_dir" -F "$ap"
