/*
 * Scaffolds a project from a template repository through an interactive console session. It asks
 * for a project name and a mirror, shallow-clones the chosen repository into a folder next to
 * StartLib's code location, and then rewrites the settings file, the main source file,
 * gradle.properties and the README. It also deletes the .git and .github folders. main runs these
 * steps as three coroutines, joining each before the next starts, so they share project_name and
 * the project directory in a fixed order. The package name is read inside the second step.
 */
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.api.errors.GitAPIException

/**
 * Wraps the message in an ANSI colour escape and ends with a reset code so later console output
 * keeps the default colour. The two functions below follow the same pattern.
 */
fun success(message: String){
    val green = "\u001B[32m"
    val reset = "\u001B[0m"
    println("$green[√] $message$reset")
}

/**
 * Besides failures, this is also used for the cleanup step's heading.
 */
fun error(message: String){
    val red = "\u001B[31m"
    val reset = "\u001B[0m"
    println("$red[X] $message$reset")
}

fun warning(message: String){
    val yellow = "\u001B[33m"
    val reset = "\u001B[0m"
    println("$yellow[!] $message$reset")
}

suspend fun main() = coroutineScope {
    println("____________________________________________________")
    success("欢迎使用 TabooLib Start 项目快速创造工具")
    println(" -- by 示例作者")
    println("____________________________________________________")
    warning("请输入你的项目名称")
    // The default applies at end of input and to an empty line.
    val project_name = readlnOrNull()?.ifEmpty { null } ?: "TabooLib-Start"
    success("你项目名是: $project_name")
    println("____________________________________________________")
    println("选择镜像源: ")
    println(" - 1. GitHub (https://github.com/example-user/taboolib-sdk.git)")
    println(" - 2. Gitee  (https://gitee.com/example_user/taboolib-sdk.git)")
    println(" ")
    println("输入 1 或 2 选择镜像源")
    println("____________________________________________________")
    val code = readlnOrNull() ?: "2"
    success("你选择了镜像源: ${if (code == "1") "GitHub" else "Gitee"}")
    success("开始进行构建")
    println("____________________________________________________")
    //获取当前所在目录
    val jarPath = StartLib::class.java.protectionDomain.codeSource.location.toURI().path
    val currentDir = File(jarPath).parentFile
    val repoUrl = if (code == "1") "https://github.com/example-user/taboolib-sdk.git" else "https://gitee.com/example_user/taboolib-sdk.git"
    val project = File(currentDir, project_name)
    // mkdir creates only the last level, and an existing folder is reused as the clone target.
    if (!project.exists()) {
        project.mkdir()
    }
    println("正在克隆项目 请耐心等待 然后进行后续内容设置")
    // Each launch is joined at once, so the steps run strictly in order; a failed clone is printed
    // and rethrown, so no later step runs.
    this.launch {
        try {
            // setDepth(1) fetches only the latest commit of each branch.
            val cloneCommand = Git.cloneRepository()
                .setURI(repoUrl)
                .setDirectory(project)
                .setCloneAllBranches(true)
                .setDepth(1)
            val git = cloneCommand.call()
            println("项目克隆完成")
            // Closing releases the repository handle before the cleanup step deletes .git.
            git.close()
        } catch (e: GitAPIException) {
            e.printStackTrace()
            throw e
        }
    }.join()
    println("____________________________________________________")

    this.launch {
        val pluginNameSetting = File(project, "settings.gradle.kts")
        // Replaces the whole template settings file with this single line.
        pluginNameSetting.writeText("rootProject.name = \"$project_name\"")
        success("项目名称设置完成")
        warning("请输入项目 $project_name 的包名")
        // An empty line or end of input falls back to "com.example".
        val plugin_package = readlnOrNull()?.ifEmpty { null } ?: "com.example"
        val path = File(project, "src/main/kotlin")
        // Removes the template's own sources so only the generated main class remains.
        if (path.exists()) {
            path.deleteRecursively()
        }
        // For example, "com.example" becomes the folder src/main/kotlin/com/example.
        val packageDir = File(project, "src/main/kotlin/${plugin_package.replace(".", "/")}")
        if (!packageDir.exists()) {
            packageDir.mkdirs()
        }
        // Both the file name and the object name come from convertToCamelCase, so "my-plugin"
        // gives MyPlugin.kt and object MyPlugin.
        val mainFile = File(packageDir, "${convertToCamelCase(project_name)}.kt")
        mainFile.writeText(
            """
            package $plugin_package
            
            import taboolib.common.platform.Plugin
            import taboolib.common.platform.function.info
            
            object ${convertToCamelCase(project_name)} : Plugin() {
            
                // 项目使用TabooLib Start Jar 创建!
                override fun onEnable() {
                    info("Successfully running ${project_name}!")
                }
            }
        """.trimIndent()
        )
        success("项目包创建完成")
        success("预设主类创建成功")
        val gradleProperties = File(project, "gradle.properties")
        // Truncating first means the append leaves only the lines below, whatever the template
        // held.
        gradleProperties.writeText("")
        gradleProperties.appendText(
            """
            group=$plugin_package
            version=1.0.0
            kotlin.incremental=true
            kotlin.incremental.java=true
            kotlin.caching.enabled=true
            kotlin.parallel.tasks.in.project=true
            """.trimIndent()
        )
    }.join()
    println("____________________________________________________")
    this.launch {
        error("开始清理冗余临时文件")
        // Deleting .git detaches the generated project from the template's history.
        val gitFile = File(project, ".git")
        if (gitFile.exists()) {
            gitFile.deleteRecursively()
        }
        val githubFile = File(project, ".github")
        if (githubFile.exists()) {
            githubFile.deleteRecursively()
        }
        val readmeFile = File(project, "README.md")
        readmeFile.writeText(
            """
                # $project_name
                
                ### 项目使用 TabooLib Start Jar 创建!
                ### 爱来自示例作者
                
                ## 构建发行版本

                发行版本用于正常使用, 不含 TabooLib 本体。

                ```
                ./gradlew clean build
                ```

                ## 构建开发版本

                开发版本包含 TabooLib 本体, 用于开发者使用, 但不可运行。

                ```
                ./gradlew clean taboolibBuildApi -PDeleteCode
                ```
                
                > 参数 -PDeleteCode 表示移除所有逻辑代码以减少体积。
                """.trimIndent()
        )
        success("冗余文件清理完成")
    }.join()
    println("____________________________________________________")
    success("项目创建完成 感谢您的使用 爱来自示例作者")
}

/**
 * Worked example: "my_cool plugin" splits into my, cool and plugin, which gives "MyCoolPlugin".
 * Empty parts from repeated separators add nothing, so "a--b" gives "AB".
 */
fun convertToCamelCase(input: String): String {
    // Splits on underscores, hyphens and spaces, and capitalize changes just the first character of
    // each part.
    return input.split("_", "-", " ")
        .map { it.capitalize() }
        .joinToString("")
}
