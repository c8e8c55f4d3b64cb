/*
 * Maps a list of directories to strings in the same order, relativizing each one against the base
 * directory.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Transformer
import org.gradle.api.file.Directory
import uk.co.daldenia.mugshot.gradle.utils.relativize

internal class RelativizeTransformer(private val directory: Directory) :
    Transformer<List<String>, List<Directory>> {

    override fun transform(dirs: List<Directory>): List<String> =
        dirs.map { relativize(directory, it.asFile) }
}
