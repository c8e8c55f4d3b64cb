/*
 * Puts the aggregate snapshot-deleting task in the verification group and gives it its
 * description.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task

internal object DeleteSnapshotsAction : Action<Task> {
    override fun execute(task: Task) {
        task.group = "verification"
        task.description = "Delete all golden images"
    }
}
