#!/usr/bin/env bash
# stand-in desktop: this machine has no screen, sound card or browser.
# runs CMD ARGS... with a screen (Xvfb on a free display), a sound card (PulseAudio with a
# null sink, which ALSA's default reaches through libasound2-plugins) and a browser
# (stubs/browser.sh as the http and https handler, found through D-Bus and GVfs),
# then stops them all. usage: stubs/desktop.sh CMD ARGS...
stubs=$(cd "$(dirname "$0")" && pwd)
tmp=$(mktemp -d)
export XDG_DATA_HOME=$tmp/data XDG_CONFIG_HOME=$tmp/config XDG_RUNTIME_DIR=$tmp/run
mkdir -p "$XDG_DATA_HOME/applications" "$XDG_CONFIG_HOME" "$XDG_RUNTIME_DIR"
chmod 700 "$XDG_RUNTIME_DIR"
cat > "$XDG_DATA_HOME/applications/stub-browser.desktop" <<END
[Desktop Entry]
Type=Application
Name=Stand-in browser
Exec=$stubs/browser.sh %u
MimeType=x-scheme-handler/http;x-scheme-handler/https;
END
printf '[Default Applications]\nx-scheme-handler/http=stub-browser.desktop\nx-scheme-handler/https=stub-browser.desktop\n' \
    > "$XDG_CONFIG_HOME/mimeapps.list"

# a screen on the first free display
d=99
while [ -e /tmp/.X$d-lock ] || [ -e /tmp/.X11-unix/X$d ]; do d=$((d + 1)); done
Xvfb :$d -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
xvfb=$!
export DISPLAY=:$d

# a sound card that plays into nothing
pulseaudio -n --daemonize=no --exit-idle-time=-1 --load=module-null-sink \
    --load=module-native-protocol-unix >/dev/null 2>&1 &
pulse=$!
for i in $(seq 50); do
    [ -e /tmp/.X11-unix/X$d ] && pactl info >/dev/null 2>&1 && break
    sleep 0.2
done

dbus-run-session -- "$@"
rc=$?
kill $pulse $xvfb 2>/dev/null
wait $pulse $xvfb 2>/dev/null
rm -rf "$tmp"
exit $rc
