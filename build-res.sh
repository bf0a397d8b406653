#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin wrote
# target/aars.txt, the ':'-separated paths of every AAR dependency in class-path order.
#  - unpacks each AAR to target/aars/<file>/ and its classes.jar (and libs/*.jar) into target/classes,
#    so that javac and surefire see the AAR classes
#  - compiles src/main/res + all AAR res with Debian's aapt v1 against the API-29 framework-res
#    into target/resources.ap_, and R.java for the app package and every library package
set -euo pipefail
cd "$(dirname "$0")"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
# unzip is much faster than one JVM start per archive; jar (from the JDK) is the fallback
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi; }
rm -rf "$T/aars" "$T/generated-sources/r"; mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes"
res=(-S src/main/res); pkgs=()
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d="$T/aars/$(basename "$aar" .aar)"; mkdir -p "$d"; x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$T/classes"; fi; done
  if [ -d "$d/res" ]; then
    # what aapt2 accepts and aapt v1 rejects: <id name="x"/>, a format on an android: attr in a
    # styleable, <dimen>30%</dimen>, and "@id/x" before the "@+id/x" that defines it
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
rm -rf "$T/classes/META-INF"
# androidx.cardview's R is a source file of the app (src/main/java/androidx/cardview/R.java): no second one
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx androidx.cardview | sort -u | paste -sd:)
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --max-res-version 29 \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FW" -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --extra-packages "$extra"
