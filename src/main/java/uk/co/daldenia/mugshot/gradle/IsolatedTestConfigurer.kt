package uk.co.daldenia.mugshot.gradle

import com.android.build.api.variant.Variant

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.tasks.TaskCollection
import org.gradle.api.tasks.testing.Test

/**
 * Configures the isolated test task that runs only the generated Mugshot preview tests of a variant, reusing the
 * classes and classpath of the variant's unit test task.
 */
internal class IsolatedTestConfigurer(
  private val variant: Variant,
  private val setupProject: Project,
  private val testTasks: TaskCollection<Test>,
) : Action<Test> {
  override fun execute(test: Test) {
    test.group = "verification"
    test.description = "Runs generated Mugshot screenshot tests for variant '${variant.name}'"

    // The provider defers looking up the unit test task until the files are resolved.
    test.testClassesDirs = setupProject.files(setupProject.provider {
      // single() throws unless exactly one Test task is in the collection.
      testTasks.single().testClassesDirs
    })


    test.classpath = setupProject.files(setupProject.provider {
      testTasks.single().classpath
    })

    test.filter.includeTestsMatching("*MugshotGeneratedPreviewTest")
    // Variants without generated previews then pass instead of failing with no matching tests.
    test.filter.isFailOnNoMatchingTests = false
  }
}
