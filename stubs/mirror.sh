#!/usr/bin/env bash
# Stand-in for the two git hosts in Main.kt (GitHub and Gitee): makes DIR/taboolib-sdk.git, a bare
# repository of stubs/template, and DIR/git/config pointing both mirror URLs at it.
# Use: bash stubs/mirror.sh DIR, then XDG_CONFIG_HOME=DIR java -jar target/start-lib-1.0.0.jar
set -e
mkdir -p "$1/git"
dir=$(cd "$1" && pwd)
repo="$dir/taboolib-sdk.git"
rm -rf "$repo"
git init -q --bare "$repo"
export GIT_DIR="$repo" GIT_WORK_TREE="$(dirname "$0")/template"
git add -A
git -c user.name=stub -c user.email=stub@localhost commit -qm template
cat > "$dir/git/config" <<END
[url "file://$dir/"]
	insteadOf = https://github.com/example-user/
	insteadOf = https://gitee.com/example_user/
END
