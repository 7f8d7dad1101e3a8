/*
 * Drives the real main end to end by feeding scripted answers through System.in, capturing
 * System.out, and then checking the project it writes under target. create clears the target
 * folder, swaps both streams, runs main inside runBlocking and puts the streams back afterwards.
 * Each test reads the captured text and the files that were generated. One test renames the cloned
 * repository aside so that the clone fails.
 */
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.eclipse.jgit.api.errors.GitAPIException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Runs the real main with the given answers; the clone goes to the stubs/ stand-in (pom.xml). */
class MainTest {

    private fun create(answers: String, name: String): Pair<File, String> {
        val project = File("target", name)
        // Removes files left by an earlier run, so they cannot satisfy or upset the file
        // assertions.
        project.deleteRecursively()
        val out = ByteArrayOutputStream()
        val stdin = System.`in`
        val stdout = System.out
        System.setIn(ByteArrayInputStream(answers.toByteArray()))
        // Autoflush is on, so text printed before an exception still reaches the buffer.
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            runBlocking { main() }
        } finally {
            // Restoring in finally keeps the console usable for later tests even when main throws,
            // as it does in the failed-clone test.
            System.setIn(stdin)
            System.setOut(stdout)
        }
        return project to out.toString("UTF-8")
    }

    @Test
    fun createsProjectFromGitHubMirror() {
        // The answers are project name, mirror choice and package. The name my_plugin becomes the
        // class MyPlugin.
        val (project, out) = create("my_plugin\n1\ncom.example.demo\n", "my_plugin")
        assertTrue(out.contains("你选择了镜像源: GitHub") && out.contains("项目克隆完成"), out)
        assertEquals("rootProject.name = \"my_plugin\"", File(project, "settings.gradle.kts").readText())
        val main = File(project, "src/main/kotlin/com/example/demo/MyPlugin.kt").readLines()
        assertEquals("package com.example.demo", main[0])
        assertTrue(main.contains("object MyPlugin : Plugin() {"))
        assertFalse(File(project, "src/main/kotlin/example").exists())
        assertEquals("group=com.example.demo", File(project, "gradle.properties").readLines()[0])
        assertFalse(File(project, ".git").exists() || File(project, ".github").exists())
        assertEquals("# my_plugin", File(project, "README.md").readLines()[0])
    }

    @Test
    fun emptyAnswersTakeDefaultsAndGitee() {
        // Three empty answers give the defaults TabooLib-Start, the Gitee mirror and the package
        // com.example.
        val (project, out) = create("\n\n\n", "TabooLib-Start")
        assertTrue(out.contains("你选择了镜像源: Gitee") && out.contains("项目克隆完成"), out)
        assertEquals("rootProject.name = \"TabooLib-Start\"", File(project, "settings.gradle.kts").readText())
        val main = File(project, "src/main/kotlin/com/example/TabooLibStart.kt").readLines()
        assertEquals("package com.example", main[0])
        assertTrue(main.contains("object TabooLibStart : Plugin() {"))
        assertFalse(File(project, ".git").exists())
    }

    @Test
    fun failedCloneStopsBeforeWritingFiles() {
        // Needs XDG_CONFIG_HOME set. Moving the repository away makes the clone fail.
        val repo = File(System.getenv("XDG_CONFIG_HOME"), "taboolib-sdk.git")
        val away = File(repo.path + ".away")
        assertTrue(repo.renameTo(away))
        try {
            assertThrows(GitAPIException::class.java) { create("down\n1\n", "down") }
        } finally {
            // Moves the repository back even if the assertion fails, so other tests can still
            // clone.
            away.renameTo(repo)
        }
        assertFalse(File("target/down/settings.gradle.kts").exists())
    }
}
