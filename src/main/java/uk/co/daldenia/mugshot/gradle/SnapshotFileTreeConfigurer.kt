package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.file.ConfigurableFileTree

/** Includes the golden images (webp and png) in the file tree. */
internal object SnapshotFileTreeConfigurer : Action<ConfigurableFileTree> {
    override fun execute(fileTree: ConfigurableFileTree) {
        // Patterns are additive: files with either extension, at any depth, are included.
        fileTree.include("**/*.webp")
        fileTree.include("**/*.png")
    }
}
