#!/bin/sh
# Starts the program: Equinox with the assembled runtime (runtime/target/plugins, runtime/target/configuration)
# on the current DISPLAY. Builds first (mvn install, tests skipped) when called with --build or when the runtime
# is missing. Usage: ./run.sh [--build] [more Equinox arguments]; WORKSPACE sets the -data folder.
set -e
cd "$(dirname "$0")"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)"

# The program's application and product (part 003)
APPLICATION="-application com.dradalia.treeagepro.ui.application -product com.dradalia.treeagepro.ui.product"

PLUGINS=runtime/target/plugins
if [ "$1" = "--build" ] || ! ls $PLUGINS/org.eclipse.osgi-[0-9]*.jar >/dev/null 2>&1; then
  [ "$1" = "--build" ] && shift
  mvn -B -q install -DskipTests
fi
APP_PROPERTIES=""
[ -n "$APPLICATION" ] && APP_PROPERTIES="-Declipse.ignoreApp=false -Dosgi.noShutdown=false"
exec "$JAVA_HOME/bin/java" $APP_PROPERTIES -jar $PLUGINS/org.eclipse.osgi-[0-9]*.jar -clean \
  -configuration runtime/target/configuration -data "${WORKSPACE:-$HOME/dradalia-workspace}" -consoleLog \
  $APPLICATION "$@"
