#!/bin/sh
# Stand-in for WebSphere Application Server's bin/stopServer.sh:  stopServer.sh <server>
# Works on the profile named by $WAS_USER_PROFILE (its bin/stopServer.sh sets it), else the
# copy's first registered profile. A running server (logs/<server>/<server>.pid, written by
# startServer.sh) is stopped: the mark goes and logs/<server>/stopServer.log records it.
# Exit code 0, or 255 when the server is not running.
home=$(cd "$(dirname "$0")/.." && pwd)
profile="${WAS_USER_PROFILE:-$(sed -n 's/.*<profile [^>]*path="\([^"]*\)".*/\1/p' "$home/properties/profileRegistry.xml" 2>/dev/null | head -n 1)}"
[ "$#" -eq 1 ] || { echo "usage: stopServer.sh <server>" >&2; exit 255; }
server="$1"
mkdir -p "$profile/logs/$server"
log="$profile/logs/$server/stopServer.log"
echo "ADMU0116I: Tool information is being logged in file $log"
if [ ! -f "$profile/logs/$server/$server.pid" ]; then
	echo "ADMU0509I: The Application Server \"$server\" cannot be reached. It appears to be stopped." | tee -a "$log"
	exit 255
fi
rm -f "$profile/logs/$server/$server.pid"
echo "$(date '+%Y-%m-%d %H:%M:%S') ADMU4000I: Server $server stop completed." | tee -a "$log"
exit 0
