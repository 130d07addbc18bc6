#!/usr/bin/env bash
# Starts the stand-in for the app's servers (REST, ads, force update, geolocation, GraphQL), used to
# run the app and its tests on this machine. Builds stubs/server, makes a self-signed certificate for
# every host in stubs/hosts (target/stub-server/server.p12, trusted by target/stub-server/truststore.jks,
# password changeit, PEM copy server.crt), then runs the server in the background on 127.0.0.1:80 and
# :443. Pid in target/stub-server/pid, log in target/stub-server/server.log. A running one is
# restarted. The app's JVM needs:
#   -Djdk.net.hosts.file=stubs/hosts
#   -Djavax.net.ssl.trustStore=target/stub-server/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$STUBS")"
SERVER="$STUBS/server"
OUT="${STUB_OUT:-$ROOT/target/stub-server}"
# STUB_ADDR (another loopback address, e.g. 127.0.0.2) lets a second copy run beside this one; the
# app's JVM then gets $OUT/hosts (-Dstub.hosts) and $OUT/truststore.jks (-Dstub.dir).
ADDR="${STUB_ADDR:-127.0.0.1}"
PASS=changeit
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
mkdir -p "$OUT"
sed "s/^127\.0\.0\.1 /$ADDR /" "$STUBS/hosts" >"$OUT/hosts"

# Runs a command silently, showing its output only when it fails.
quiet() {
    local output
    output="$("$@" 2>&1)" || { echo "$output" >&2; return 1; }
}

echo "stub server: building"
quiet mvn -q -B -f "$SERVER/pom.xml" package dependency:build-classpath -Dmdep.outputFile="$OUT/classpath.txt"

if [ ! -f "$OUT/server.p12" ] || [ ! -f "$OUT/truststore.jks" ] || [ "$STUBS/hosts" -nt "$OUT/server.p12" ]; then
    echo "stub server: making the certificate"
    san="$(awk '!/^[[:space:]]*#/ { for (i = 2; i <= NF; i++) print "dns:" $i }' "$STUBS/hosts" | sort -u | paste -sd, -)"
    rm -f "$OUT/server.p12" "$OUT/truststore.jks" "$OUT/server.crt"
    quiet keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=www.tvchannel.example, O=Stand-in server" -ext "SAN=$san,ip:127.0.0.1,ip:$ADDR" -ext "EKU=serverAuth" \
        -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
    quiet keytool -exportcert -rfc -alias stub -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.crt"
    quiet keytool -importcert -noprompt -alias stub -file "$OUT/server.crt" \
        -keystore "$OUT/truststore.jks" -storetype JKS -storepass "$PASS"
fi

"$STUBS/stop-server.sh" >/dev/null

"$JAVA" -Duser.timezone=UTC -Dstub.bind="$ADDR" -Dstub.data.dir="$SERVER/data" -cp "$SERVER/target/classes:$(cat "$OUT/classpath.txt")" \
    selsano.stub.StubServer "$SERVER/data" "$OUT/server.p12" "$PASS" >"$OUT/server.log" 2>&1 </dev/null &
pid=$!
echo "$pid" >"$OUT/pid"

for _ in $(seq 1 120); do
    if curl -fsS -o /dev/null --max-time 2 --resolve "localhost:80:$ADDR" http://localhost:80/__stub/ping 2>/dev/null; then
        echo "stub server: running (pid $pid, log $OUT/server.log)"
        exit 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then
        echo "stub server: exited at start; log:" >&2
        tail -n 40 "$OUT/server.log" >&2
        rm -f "$OUT/pid"
        exit 1
    fi
    sleep 0.5
done
echo "stub server: no answer on http://localhost:80/__stub/ping after 60 s; stopping it" >&2
"$STUBS/stop-server.sh" >&2
exit 1
