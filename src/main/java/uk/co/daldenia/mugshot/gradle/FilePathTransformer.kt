/*
 * Maps a File to getPath(), which is not made absolute.
 */
package uk.co.daldenia.mugshot.gradle

import java.io.File

import org.gradle.api.Transformer

internal object FilePathTransformer : Transformer<String, File> {
    override fun transform(file: File): String = file.path
}
