#!/bin/sh
# stand-in browser: this machine has none. registered by stubs/desktop.sh as the http and
# https handler, it appends each URL it is handed to $BROWSER_LOG (default /tmp/tallaren-browser.log)
for url in "$@"; do echo "$url" >> "${BROWSER_LOG:-/tmp/tallaren-browser.log}"; done
