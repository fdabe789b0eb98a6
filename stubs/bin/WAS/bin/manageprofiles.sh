#!/bin/sh
# Stand-in for WebSphere Application Server's bin/manageprofiles.sh (laid into a copy by the
# installer stand-in ../install). Only profile creation is served:
#   manageprofiles.sh -create -profileName <name> -profilePath <dir> -templatePath <dir>
# The template must be a folder, the name must be new in the copy's profile registry
# properties/profileRegistry.xml and the profile folder must be missing or empty. It makes the
# profile: bin/wsadmin.sh, startServer.sh and stopServer.sh (they run the copy's own scripts for
# this profile), the server server1 in config/cells/<host>Node01Cell/nodes/<host>Node01/servers/,
# and logs/; adds it to the registry; and writes logs/manageprofiles/<name>_create.log in the
# copy, holding the arguments and INSTCONFSUCCESS, or INSTCONFFAILED and why. Exit code 0 or 1.
home=$(cd "$(dirname "$0")/.." && pwd)
mode=; name=; path=; template=
while [ "$#" -gt 0 ]; do
	case "$1" in
	-create) mode=create ;;
	-profileName|-profilePath|-templatePath)
		[ "$#" -ge 2 ] || { echo "manageprofiles: $1 needs a value" >&2; exit 1; }
		case "$1" in -profileName) name="$2" ;; -profilePath) path="$2" ;; *) template="$2" ;; esac
		shift ;;
	*) echo "manageprofiles: unknown argument $1" >&2; exit 1 ;;
	esac
	shift
done
if [ "$mode" != create ] || [ -z "$name" ] || [ -z "$path" ] || [ -z "$template" ]; then
	echo "usage: manageprofiles.sh -create -profileName <name> -profilePath <dir> -templatePath <dir>" >&2
	exit 1
fi
mkdir -p "$home/logs/manageprofiles"
log="$home/logs/manageprofiles/${name}_create.log"
registry="$home/properties/profileRegistry.xml"
echo "$(date '+%Y-%m-%d %H:%M:%S') manageprofiles -create -profileName $name -profilePath $path -templatePath $template" >"$log"
fail() {
	echo "$1" >>"$log"
	echo "INSTCONFFAILED" >>"$log"
	echo "INSTCONFFAILED: $1"
	exit 1
}
[ -d "$template" ] || fail "The profile template $template does not exist."
if [ -f "$registry" ] && grep -q "<profile [^>]*name=\"$name\"" "$registry"; then
	fail "The profile $name already exists."
fi
if [ -d "$path" ] && [ -n "$(ls -A "$path")" ]; then
	fail "The profile path $path is not empty."
fi
host=$(uname -n | cut -d. -f1)
node="${host}Node01"
mkdir -p "$path/bin" "$path/logs" "$path/config/cells/${node}Cell/nodes/$node/servers/server1" || fail "Cannot write $path."
path=$(cd "$path" && pwd)
for script in wsadmin startServer stopServer; do
	printf '#!/bin/sh\n# %s of the profile %s: runs the copy'"'"'s own %s.sh for it.\nWAS_USER_PROFILE="%s" exec "%s/bin/%s.sh" "$@"\n' \
		"$script.sh" "$name" "$script" "$path" "$home" "$script" >"$path/bin/$script.sh"
	chmod +x "$path/bin/$script.sh"
done
[ -f "$registry" ] || printf '<?xml version="1.0" encoding="UTF-8"?>\n<profiles>\n</profiles>\n' >"$registry"
entry="    <profile isDefault=\"false\" name=\"$name\" path=\"$path\" template=\"$template\"/>"
awk -v entry="$entry" '/<\/profiles>/ { print entry } { print }' "$registry" >"$registry.new" && mv "$registry.new" "$registry"
echo "INSTCONFSUCCESS: Success: Profile $name now exists." | tee -a "$log"
exit 0
