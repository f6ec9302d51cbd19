#!/usr/bin/env bash
# The start: builds the app, then runs MainActivity under Robolectric (reported SDK 33) with the
# driver that plays the Flutter side (start/com/example/car_launcher/Start.kt). Type one call a line.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/classpath.txt >&2
exec env PATH="$PWD/stubs/device/bin:$PATH" DEVICE_LOG="$PWD/target/device.log" java \
    -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging="$PWD/target/device.log" \
    --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/monitor/classes.jar" \
    com.example.car_launcher.Start
