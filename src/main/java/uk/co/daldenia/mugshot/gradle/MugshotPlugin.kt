/*
 * Wires screenshot testing into an Android Gradle project. Once an Android components extension is
 * available, setupMugshot adds the test dependencies and resolves the layoutlib runtime and
 * resources as unzipped folders. It then registers four aggregate tasks. For each variant that has
 * a unit test, it registers resource preparation, snapshot deletion, record, verify and
 * clean-record tasks, and hooks them to the unit test task; with KSP applied it also adds
 * generated preview tests and an isolated test task. The task graph decides whether a run records
 * or verifies. That flag, the layoutlib folders and the prepared resources reach the test JVM
 * through a doFirst configurer and -D system properties.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.dsl.CommonExtension
import com.android.build.api.dsl.KotlinMultiplatformAndroidLibraryExtension
import com.android.build.api.variant.AndroidComponentsExtension
import com.android.build.api.variant.HasUnitTest
import com.android.build.api.variant.KotlinMultiplatformAndroidComponentsExtension
import com.android.build.api.variant.KotlinMultiplatformAndroidVariant
import com.android.build.api.variant.Variant
import com.google.devtools.ksp.gradle.KspExtension
import org.gradle.api.DefaultTask
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.type.ArtifactTypeDefinition
import org.gradle.api.file.FileCollection
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.Delete
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.options.Option
import org.gradle.api.tasks.testing.Test
import org.jetbrains.kotlin.gradle.dsl.KotlinMultiplatformExtension

/**
 * targetSdk falls back to this when neither the Android extension nor a multiplatform Android
 * target gives a compileSdk.
 */
private const val DEFAULT_COMPILE_SDK_VERSION = 36
private const val ANDROID_KOTLIN_MULTIPLATFORM_LIBRARY_PLUGIN =
    "com.android.kotlin.multiplatform.library"
private const val KSP_PLUGIN = "com.google.devtools.ksp"
private val PANEL_PREFIXES = listOf("reference-", "diff-", "delta-")
private const val PREVIEW_NAMESPACE_OPTION =
    "uk.co.daldenia.mugshot.preview.namespace"
private const val KOTLIN_MULTIPLATFORM_PLUGIN = "org.jetbrains.kotlin.multiplatform"
/**
 * The check run after evaluation gets only this list; com.android.test is hooked in apply but is
 * not part of it.
 */
private val SUPPORTED_PLUGINS = listOf(
    "com.android.application",
    "com.android.library",
    "com.android.dynamic-feature",
    ANDROID_KOTLIN_MULTIPLATFORM_LIBRARY_PLUGIN,
)

class MugshotPlugin : Plugin<Project> {

    /** Record and verify tasks; `--tests` narrows the screenshot tests that they run. */
    abstract class MugshotTask : DefaultTask() {
        /**
         * As an input, the patterns take part in up-to-date checks; the option fills them from
         * --tests on the command line.
         */
        @get:Input
        @set:Option(option = "tests", description = "Runs only the screenshot tests matching this pattern.")
        var testNamePatterns: List<String> = emptyList()
    }

    override fun apply(project: Project) {
        // Runs after the build script has been evaluated, so every plugin the script applies is
        // visible to the check.
        project.afterEvaluate(SupportedPluginCheckAction(SUPPORTED_PLUGINS, project))
        // withId fires once for each id, either at once if the plugin is already applied or
        // whenever it is applied later.
        for (id in SUPPORTED_PLUGINS + "com.android.test") {
            project.plugins.withId(id, AndroidComponentsCheckAction(project, id, this))
        }
    }

    // Builds coordinates in group uk.co.daldenia.mugshot at VERSION; for example, artifactId
    // mugshot-preview-processor becomes uk.co.daldenia.mugshot:mugshot-preview-processor:VERSION.
    internal fun mugshotDependency(project: Project, artifactId: String): Dependency =
        project.dependencies.create("uk.co.daldenia.mugshot:$artifactId:$VERSION")

