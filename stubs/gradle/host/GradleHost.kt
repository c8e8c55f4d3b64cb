// Stand-in for Gradle's command line and daemon, which are not served here (Gradle's runtime is).
// It evaluates a module's build.gradle through Gradle's own ProjectBuilder, plans the requested tasks
// with Gradle's own planner and runs them in order. The test JVM and the renderer are not here: of a
// Test task only its doFirst/doLast actions run, and it prints what its JVM would get. Tasks of AGP,
// Kotlin and KSP need the Android SDK, which is not here either: they are listed and not run.
package gradlehost

import java.io.File
import kotlin.system.exitProcess
import org.gradle.api.Task
import org.gradle.api.internal.TaskInternal
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.internal.tasks.TaskExecutionOutcome
import org.gradle.api.internal.tasks.options.OptionReader
import org.gradle.api.internal.tasks.testing.filter.DefaultTestFilter
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.testing.Test
import org.gradle.execution.commandline.CommandLineTaskConfigurer
import org.gradle.execution.plan.ExecutionPlanFactory
import org.gradle.execution.taskgraph.TaskExecutionGraphInternal
import org.gradle.testfixtures.ProjectBuilder

/** `-p DIR [TASK [--option value]...]`: with no task, lists the module's verification tasks. */
fun main(args: Array<String>) {
    // With no task this lists the verification tasks, unlike Gradle, which runs the default tasks,
    // or help when none are set. Only a leading -p is read.
    val (projectDir, tasks) =
        if (args.size >= 2 && args[0] == "-p") File(args[1]) to args.drop(2) else File(".") to args.toList()
    val userHome = System.getenv("GRADLE_USER_HOME")?.let(::File)
        ?: File(System.getProperty("user.home"), ".gradle")
    try {
        val project = evaluate(projectDir, userHome)
        if (tasks.isEmpty()) {
            println("Verification tasks")
            project.tasks.filter { it.group == "verification" }.sortedBy { it.name }
                .forEach { println("${it.name} - ${it.description}") }
        } else {
            runTasks(project, tasks, ::println)
        }
        println("BUILD SUCCESSFUL")
        // Gradle's worker threads would keep the JVM alive, as a daemon does.
        exitProcess(0)
    } catch (e: Exception) {
        System.err.println("FAILURE: Build failed with an exception.")
        generateSequence<Throwable>(e) { it.cause }.forEach { System.err.println("> ${it.message}") }
        // Stack traces are printed only when HOST_STACKTRACE is set, where Gradle uses the
        // --stacktrace option.
        if (System.getenv("HOST_STACKTRACE") != null) e.printStackTrace()
        exitProcess(1)
    }
}

/** Evaluates the build.gradle of [projectDir], as Gradle does when it configures the module. */
fun evaluate(projectDir: File, gradleUserHome: File): ProjectInternal {
    val dir = projectDir.canonicalFile
    val project = ProjectBuilder.builder().withProjectDir(dir).withName(dir.name)
        .withGradleUserHomeDir(gradleUserHome).build() as ProjectInternal
    project.evaluate()
    return project
}

/** Runs [args], task names each followed by its options, in dependency order. */
fun runTasks(project: ProjectInternal, args: List<String>, out: (String) -> Unit) {
    val requested = mutableListOf<Task>()
    val configurer = CommandLineTaskConfigurer(OptionReader())
    var remaining = args
    while (remaining.isNotEmpty()) {
        // Task names must match exactly, unlike Gradle, which also accepts camel-case
        // abbreviations.
        val task = project.tasks.getByName(remaining.first())
        requested += task
        remaining = configurer.configureTasks(listOf(task), remaining.drop(1))
    }
    val tests = reachedTests(requested)
    val plan = project.gradle.services.get(ExecutionPlanFactory::class.java).createPlan()
    plan.addFilter { it !is Test }
    // One call each, as for tasks named apart on Gradle's command line: a call's tasks are sorted.
    (tests.flatMap(::explicitDependencies) + requested.filterNot { it is Test }).forEach { plan.addEntryTasks(listOf(it)) }
    plan.determineExecutionPlan()
    val graph = project.gradle.taskGraph as TaskExecutionGraphInternal
    graph.populate(plan.finalizePlan())

    val done = mutableSetOf<Task>()
    for (task in graph.allTasks) {
        if (!isForeign(task)) {
            task.taskDependencies.getDependencies(task).filter { it is Test && done.add(it) }
                .forEach { execute(it, out) }
        }
        execute(task, out)
    }
    requested.filter { it is Test && done.add(it) }.forEach { execute(it, out) }
}

private fun execute(task: Task, out: (String) -> Unit) {
    val state = (task as TaskInternal).state
    state.setExecuting(true)
    when {
        task is Test -> {
            out("> Task ${task.path} (its actions only: no test JVM here)")
            task.actions.filterNot { it.javaClass.simpleName == "StandardTaskAction" }
                .forEach { it.execute(task) }
            val arguments = task.jvmArgumentProviders.flatMap { it.asArguments() }.filter { it.startsWith("-Dmugshot.") }
            val properties = task.systemProperties.filterKeys { it.startsWith("mugshot.") }.map { "-D${it.key}=${it.value}" }
            (properties + arguments).sorted().forEach { out("    $it") }
            val filter = task.filter as DefaultTestFilter
            (filter.includePatterns + filter.commandLineIncludePatterns).forEach { out("    include $it") }
            filter.excludePatterns.forEach { out("    exclude $it") }
        }
        isForeign(task) -> out("> Task ${task.path} NOT RUN (needs the Android SDK)")
        else -> {
            out("> Task ${task.path}")
            task.outputs.files.forEach { it.parentFile.mkdirs() }
            // Actions run every time, with no up-to-date check or build cache, unlike Gradle.
            task.actions.forEach { it.execute(task) }
        }
    }
    // Marked done, as Gradle does, so that values mapped from the task's outputs can be read.
    state.setExecuting(false)
    state.setOutcome(if (isForeign(task)) TaskExecutionOutcome.SKIPPED else TaskExecutionOutcome.EXECUTED)
}

/** Test tasks among the requested tasks and the dependencies of the tasks this host runs. */
private fun reachedTests(requested: List<Task>): Set<Test> {
    val tests = linkedSetOf<Test>()
    val seen = mutableSetOf<Task>()
    val queue = ArrayDeque(requested)
    while (queue.isNotEmpty()) {
        val task = queue.removeFirst()
        when {
            !seen.add(task) -> {}
            task is Test -> tests += task
            isForeign(task) -> {}
            else -> queue += task.taskDependencies.getDependencies(task)
        }
    }
    return tests
}

/** The tasks a Test task names with dependsOn, leaving out those inferred from its class path. */
private fun explicitDependencies(test: Test): List<Task> =
    test.dependsOn.map { if (it is Provider<*>) it.get() else it }.filterIsInstance<Task>().filterNot(::isForeign)

private fun isForeign(task: Task): Boolean =
    listOf("com.android.", "org.jetbrains.kotlin.", "com.google.devtools.ksp.")
        .any { task.javaClass.name.startsWith(it) }
