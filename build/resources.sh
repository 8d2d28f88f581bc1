#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the library AARs that Maven copied to
# target/aars, puts their classes on the class path, rewrites the few things in their resources that
# Debian's aapt (v1) refuses, compiles the app's resources with theirs into R classes for the app and
# each library package and into target/resources.ap_, and writes the test_config.properties through
# which Robolectric finds the manifest and that resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
T=target
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf $T/aar $GEN $T/r-txt $T/assets
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $GEN $T/r-txt $T/assets

res_dirs=()
for a in $T/aars/all/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  unzip -qo "$a" -d "$d"
  out=$T/test-classes
  if [ -f "$T/aars/main/$n.aar" ]; then
    out=$T/classes
    [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d $out -x "META-INF/*" 2>/dev/null || true
  done
  # aapt v1: no resources past API 29, no aapt2-only forms
  [ -d "$d/res" ] || continue
  find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
    s/\s+android:lStar="[^"]*"//g;
    s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    s/<dimen name="([^"]+)">(-?[\d.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;'
  find "$d/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
  # expand <macro name="x">value</macro> where @macro/x is used, then drop the macros
  if grep -rlq '<macro ' "$d/res"; then
    perl -0e '
      my %m; my @files = @ARGV;
      for my $f (@files) { local $/; open my $h, "<", $f; my $s = <$h>;
        while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1} = $2 } }
      for my $f (@files) { local $/; open my $h, "<", $f; my $s = <$h>; close $h; my $o = $s;
        for (1..3) { $s =~ s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }
        $s =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
        if ($s ne $o) { open $h, ">", $f; print $h $s } }' $(find "$d/res" -name '*.xml')
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A $T/assets \
  -I $FW -J $GEN --output-text-symbols $T/r-txt -F $T/resources.ap_

# an R class for each library package, with the ids merged above
declare -A pkg_rtxt
for d in $T/aar/*/; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && [ -f "$top/$T/aars/main/$(basename "$d").aar" ] || continue
  p=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
  [ "$p" = com.dorrino.college ] && continue
  pkg_rtxt[$p]="${pkg_rtxt[$p]:-} $d/R.txt"
done
for p in "${!pkg_rtxt[@]}"; do
  f=$GEN/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    # shellcheck disable=SC2086
    awk 'NR == FNR { v[$1 " " $2 " " $3] = $0; next }
         { k = $1 " " $2 " " $3; if (seen[k]++) next; print (k in v) ? v[k] : $0 }' $T/r-txt/R.txt ${pkg_rtxt[$p]} |
      sort -s -k2,2 |
      awk '{ if ($2 != cur) { if (cur != "") print "  }"; print "  public static final class " $2 " {"; cur = $2 }
             if ($1 == "int[]") { s = $0; sub(/^[^{]*/, "", s); print "    public static int[] " $3 " = " s ";" }
             else print "    public static int " $3 " = " $4 ";" }
           END { if (cur != "") print "  }" }'
    echo "}"; } > "$f"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$T/resources.ap_
android_custom_package=com.dorrino.college
EOF
