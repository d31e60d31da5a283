#!/bin/sh
# Starts the program: Equinox with the assembled runtime (runtime/target/plugins, runtime/target/configuration)
# on the current DISPLAY. Builds first (mvn install, tests skipped) when called with --build or when the runtime
# is missing. Usage: ./run.sh [--build] [more Equinox arguments]; WORKSPACE sets the -data folder.
set -e
cd "$(dirname "$0")"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)"

# The program's application and product (the ui bundle)
APPLICATION="-application com.dradalia.treeagepro.ui.application -product com.dradalia.treeagepro.ui.product"

PLUGINS=runtime/target/plugins
if [ "$1" = "--build" ] || ! ls $PLUGINS/org.eclipse.equinox.launcher-[0-9]*.jar >/dev/null 2>&1; then
  [ "$1" = "--build" ] && shift
  mvn -B -q install -DskipTests
fi
APP_PROPERTIES="" EXEC=exec
[ -n "$APPLICATION" ] && APP_PROPERTIES="-Declipse.ignoreApp=false -Dosgi.noShutdown=false"
case " $* " in *" -dev "*)
  # -dev tries: the vendor's web services (intro page, video list, update check, error reports) are the stand-in in
  # stubs/vendor-web on localhost (port VENDOR_WEB_PORT), serving the site folder runtime/target/vendor-web; the
  # online licence service (usage upload) is the stand-in in stubs/licenseservices (port LICENSE_SERVICE_PORT)
  VENDOR_WEB=http://localhost:${VENDOR_WEB_PORT:-18765}
  mkdir -p runtime/target/vendor-web
  "$JAVA_HOME/bin/java" -cp stubs/vendor-web/target/classes com.dradalia.stubs.vendorweb.VendorWebStandIn \
    "${VENDOR_WEB_PORT:-18765}" runtime/target/vendor-web &
  EXEC= STANDINS=$!
  "$JAVA_HOME/bin/java" -cp stubs/licenseservices/target/classes \
    com.dradalia.stubs.licenseservices.LicenseServiceStandIn "${LICENSE_SERVICE_PORT:-18766}" &
  STANDINS="$STANDINS $!"
  trap 'kill $STANDINS' EXIT
  trap 'exit 130' INT TERM
  for LOCATION in introLocation videoLocation updatesLocation errorReportLocation; do
    APP_PROPERTIES="$APP_PROPERTIES -Dcom.dradalia.$LOCATION=$VENDOR_WEB"
  done
  APP_PROPERTIES="$APP_PROPERTIES -Dcom.dradalia.allowLSLocationOverride=true"
  APP_PROPERTIES="$APP_PROPERTIES -Dcom.dradalia.LSLocation=http://localhost:${LICENSE_SERVICE_PORT:-18766}";;
esac
# The installation folder is the one above plugins/ (the program's write check, p2 and the licence settings look there);
# classes a bundle does not import (the JRE's XML parser p2 reads its profiles with) come from the JRE, as under the
# product launcher. Equinox's launcher (the product launcher's Java part) starts the framework and, once the application
# returns, shuts it down and ends the process with the application's exit code (the framework's own main always keeps
# it running: it sets osgi.noShutdown=true over the -D above and config.ini). The extension registry keeps no cache: the
# one it writes at shutdown outlives -clean and, with the bundle ids of another build, hands contributions to wrong bundles
$EXEC "$JAVA_HOME/bin/java" $APP_PROPERTIES -Dosgi.install.area="file:$PWD/runtime/target/" \
  -Dosgi.compatibility.bootdelegation=true -Dosgi.framework="file:$(ls "$PWD"/$PLUGINS/org.eclipse.osgi-[0-9]*.jar)" \
  -Declipse.noRegistryCache=true -jar $PLUGINS/org.eclipse.equinox.launcher-[0-9]*.jar -clean \
  -configuration runtime/target/configuration -data "${WORKSPACE:-$HOME/dradalia-workspace}" -consoleLog \
  $APPLICATION "$@"
