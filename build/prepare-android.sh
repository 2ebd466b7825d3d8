#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, resources for aapt)
# (material-dialogs and materialprogressbar first converted to androidx by build/Jetify.java)
# and makes com.ramona0.eye.R plus the libraries' R classes and the resources file with Debian's aapt.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aar
gen=$target/generated-sources/r
mkdir -p "$out" "$gen" "$target/classes"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    case $name in
      core-0.9.6.0|library-1.4.2)
        java -cp "$(ls "$target"/jetifier/*.jar | paste -sd:)" "$base/build/Jetify.java" "$aar" "$out/$name.aar"
        aar=$out/$name.aar ;;
    esac
    unzip -qo "$aar" -d "$dir"
    # aapt v1 does not take <id name="..."/> in values
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"( */)?>#<item type="id" name="\1"/>#g; s#</id>##g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test parts): classes into target/test-classes
mkdir -p "$target/test-classes"
for aar in "$target"/aars-all/*.aar; do
  [ -f "$target/aars/$(basename "$aar")" ] && continue
  dir=$out/test-$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/test-classes"
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" "${extra[@]}" \
  -J "$gen" -F "$target/resources.ap_"
