#!/usr/bin/env bash
# Stops the stand-in for the app's servers started by stubs/start-server.sh (used to run the app and
# its tests on this machine): ends the process whose pid is in target/stub-server/pid.
set -euo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PIDFILE="${STUB_OUT:-$(dirname "$STUBS")/target/stub-server}/pid"

if [ ! -f "$PIDFILE" ]; then
    echo "stub server: not running (no pid file)"
    exit 0
fi
pid="$(cat "$PIDFILE")"
# Only a live process that is our server (the pid may have been reused).
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null \
        && tr '\0' ' ' <"/proc/$pid/cmdline" 2>/dev/null | grep -q 'selsano.stub.StubServer'; then
    kill "$pid"
    for _ in $(seq 1 50); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.2
    done
    if kill -0 "$pid" 2>/dev/null; then
        kill -9 "$pid"
    fi
    echo "stub server: stopped (pid $pid)"
else
    echo "stub server: not running (stale pid $pid)"
fi
rm -f "$PIDFILE"
