package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.tasks.Delete
import org.gradle.api.tasks.TaskProvider

/** Makes the task depend on the task that deletes the variant's snapshots. */
internal class DependsOnDeleteAction(private val deleteVariantSnapshot: TaskProvider<Delete>) : Action<Task> {
    override fun execute(task: Task) {
        // Passing the provider keeps the delete task unconfigured until the graph needs it.
        task.dependsOn(deleteVariantSnapshot)
    }
}
