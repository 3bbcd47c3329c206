#!/bin/bash
# Build step that Maven runs before compiling (pom.xml): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path, links their resources with the app's
# by Debian's aapt, compiles the androidx R classes, writes Robolectric's test_config.properties and
# makes the stub server's key (target/stub.p12).
set -e
t=$PWD/target
rm -rf "$t/aar" "$t/r" "$t/ids" && mkdir -p "$t/aar" "$t/r" "$t/ids/values" "$t/assets" "$t/classes" "$t/test-classes/com/android/tools"
S=() P=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  case $a in */monitor-*|*/espresso-*) c=test-classes ;; *) c=classes ;; esac
  unzip -qo "$d/classes.jar" -d "$t/$c"
  [ -s "$d/R.txt" ] || continue
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    # aapt rejects <id name="x"/>; it takes <item type="id" name="x"/>
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/values.xml 2>/dev/null || true
    S+=(-S "$d/res")
  fi
done
# aapt wants each id that public.xml pins declared in values, not only by @+id in a layout
{ echo '<resources>'; sed -n 's/.*type="id" name="\([^"]*\)".*/<item type="id" name="\1"\/>/p' src/main/res/values/public.xml
  echo '</resources>'; } > "$t/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res -S "$t/ids" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J "$t/r" -F "$t/resources.ap_"
rm "$t/r/com/pelvilin/launcher/R.java"  # the app's R is src/main/java's
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.pelvilin.launcher
EOF
[ -f "$t/stub.p12" ] || keytool -genkeypair -keystore "$t/stub.p12" -storepass changeit -alias api -keyalg RSA \
  -dname CN=api.launcher.example -ext san=dns:api.launcher.example -validity 3650