    internal fun setupMugshot(project: Project, androidComponents: AndroidComponentsExtension<*, *, *>) {
        addTestDependencies(project)
        // Both transforms are needed because layoutlibFiles asks for the "directory" artifact
        // type, which only these unzip registrations can produce.
        project.dependencies.registerTransform(UnzipTransform::class.java, LayoutlibRuntimeTransformSpec)
        project.dependencies.registerTransform(UnzipTransform::class.java, LayoutlibResourcesTransformSpec)
        // The runtime artifact is host specific, so its classifier comes from the OS and
        // architecture of the machine running Gradle.
        val layoutlibRuntime = layoutlibFiles(
            project,
            "mugshotNativeRuntime",
            "com.android.tools.layoutlib:layoutlib-runtime:$NATIVE_LIB_VERSION:${nativeClassifier()}",
        )
        val layoutlibResources = layoutlibFiles(
            project,
            "mugshotNativeResources",
            "com.android.tools.layoutlib:layoutlib-resources:$NATIVE_LIB_VERSION",
        )
        // These aggregates are registered once per project; each variant's callback makes them
        // depend on its own task.
        val recordAll = project.tasks.register("recordMugshot", RecordVariantsAction)
        val verifyAll = project.tasks.register("verifyMugshot", VerifyVariantsAction)
        val cleanRecordAll = project.tasks.register("cleanRecordMugshot", CleanRecordVariantsAction)
        val deleteAll = project.tasks.register("deleteMugshotSnapshots", DeleteSnapshotsAction)
        // Unlike the hasPlugin check inside the variant callback, this also catches KSP when it is
        // applied after this plugin.
        project.plugins.withId(KSP_PLUGIN) { setupKsp(project) }

        // Runs once per variant; a variant without a unit test component returns early and gets no
        // tasks.
        val onVariant: (Variant) -> Unit = onVariant@{ variant ->
            val unitTest = (variant as? HasUnitTest)?.unitTest ?: return@onVariant
            // For example, variant freeDebug gives the slug FreeDebug, so the tasks become
            // recordMugshotFreeDebug and verifyMugshotFreeDebug; a unit test named
            // freeDebugUnitTest gives testFreeDebugUnitTest.
            val slug = variant.name.replaceFirstChar { it.uppercase() }
            val unitTestTaskName = "test" + unitTest.name.replaceFirstChar { it.uppercase() }
            val isolatedTaskName = "test${slug}MugshotPreviews"
            // The name filter is lazy, so it also matches a test task registered after this point.
            val testTasks = project.tasks.withType(Test::class.java).named { it == unitTestTaskName }
            // Covers the ordinary unit test task and the isolated preview task, so the
            // dependencies, doFirst and --tests patterns below reach whichever one runs.
            val screenshotTestTasks =
                project.tasks.withType(Test::class.java).named { it == unitTestTaskName || it == isolatedTaskName }
            val layout = project.layout
            // All variants share one snapshot folder and one failure folder; only the report
            // folder is kept per variant.
            val snapshotDir = project.provider { layout.projectDirectory.dir("src/test/snapshots") }
            val failureDir = layout.buildDirectory.dir("mugshot/failures")
            val reportDir = project.objects.directoryProperty()
                .value(layout.buildDirectory.dir("reports/mugshot/${variant.name}"))

            val prepareResources = project.tasks.register(
                "prepareMugshot${slug}Resources",
                PrepareResourcesTask::class.java,
                WriteResourcesTaskConfigurator(
                    project,
                    layout.projectDirectory,
                    variant,
                    AndroidVariantSources(project, variant),
                    this,
                    layout.buildDirectory,
                ),
            )
            // deleteAll depends on each variant's delete task, so deleteMugshotSnapshots clears
            // every variant.
            val deleteSnapshots = project.tasks.register(
                "deleteMugshotSnapshots$slug",
                Delete::class.java,
                DeleteVariantSnapshotConfigurer(variant.name, project, snapshotDir),
            )
            deleteAll.configure(DependsOnDeleteAction(deleteSnapshots))

            // By default record and verify depend on the unit test task itself; with KSP this may
            // switch to the isolated task.
            var screenshotTests: Provider<Any> = project.provider { testTasks }
            // Checked when the variant callback runs, so KSP must already be applied by then for
            // preview tests to be generated.
            if (project.plugins.hasPlugin(KSP_PLUGIN)) {
                val generatePreviewTest = project.tasks.register(
                    "generateMugshot${slug}PreviewTest",
                    GeneratePreviewTestTask::class.java,
                    PreviewPackageNameAction(variant),
                )
                // A multiplatform Android variant gets the generated folder through the
                // androidHostTest source set. The flatMap provider carries the task dependency, so
                // compiling that source set runs the generator first.
                if (variant is KotlinMultiplatformAndroidVariant) {
                    // Its Kotlin sources are read-only: the host test's source set takes the folder.
                    project.extensions.getByType(KotlinMultiplatformExtension::class.java).sourceSets
                        .named { it == "androidHostTest" }
                        .configureEach { it.kotlin.srcDir(generatePreviewTest.flatMap { task -> task.outputDirectory }) }
                } else {
                    // When the unit test has no Kotlin sources, kotlin is null and no generated
                    // folder is added.
                    unitTest.sources.kotlin?.addGeneratedSourceDirectory(generatePreviewTest) { it.outputDirectory }
                }
                // Each variant gets its own output folder, for example
                // build/generated/mugshot/preview/debug for variant debug.
                generatePreviewTest.configure {
                    it.outputDirectory.set(layout.buildDirectory.dir("generated/mugshot/preview/${variant.name}"))
                }
                val isolatedTests = project.tasks.register(
                    isolatedTaskName,
                    Test::class.java,
                    IsolatedTestConfigurer(variant, project, testTasks),
                )
                // The property is absent unless set, and getOrElse(false) below then treats it as
                // off.
                val isolate = project.providers.gradleProperty("mugshot.preview.isolateTests")
                    .map(IsolateTestsTransformer)
                // When isolation is on, the ordinary unit test task leaves out the preview tests,
                // so they run only in the isolated task.
                testTasks.configureEach(
                    FunctionAction { if (isolate.getOrElse(false)) ExcludeMugshotPreviewTestsAction.execute(it as Test) },
                )
                // When isolate is true, filter keeps it and the provider yields the isolated task.
                // When it is false or absent, filter empties the provider and orElse falls back to
                // the unit test tasks. The cast unifies the two provider types.
                @Suppress("UNCHECKED_CAST")
                screenshotTests = isolate.filter { it }
                    .flatMap(PresentWhenTransformer(isolatedTests)).orElse(screenshotTests) as Provider<Any>
            }

            val record = project.tasks.register(
                "recordMugshot$slug",
                MugshotTask::class.java,
                RecordTaskConfigurer(variant, deleteAll),
            )
            // Record and verify depend on the same provider, so both run the same test task for
            // this variant.
            record.configure(DependsOnScreenshotTestsAction(screenshotTests))
            val verify = project.tasks.register(
                "verifyMugshot$slug",
                MugshotTask::class.java,
                VerifyTaskConfigurator(variant),
            )
            verify.configure(DependsOnScreenshotTestsAction(screenshotTests))
            // Registered without a type, so this is a plain task that exists only to be configured
            // by the configurer.
            val cleanRecord = project.tasks.register(
                "cleanRecordMugshot$slug",
                CleanRecordTaskConfigurer(variant, deleteAll, record),
            )
            recordAll.configure(DependsOnRecordAction(record))
            verifyAll.configure(DependsOnVerifyAction(verify))
            cleanRecordAll.configure(DependsOnCleanRecordAction(cleanRecord))

            // These flags get values only once the task graph is ready. They are read in doFirst
            // at execution time, when they are set.
            val isRecordRun = project.objects.property(Boolean::class.java)
            val isVerifyRun = project.objects.property(Boolean::class.java)
            project.gradle.taskGraph.whenReady { graph ->
                isRecordRun.set(record.map(GraphHasTaskTransformer(graph)))
                isVerifyRun.set(verify.map(GraphHasTaskTransformer(graph)))
                // get() realizes both tasks. The --tests patterns of each of them that is in the
                // graph are added as include patterns to both test tasks, so with both scheduled,
                // both sets of patterns apply.
                for (task in listOf(record.get(), verify.get())) {
                    if (graph.hasTask(task) && task.testNamePatterns.isNotEmpty()) {
                        screenshotTestTasks.configureEach(TestNameIncludePatternsAction(task.testNamePatterns))
                    }
                }
            }

            // Zips the prepared resources file path with the report folder path into two system
            // properties; the argument provider emits them sorted.
            val systemProperties = prepareResources.flatMap(MugshotResourcesFileProvider).map(FilePathTransformer)
                .zip(reportDir.map(DirectoryStringTransformer)) { resources, report ->
                    mapOf("mugshot.resources" to resources, "mugshot.report.dir" to report)
                }
            // Every Gradle property whose name starts with mugshot. is handed to the test
            // configurer, together with the overwrite threshold read separately below.
            val mugshotGradleProperties = project.providers.gradlePropertiesPrefixedBy("mugshot.")
            val overwriteOnMaxPercentDifference =
                project.providers.gradleProperty("mugshot.overwriteOnMaxPercentDifference")
            screenshotTestTasks.configureEach(
                FunctionAction {
                    val test = it as Test
                    // Makes each screenshot test task depend on this variant's resource
                    // preparation, so the JSON file exists before tests run.
                    DependsOnResourcesAction(prepareResources).execute(test)
                    // Configured in doFirst because the record and verify flags are only known
                    // once the task graph is ready.
                    test.doFirst(
                        MugshotTestConfigurer(
                            isVerifyRun,
                            failureDir,
                            test,
                            mugshotGradleProperties,
                            layoutlibRuntime,
                            layoutlibResources,
                            isRecordRun,
                            overwriteOnMaxPercentDifference,
                            snapshotDir,
                        ),
                    )
                    test.jvmArgumentProviders.add(MugshotSystemPropertiesArgumentProvider(systemProperties))
                    // The resources file is an input with PathSensitivity.NONE, so only its
                    // content affects up-to-date checks and a change of its location alone does
                    // not rerun tests.
                    test.inputs.file(prepareResources.flatMap(RegularFileProviderTransformer))
                        .withPropertyName("mugshotResources")
                        .withPathSensitivity(PathSensitivity.NONE)
                    test.doLast(ReportLocationLogger(reportDir, test))
                },
            )
        }
        // The multiplatform extension takes a single onVariant callback. Other extensions use
        // onVariants with a selector for all variants, after an unchecked cast that treats their
        // variant type as Variant.
        if (androidComponents is KotlinMultiplatformAndroidComponentsExtension) {
            androidComponents.onVariant(onVariant)
        } else {
            @Suppress("UNCHECKED_CAST")
            val components = androidComponents as AndroidComponentsExtension<*, *, Variant>
            components.onVariants(components.selector().all(), onVariant)
        }
    }

