// Stand-in for the git hosts: template served by stubs/mirror.sh.
rootProject.name = "template"
