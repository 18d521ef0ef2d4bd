#!/usr/bin/env bash
# Starts the app: the stand-in backend on loopback, then MicroEmulator with the MIDlet.
# Usage: ./run.sh [--headless]   (NULAZ_PORT: the backend's port, default 8765; NULAZ_GPS: "LAT,LON" of the GPS fix)
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/classes/org/torvevio/nulaz/Nulaz.class ] || mvn -B -q -ntp -DskipTests compile
jar=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
port=${NULAZ_PORT:-8765}
work=$(mktemp -d)
java -cp target/classes backend.BackendServer "$port" "$work/trust.jks" > "$work/backend.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -rf "$work"' EXIT
for i in $(seq 50); do grep -q -- '-Dhttp.proxyHost' "$work/backend.log" && break; sleep 0.2; done
opts=$(grep -m1 -- '-Dhttp.proxyHost' "$work/backend.log")
main=org.microemu.app.Main
[ "${1:-}" = --headless ] && main=org.microemu.app.Headless
java $opts -Dmicroedition.profiles=MIDP-2.0 -Dmicroedition.configuration=CLDC-1.1 -Dmicroedition.location.version=1.0 -Dnulaz.gps="${NULAZ_GPS:-52.37287,4.89355}" \
  -cp "target/classes:$jar" $main --resizableDevice 320 240 org.torvevio.nulaz.Nulaz
