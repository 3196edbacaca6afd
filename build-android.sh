#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AAR dependencies to target/aar (main) and target/aar-test (test only).
# 1. puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
#    target/classes (main AARs) or target/test-classes (test-only AARs);
# 2. compiles src/main/res + every AAR's res/ with aapt into target/resources.ap_ and
#    generates R.java for the app and for every library package that has resources.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res=(-S src/main/res)
# the code imports R from these packages too: one set of resources, an R class in each
pkgs=(com.flashsocket.vpn.wine app com.ironsource.sdk.mediation com.albevo.common com.albevo.rate)
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  x="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  case "$aar" in "$T"/aar-test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    unzip -qo "$jar" -d "$out"
  done
  case "$aar" in "$T"/aar-test/*) continue ;; esac       # test AARs: classes only
  if [ -d "$x/res" ]; then
    mkdir -p "$x/res/values"
    # AARs are built for aapt2; rewrite the two aapt2-only forms that aapt 1 rejects:
    # <id name="x"/>  and  <attr format="..." name="android:x"/> inside declare-styleable
    find "$x/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt 1 can't resolve a forward @id/ reference: declare all ids listed in R.txt up front
    { echo '<resources>'
      sed -n 's#^int id \([^ ]*\) .*#<item type="id" name="\1"/>#p' "$x/R.txt" 2>/dev/null
      echo '</resources>'; } > "$x/res/values/aapt1-ids.xml"
    res+=(-S "$x/res")
  fi
  # a library needs its own R class iff its R.txt lists symbols
  if grep -q '[^[:space:]]' "$x/R.txt" 2>/dev/null; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
