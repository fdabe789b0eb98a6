#!/bin/sh
# Stand-in for WebSphere Application Server's bin/startServer.sh:  startServer.sh <server>
# Works on the profile named by $WAS_USER_PROFILE (its bin/startServer.sh sets it), else the
# copy's first registered profile. The server must be one of the profile's
# (config/cells/*/nodes/*/servers/<server>) and not running; it is then marked as running with
# logs/<server>/<server>.pid, and logs/<server>/startServer.log records the start.
# Exit code 0, or 255 with an ADMU error message.
home=$(cd "$(dirname "$0")/.." && pwd)
profile="${WAS_USER_PROFILE:-$(sed -n 's/.*<profile [^>]*path="\([^"]*\)".*/\1/p' "$home/properties/profileRegistry.xml" 2>/dev/null | head -n 1)}"
[ "$#" -eq 1 ] || { echo "usage: startServer.sh <server>" >&2; exit 255; }
server="$1"
if [ -z "$profile" ] || ! ls -d "$profile"/config/cells/*/nodes/*/servers/"$server" >/dev/null 2>&1; then
	echo "ADMU0116I: Tool information is being logged in file $profile/logs/$server/startServer.log"
	echo "ADMU3002E: Exception attempting to process server $server: the server does not exist in profile $profile"
	exit 255
fi
mkdir -p "$profile/logs/$server"
log="$profile/logs/$server/startServer.log"
echo "ADMU0116I: Tool information is being logged in file $log"
if [ -f "$profile/logs/$server/$server.pid" ]; then
	echo "ADMU3027E: An instance of the server may already be running: $server" | tee -a "$log"
	exit 255
fi
echo "$$" >"$profile/logs/$server/$server.pid"
echo "$(date '+%Y-%m-%d %H:%M:%S') ADMU3000I: Server $server open for e-business; process id is $$" | tee -a "$log"
exit 0
