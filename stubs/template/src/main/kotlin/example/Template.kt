// Stand-in for the git hosts: template served by stubs/mirror.sh.
package example

object Template