    // Passes the namespace to the KSP processor under the preview namespace option key.
    internal fun setKspPreviewNamespaceArg(project: Project, namespace: String) {
        project.extensions.getByType(KspExtension::class.java).arg(PREVIEW_NAMESPACE_OPTION, namespace)
    }

    // Takes compileSdk from the Android extension, then from the first multiplatform target that
    // is an Android library extension, and uses 36 when neither gives one.
    internal fun targetSdk(project: Project): Int =
        project.extensions.findByType(CommonExtension::class.java)?.compileSdk
            ?: project.extensions.findByType(KotlinMultiplatformExtension::class.java)?.targets
                ?.filterIsInstance<KotlinMultiplatformAndroidLibraryExtension>()?.firstOrNull()?.compileSdk
            ?: DEFAULT_COMPILE_SDK_VERSION

    // Without Kotlin Multiplatform, both artifacts go to testImplementation and the method
    // returns. With it, the target and source set actions fill allowedConfigs, and the check after
    // evaluation reads that same set.
    private fun addTestDependencies(project: Project) {
        val mugshot = mugshotDependency(project, "mugshot")
        if (!project.plugins.hasPlugin(KOTLIN_MULTIPLATFORM_PLUGIN)) {
            project.dependencies.add("testImplementation", mugshot)
            project.dependencies.add("testImplementation", mugshotDependency(project, "mugshot-preview-junit"))
            return
        }
        val allowedConfigs = mutableSetOf<String>()
        val kotlin = project.extensions.getByType(KotlinMultiplatformExtension::class.java)
        kotlin.targets.configureEach(AddTestDependencyTargetAction(allowedConfigs, project, mugshot, this))
        kotlin.sourceSets.named { it == "androidUnitTest" }
            .configureEach(AddTestDependencySourceSetAction(allowedConfigs, project, mugshot, this))
        project.afterEvaluate(AddTestDependencyCheckAction(project, allowedConfigs))
    }

