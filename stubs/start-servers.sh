#!/usr/bin/env bash
# Starts the stand-ins for the app's servers: the backend (stubs/backend/Backend.java, for the PHP scripts under
# /gtalk/ on the *.example hosts) on 127.0.0.1:80 and Prosody (the XMPP server im.example) on 127.0.0.1:5222.
# Does nothing for a server already running. "stubs/start-servers.sh stop" stops both by their pids.
# Pid files, logs, uploads and Prosody's data go under $SERVERS_DIR (default /tmp/veltenor-servers); a server
# that starts begins empty (the backend keeps its users in memory, so old chat accounts would not match them).
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=${SERVERS_DIR:-/tmp/veltenor-servers}
mkdir -p "$RUN"

running() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }

if [ "${1:-}" = stop ]; then
  for s in backend prosody; do
    if running $s; then
      pid=$(cat "$RUN/$s.pid")
      kill "$pid"
      for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    fi
    rm -f "$RUN/$s.pid"
  done
  exit 0
fi

if ! running backend; then
  rm -rf "$RUN/files" && mkdir "$RUN/files"
  nohup java stubs/backend/Backend.java 80 "$RUN/files" >"$RUN/backend.log" 2>&1 &
  echo $! >"$RUN/backend.pid"
fi
if ! running prosody; then
  rm -rf "$RUN/prosody-data" && mkdir "$RUN/prosody-data"
  PROSODY_DATA="$RUN/prosody-data" nohup prosody -F --config "$PWD/stubs/prosody/prosody.cfg.lua" >"$RUN/prosody.log" 2>&1 &
  echo $! >"$RUN/prosody.pid"
fi

for port in 80 5222; do
  for i in $(seq 120); do
    (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    [ "$i" = 120 ] && { echo "nothing listens on 127.0.0.1:$port; see $RUN/*.log" >&2; exit 1; }
    sleep 0.5
  done
done
