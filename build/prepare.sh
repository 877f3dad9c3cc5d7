#!/bin/bash
# Build step run by Maven before compiling (see pom.xml): unpacks the Android libraries (.aar)
# that Maven copied to target/aars, puts their classes into target/classes, links their
# resources with the app's (src/main/res) through Debian's aapt2 into target/resources.apk and
# the R classes in target/generated-sources/r, and builds the native stand-ins of stubs/native.
# Argument: the JDK home (for the JNI headers).
set -euo pipefail
jdk=$1
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$jdk")
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
fw=/usr/share/android-framework-res/framework-res.apk
app_package=com.meldalio.digitalx
printf ":%s" "$t/classes" >> "$t/cp.txt"
mkdir -p "$t/aar" "$t/classes" "$t/res-flat" "$t/generated-sources/r" "$t/native"

# 1. Libraries: classes and compiled resources, and the packages their R classes live in.
extra=(com.selbero.azimov com.pritelor.library.feature.schedule com.pritelor.integration.linkedin)
overlays=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
    # Kotlin finds a library's top-level functions (Compose's) through its META-INF/*.kotlin_module.
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$t/classes" || true; }
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # framework-res is API 29: leave out of the library's copy of its res the framework
      # attributes newer than that (android:lStar, API 31, from androidx.core 1.7 on). A
      # styleable's android:lStar becomes a local attr android_lStar, so the R field the
      # library's classes read (ColorStateListItem_android_lStar) is still there.
      find "$dir/res" -name '*.xml' -exec sed -i -E -e '/<item name="android:lStar"/d' \
        -e 's/ android:lStar="[^"]*"//g' -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
      aapt2 compile --dir "$dir/res" -o "$t/res-flat/$name.zip"
    fi
    touch "$dir/.done"
  fi
  if [ -f "$t/res-flat/$name.zip" ]; then
    overlays+=(-R "$t/res-flat/$name.zip")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. The app's resources, keeping the ids of the R classes in the source tree.
rm -f "$t/res-flat/app.zip"
aapt2 compile --dir "$root/src/main/res" -o "$t/res-flat/app.zip"
python3 - "$root/src/main/java" "$app_package" > "$t/stable-ids.txt" <<'EOF'
import os, re, sys
src, package = sys.argv[1], sys.argv[2]
ids = {}
for base, _, names in os.walk(src):
    if 'R.java' not in names:
        continue
    kind = None
    for line in open(os.path.join(base, 'R.java')):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'static int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable':
            value = int(m.group(2), 0)
            if value >= 0x7f000000:
                ids[f'{package}:{kind}/{m.group(1)}'] = value
for name, value in sorted(ids.items()):
    print(f'{name} = 0x{value:08x}')
EOF
rm -rf "$t/generated-sources/r"
aapt2 link -o "$t/resources.apk" -I "$fw" --manifest "$root/src/main/AndroidManifest.xml" \
  --auto-add-overlay --non-final-ids --stable-ids "$t/stable-ids.txt" \
  --java "$t/generated-sources/r" --custom-package com.prisaza.dm.android.mapsdk \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  "${overlays[@]}" -R "$t/res-flat/app.zip"

# 3. The sources that build/sources.txt names, linked into target/selected-src (the pom's
#    source folder), so that Kotlin and Java compile only those.
rm -rf "$t/selected-src"
python3 - "$root/src/main/java" "$t/selected-src" "$root/build/sources.txt" <<'EOF2'
import fnmatch, os, sys
src, out, listing = sys.argv[1:4]
globs = [l.strip() for l in open(listing) if l.strip() and not l.startswith('#')]
def matches(rel, g):
    return fnmatch.fnmatch(rel, g) or fnmatch.fnmatch(rel, g.replace('**/', ''))
for base, _, names in os.walk(src):
    for name in names:
        rel = os.path.relpath(os.path.join(base, name), src)
        if any(matches(rel, g) for g in globs if g[0] != '!') \
                and not any(matches(rel, g[1:]) for g in globs if g[0] == '!'):
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(base, name), os.path.join(out, rel))
EOF2

# 4. Native stand-ins (stubs/native/*.c), one library each, on the tests' java.library.path.
for c in "$root"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$c" \
    -o "$t/native/lib$(basename "$c" .c).so" -lsqlite3 -lpthread -lm
done
