/*
 * Transformer turning a Directory into the string its toString() returns.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Transformer
import org.gradle.api.file.Directory

internal object DirectoryStringTransformer : Transformer<String, Directory> {
    override fun transform(directory: Directory) = directory.toString()
}
