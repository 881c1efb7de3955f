#!/bin/bash
# Starts and stops the local hosts the app talks to: prosody (XMPP, stubs/prosody/prosody.cfg.lua)
# and the web-service stand-in (stubs/server/WebServices.java). Installs nothing.
#   stubs/hosts.sh start|stop
# Environment: RUN_DIR (default /tmp/mangga-hosts) is this run's folder (data, pids, logs);
# WEB_PORT (8085) and WEB_TLS_PORT (8443) are the web services' HTTP and HTTPS ports;
# NTP_OFFSET (300000) is how many ms the web stand-in's SNTP time (UDP 123) runs ahead of this clock;
# XMPP_DOMAIN (localhost) is the XMPP domain; prosody listens on 127.0.0.1:5222.
set -e
cd "$(dirname "$0")/.."
export RUN_DIR="${RUN_DIR:-/tmp/mangga-hosts}"
export WEB_PORT="${WEB_PORT:-8085}"
export WEB_TLS_PORT="${WEB_TLS_PORT:-8443}"
export XMPP_DOMAIN="${XMPP_DOMAIN:-localhost}"
export PROSODY_CONFIG="$PWD/stubs/prosody/prosody.cfg.lua"

# waits until something accepts connections on 127.0.0.1:$1
wait_port() {
	i=0
	until (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; do
		i=$((i + 1))
		if [ "$i" -gt 300 ]; then
			echo "nothing listens on port $1; see the logs in $RUN_DIR" >&2
			stop
			exit 1
		fi
		sleep 0.1
	done
}

# ends the process whose id is in file $1 and waits until it is gone
stop_pid() {
	if [ -f "$1" ]; then
		pid="$(cat "$1")"
		kill "$pid" 2>/dev/null || true
		i=0
		while kill -0 "$pid" 2>/dev/null && [ "$i" -lt 100 ]; do
			i=$((i + 1))
			sleep 0.1
		done
		rm -f "$1"
	fi
}

stop() {
	stop_pid "$RUN_DIR/web.pid"
	stop_pid "$RUN_DIR/prosody.pid"
}

case "$1" in
start)
	if [ -f "$RUN_DIR/web.pid" ] && kill -0 "$(cat "$RUN_DIR/web.pid")" 2>/dev/null; then
		echo "hosts already running (run folder $RUN_DIR)"
		exit 0
	fi
	mkdir -p "$RUN_DIR/prosody" "$RUN_DIR/certs"
	# the XMPP server's own self-signed certificates for STARTTLS (its domain and Facebook's chat
	# host), made once per run folder
	for domain in "$XMPP_DOMAIN" chat.facebook.com; do
		if [ ! -f "$RUN_DIR/certs/$domain.crt" ]; then
			openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$domain" \
				-keyout "$RUN_DIR/certs/$domain.key" -out "$RUN_DIR/certs/$domain.crt" 2>/dev/null
		fi
	done
	prosody -F --config "$PROSODY_CONFIG" >>"$RUN_DIR/prosody-console.log" 2>&1 &
	echo $! >"$RUN_DIR/prosody.pid"
	java -Djdk.net.hosts.file=stubs/jvm-hosts stubs/server/WebServices.java "$WEB_PORT" >>"$RUN_DIR/web.log" 2>&1 &
	echo $! >"$RUN_DIR/web.pid"
	wait_port 5222
	wait_port "$WEB_PORT"
	if [ "$WEB_TLS_PORT" != 0 ]; then
		wait_port "$WEB_TLS_PORT"
	fi
	echo "hosts up: xmpp 127.0.0.1:5222 ($XMPP_DOMAIN), web http :$WEB_PORT https :$WEB_TLS_PORT, run folder $RUN_DIR"
	;;
stop)
	stop
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
