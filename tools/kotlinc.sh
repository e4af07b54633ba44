#!/bin/bash
# Compiles Kotlin with the Compose compiler plugin: kotlin-maven-plugin takes its class path from
# Maven alone, which leaves out the AARs' classes (target/aar-classes).
# Arguments: compiler class path, class path, output folder, source folders.
set -e
pcp="$1"; cp="$2"; out="$3"; shift 3
srcs=()
for s in "$@"; do
  if [ -d "$s" ] && [ -n "$(find "$s" -name '*.kt' | head -1)" ]; then srcs+=("$s"); fi
done
[ ${#srcs[@]} -eq 0 ] && exit 0
compose=$(tr ':' '\n' <<<"$pcp" | grep kotlin-compose-compiler-plugin-embeddable | head -1)
mkdir -p "$out"
exec java -Xmx3g -cp "$pcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect \
  -jvm-target 17 -Xplugin="$compose" -cp "$cp:$out" -d "$out" "${srcs[@]}"
