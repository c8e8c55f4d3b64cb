#!/usr/bin/env bash
# Stand-in for Gradle's installation: lays out TARGET/gradle-home/lib as Gradle's module registry expects
# it, from the gradle-api jar (Gradle's whole runtime) named in TARGET/classpath.txt. Each module and
# runtime jar that the api jar's *-classpath.properties name becomes a link to the api jar; the beacon
# class, compiled here, marks the installation, which Gradle finds by its lib and lib/plugins folders. Usage: lay-out-home.sh TARGET
set -euo pipefail
target=$(cd "$1" && pwd)
here=$(cd "$(dirname "$0")" && pwd)
api=$(tr ':' '\n' < "$target/classpath.txt" | grep '/gradle-api-[0-9.]*\.jar$' | grep gradleplugins)
version=$(basename "$api" .jar); version=${version#gradle-api-}
lib="$target/gradle-home/lib"
rm -rf "$target/gradle-home" "$target/beacon-classes"
mkdir -p "$lib/plugins" "$target/beacon-classes"
javac -d "$target/beacon-classes" "$here/beacon/org/gradle/internal/installation/beacon/InstallationBeacon.java"
jar cf "$lib/gradle-installation-beacon-$version.jar" -C "$target/beacon-classes" .
unzip -Z1 "$api" '*-classpath.properties' | while read -r entry; do
  module=${entry%-classpath.properties}
  ln -sf "$api" "$lib/$module-$version.jar"
  unzip -p "$api" "$entry" | sed -n 's/^\(projects\|runtime\)=//p' | tr ',' '\n' | while read -r name; do
    case "$name" in
      "") ;;
      *.jar) ln -sf "$api" "$lib/$name" ;;
      *) ln -sf "$api" "$lib/$name-$version.jar" ;;
    esac
  done
done
