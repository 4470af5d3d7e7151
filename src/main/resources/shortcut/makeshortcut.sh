#!/bin/sh
# Makes a macOS shortcut: a symbolic link ~/Applications/<install folder name>/<name> to <exec>.
# Usage: makeshortcut.sh -s <exec> -in <install folder name> -n <name>
while [ $# -gt 0 ]; do
	case "$1" in
		-s) target="$2"; shift 2 ;;
		-in) folder="$2"; shift 2 ;;
		-n) name="$2"; shift 2 ;;
		*) shift ;;
	esac
done

dir="$HOME/Applications/$folder"
mkdir -p "$dir"
ln -sfn "$target" "$dir/$name"
