/*
 * Sets up a variant's snapshot-deletion task, whose targets are a file tree rooted at the snapshot
 * output directory.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.file.Directory
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.Delete

/** Configure a task to delete all golden images for a single variant. */
internal class DeleteVariantSnapshotConfigurer(
  private val variantSlug: String,
  private val setupProject: Project,
  private val snapshotOutputDir: Provider<Directory>,
) : Action<Delete> {
  override fun execute(task: Delete) {
    task.group = "verification"
    task.description = "Delete all golden images for variant '$variantSlug'"

    // SnapshotFileTreeConfigurer keeps only .webp and .png files in the tree, so other files there
    // survive.
    val tree = setupProject.fileTree(snapshotOutputDir, SnapshotFileTreeConfigurer)
    task.delete(tree)
  }
}
