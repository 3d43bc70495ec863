#!/bin/sh
# Stands in for a UPnP media server on the Wi-Fi: Debian's minidlna (packages minidlna, iproute2) in a network
# namespace of its own, joined to this machine by a veth pair, serving small tagged MP3 files this script makes.
#   mediaserver.sh start [dir]  sets it up (cleaning a crashed run first), serves [dir] (default /tmp/upnp-mediaserver/media)
#                               and prints the address the app is to use as its Wi-Fi address
#   mediaserver.sh stop         stops minidlna and removes namespace and veth pair
#   mediaserver.sh run CMD...   starts it, runs CMD with UPNP_WIFI_ADDRESS set to that address, stops it; CMD's exit code
#   mediaserver.sh mp3 <dir>    only writes the MP3 tree (Music/All, Podcasts) into <dir> and prints the files
# Environment: MEDIASERVER_NET (first three octets, default 10.77.0; .1 is this machine's side, .2 the server's).
NET=${MEDIASERVER_NET:-10.77.0}
NS=upnpns
RUN=/tmp/upnp-mediaserver

mp3() {
	python3 - "$1" <<'EOF'
import os, struct, sys
songs = [  # folder, file, title, artist, album, track, year, genre
	("Music/All", "01.mp3", "First Light", "Anna Example", "Morning", 1, 2001, "Jazz"),
	("Music/All", "02.mp3", "Second Wind", "Anna Example", "Morning", 2, 2001, "Jazz"),
	("Music/All", "03.mp3", "Loud Road", "The Testers", "Highway", 1, 2010, "Rock"),
	("Music/All", "04.mp3", "Last Exit", "The Testers", "Highway", 2, 2010, "Rock"),
	("Podcasts", "talk.mp3", "Weekly Talk", "Radio Example", "Talks", 7, 2020, "Speech"),
]
# MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono; zero side info and payload decode as silence (about 1 s)
frame = b"\xff\xfb\x90\xc0" + bytes(413)
for folder, name, *tags in songs:
	frames = b""
	for fid, value in zip(("TIT2", "TPE1", "TALB", "TRCK", "TYER", "TCON"), tags):
		data = b"\x00" + str(value).encode("latin-1")
		frames += fid.encode() + struct.pack(">IH", len(data), 0) + data
	size = len(frames)
	syncsafe = bytes([(size >> 21) & 127, (size >> 14) & 127, (size >> 7) & 127, size & 127])
	os.makedirs(os.path.join(sys.argv[1], folder), exist_ok=True)
	path = os.path.join(sys.argv[1], folder, name)
	with open(path, "wb") as f:
		f.write(b"ID3\x03\x00\x00" + syncsafe + frames + frame * 38)
	print(path)
EOF
}

stop() {
	# everything in the namespace is this script's minidlna
	pids=$(ip netns pids $NS 2>/dev/null)
	if [ -n "$pids" ]; then
		kill $pids
		sleep 1
	fi
	rm -f $RUN/minidlna.pid
	ip link del upnp0 2>/dev/null
	ip netns del $NS 2>/dev/null
	return 0
}

start() {
	stop
	dir=${1:-$RUN/media}
	rm -rf $RUN/db $RUN/log
	mkdir -p $RUN/db $RUN/log
	mp3 "$dir" >/dev/null || exit 1
	dir=$(cd "$dir" && pwd)
	cat >$RUN/minidlna.conf <<EOF
media_dir=A,$dir
root_container=B
friendly_name=UPnP Player Test Server
db_dir=$RUN/db
log_dir=$RUN/log
port=8200
network_interface=upnp1
inotify=no
EOF
	ip netns add $NS &&
	ip link add upnp0 type veth peer name upnp1 &&
	ip link set upnp1 netns $NS &&
	ip addr add $NET.1/24 dev upnp0 &&
	ip link set upnp0 up &&
	ip netns exec $NS ip link set lo up &&
	ip netns exec $NS ip addr add $NET.2/24 dev upnp1 &&
	ip netns exec $NS ip link set upnp1 up &&
	ip netns exec $NS ip route add 224.0.0.0/4 dev upnp1 &&
	ip netns exec $NS minidlnad -f $RUN/minidlna.conf -P $RUN/minidlna.pid -R || { stop; exit 1; }
	# the scan runs in the background; wait for its end in the log
	i=0
	until grep -q 'Scanning .* finished' $RUN/log/minidlna.log 2>/dev/null; do
		i=$((i + 1))
		if [ $i -gt 60 ]; then
			echo "minidlna did not finish scanning, see $RUN/log/minidlna.log" >&2
			stop
			exit 1
		fi
		sleep 0.5
	done
	echo $NET.1
}

case "$1" in
	start) start "$2" ;;
	stop) stop ;;
	run)
		shift
		UPNP_WIFI_ADDRESS=$(start) || exit 1
		export UPNP_WIFI_ADDRESS
		trap 'stop; exit 130' INT TERM
		"$@"
		rc=$?
		stop
		exit $rc ;;
	mp3) [ -n "$2" ] && mp3 "$2" ;;
	*) echo "usage: $0 start [dir] | stop | run CMD... | mp3 <dir>" >&2; exit 2 ;;
esac