    /** The unit-test KSP configuration gets the preview processor; every other one excludes it. */
    private fun setupKsp(project: Project) {
        // Chooses the KSP configuration that builds the unit test: kspAndroidHostTest for the
        // multiplatform library plugin, kspAndroidTest for multiplatform otherwise, and kspTest
        // for plain Android.
        val unitTestKsp = when {
            project.plugins.hasPlugin(ANDROID_KOTLIN_MULTIPLATFORM_LIBRARY_PLUGIN) -> "kspAndroidHostTest"
            // Kotlin Multiplatform with com.android.library: the android target's unit-test source set.
            project.plugins.hasPlugin(KOTLIN_MULTIPLATFORM_PLUGIN) -> "kspAndroidTest"
            else -> "kspTest"
        }
        project.configurations.named { it == unitTestKsp }
            .configureEach(ProcessorDependencyAction(mugshotDependency(project, "mugshot-preview-processor")))
        // The unit test's other configurations (kspTestDebug, kspDebugUnitTestKotlinProcessorClasspath)
        // keep it: an exclusion there would remove it from the unit test's processor class path.
        project.configurations.named {
            // With unitTestKsp = kspTest, kspDebug and kspTestFixturesDebug match and get the
            // exclusion, while kspTest itself does not match.
            it.startsWith("ksp") && (!it.startsWith(unitTestKsp) || it.startsWith("${unitTestKsp}Fixtures")) &&
                "UnitTest" !in it
        }
            .configureEach(ExcludeProcessorAction)
        // The namespace is resolved after evaluation, when the Android DSL has been fully
        // configured.
        project.afterEvaluate(NamespaceResolveAction(project, this))
    }

    /** A resolvable configuration holding [notation], seen through the unzip transform as a folder. */
    private fun layoutlibFiles(project: Project, name: String, notation: String): FileCollection {
        // configurations.create throws if the name is already taken, so each name can be created
        // only once per project.
        val configuration = project.configurations.create(name) {
            it.isCanBeConsumed = false
            it.isVisible = false
        }
        project.dependencies.add(name, notation)
        // Requesting the "directory" artifact type makes Gradle resolve through the registered
        // unzip transforms, so the files are extracted folders rather than archives.
        return configuration.incoming.artifactView {
            it.attributes.attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "directory")
        }.files
    }

    /** The classifier of layoutlib's native runtime for this machine. */
    private fun nativeClassifier(): String {
        // For example, "Mac OS X" becomes "mac os x" and yields "mac", or "mac-arm" on aarch64;
        // any name that is neither Windows nor Mac yields "linux".
        val os = System.getProperty("os.name").lowercase()
        return when {
            os.startsWith("windows") -> "win"
            os.startsWith("mac") -> if (System.getProperty("os.arch") == "aarch64") "mac-arm" else "mac"
            else -> "linux"
        }
    }
}
