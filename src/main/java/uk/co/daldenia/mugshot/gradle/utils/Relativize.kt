package uk.co.daldenia.mugshot.gradle.utils

import java.io.File
import org.gradle.api.file.Directory
import org.gradle.api.provider.Provider
import uk.co.daldenia.mugshot.gradle.RelativizeTransformer

/** The path of [file] relative to [directory]. */
internal fun relativize(directory: Directory, file: File): String =
    directory.asFile.toPath().relativize(file.toPath()).toString()

/** Each of [dirs], lazily, as a path relative to [directory]. */
internal fun relativize(dirs: Provider<List<Directory>>, directory: Directory): Provider<List<String>> =
    dirs.map(RelativizeTransformer(directory))
