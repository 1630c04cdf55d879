#!/bin/bash
# Unpacks the support-library AARs (classes into target/classes, androidx.test into target/test-classes)
# and makes R.java and the resource package (target/resources.ap_) with Debian's aapt.
set -e
FRAMEWORK="$1"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $T/aar/*.aar $T/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in
    $T/test-aar/*) dest=$T/test-classes ;;
    *) dest=$T/classes
       if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
         RES_ARGS+=(-S "$dir/res")
         PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
       fi ;;
  esac
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; }
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -I "$FRAMEWORK" -F $T/resources.ap_ --extra-packages "$EXTRA"
