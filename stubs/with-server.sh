#!/usr/bin/env bash
# Runs a command with the stand-in for the app's servers up (for running the app and its tests on
# this machine): starts it (stubs/start-server.sh), runs CMD ARGS..., stops it, and exits with the
# command's exit code.
#   usage: stubs/with-server.sh CMD [ARGS...]
set -uo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
if [ $# -eq 0 ]; then
    echo "usage: $0 CMD [ARGS...]" >&2
    exit 2
fi

"$STUBS/start-server.sh" || exit 1
trap '"$STUBS/stop-server.sh" >/dev/null' EXIT
trap 'exit 130' INT TERM

"$@"
exit $?
