package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.artifacts.transform.TransformParameters
import org.gradle.api.artifacts.transform.TransformSpec
import org.gradle.api.artifacts.type.ArtifactTypeDefinition

/**
 * Declares the layoutlib runtime transform, which expands a `jar` artifact into a `directory`.
 */
internal object LayoutlibRuntimeTransformSpec : Action<TransformSpec<TransformParameters.None>> {
    override fun execute(transform: TransformSpec<TransformParameters.None>) {
        // Input must carry artifact type jar; output is tagged directory for consumers requesting
        // that type.
        transform.from.attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "jar")
        transform.to.attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "directory")
    }
}
