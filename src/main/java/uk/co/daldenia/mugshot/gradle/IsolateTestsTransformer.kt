/*
 * Yields true only for "true" in any letter case; every other string gives false.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Transformer

internal object IsolateTestsTransformer : Transformer<Boolean, String> {
    override fun transform(value: String): Boolean = value.toBoolean()
}
