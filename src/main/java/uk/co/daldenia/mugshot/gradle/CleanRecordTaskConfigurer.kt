/*
 * Configures a variant's clean-and-record task by naming it and making it depend on snapshot
 * deletion and recording.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.variant.Variant

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

internal class CleanRecordTaskConfigurer(
  private val variant: Variant,
  private val deleteSnapshots: TaskProvider<Task>,
  private val recordTaskProvider: TaskProvider<MugshotPlugin.MugshotTask>,
) : Action<Task> {
  override fun execute(task: Task) {
    task.group = "verification"
    task.description = "Clean and record golden images for variant '${variant.name}'"
    // dependsOn sets no order between the two; RecordTaskConfigurer's mustRunAfter puts deletion
    // first.
    task.dependsOn(deleteSnapshots, recordTaskProvider)
  }
}
