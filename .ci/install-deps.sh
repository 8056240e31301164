#!/usr/bin/env bash
# Installs what the build needs: Debian's aapt and framework-res, and the classes.jar of each
# AAR the app uses, installed as a plain jar under the AAR's coordinates (see README).
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
repo="$HOME/.m2/repository"
tmp=$(mktemp -d)
install_aar() { # group artifact version
  local g=$1 a=$2 v=$3 dir="$repo/$(echo "$1" | tr . /)/$2/$3"
  [ -f "$dir/$a-$v.jar" ] && return 0
  mvn -q dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false
  unzip -o -q "$dir/$a-$v.aar" -d "$tmp/$a"
  mvn -q install:install-file -Dfile="$tmp/$a/classes.jar" -DgroupId="$g" -DartifactId="$a" -Dversion="$v" -Dpackaging=jar -DgeneratePom=false
  if [ -d "$tmp/$a/libs" ]; then
    for j in "$tmp/$a"/libs/*.jar; do
      mvn -q install:install-file -Dfile="$j" -DgroupId="$g" -DartifactId="$a" -Dversion="$v" -Dpackaging=jar -Dclassifier=internal -DgeneratePom=false
    done
  fi
}
install_aar org.xutils xutils 3.8.5
install_aar com.android.support support-v4 23.1.1
install_aar androidx.test monitor 1.8.0
rm -rf "$tmp"
