/*
 * Names a variant's record task and orders it after snapshot deletion.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.variant.Variant

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

internal class RecordTaskConfigurer(
  private val variant: Variant,
  private val deleteSnapshots: TaskProvider<Task>,
) : Action<MugshotPlugin.MugshotTask> {
  override fun execute(task: MugshotPlugin.MugshotTask) {
    task.group = "verification"
    task.description = "Record golden images for variant '${variant.name}'"
    // mustRunAfter orders the two only when both run; recording alone does not trigger deletion.
    task.mustRunAfter(deleteSnapshots)
  }
}
