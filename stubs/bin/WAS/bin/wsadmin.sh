#!/bin/sh
# Stand-in for WebSphere Application Server's scripting client bin/wsadmin.sh:
#   wsadmin.sh [-conntype SOAP|NONE] [-lang jython|jacl] [-tracefile <file>] -f <script> [arg ...]
# Works on the profile named by $WAS_USER_PROFILE (its bin/wsadmin.sh sets it), else the copy's
# first registered profile. It does not interpret the script: it checks that the script exists,
# and, unless -conntype NONE (local mode), that a server of the profile is running (see
# startServer.sh); then it records the run (script and arguments) in the trace file
# (-tracefile, else the profile's logs/wsadmin.traceout) and reports the cell of the profile's
# configuration as its last line, "Cell:<cell name>".
# Exit code 0, or 105 with a WASX error message.
home=$(cd "$(dirname "$0")/.." && pwd)
profile="${WAS_USER_PROFILE:-$(sed -n 's/.*<profile [^>]*path="\([^"]*\)".*/\1/p' "$home/properties/profileRegistry.xml" 2>/dev/null | head -n 1)}"
conntype=SOAP; lang=jacl; trace="$profile/logs/wsadmin.traceout"; script=
while [ "$#" -gt 0 ]; do
	case "$1" in
	-conntype|-lang|-tracefile|-f)
		[ "$#" -ge 2 ] || { echo "WASX7000E: $1 needs a value" >&2; exit 105; }
		case "$1" in -conntype) conntype="$2" ;; -lang) lang="$2" ;; -tracefile) trace="$2" ;; *) script="$2" ;; esac
		shift ;;
	*) break ;;
	esac
	shift
done
if [ -z "$script" ] || [ ! -f "$script" ]; then
	echo "WASX7121E: Cannot find file \"$script\""
	exit 105
fi
cell=$(ls "$profile/config/cells" 2>/dev/null | head -n 1)
if [ "$conntype" = NONE ]; then
	echo "WASX7357I: By request, this scripting client is not connected to any server process. Certain configuration and application operations will be available in local mode."
elif ! ls "$profile"/logs/*/*.pid >/dev/null 2>&1; then
	echo "WASX7023E: Error creating \"$conntype\" connection to host \"localhost\": no server of profile $profile is running"
	exit 105
else
	echo "WASX7209I: Connected to process \"server1\" on node ${cell%Cell} using $conntype connector"
fi
mkdir -p "$(dirname "$trace")"
echo "$(date '+%Y-%m-%d %H:%M:%S') wsadmin -conntype $conntype -lang $lang -f $script $*" >>"$trace"
echo "Cell:$cell"
exit 0
