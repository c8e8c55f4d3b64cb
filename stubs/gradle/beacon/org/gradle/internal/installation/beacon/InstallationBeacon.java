// Stand-in for Gradle's installation beacon: Gradle's distribution is not served here. Gradle finds its
// installation as the folder above the lib folder holding the jar of this class (see lay-out-home.sh).
package org.gradle.internal.installation.beacon;

public class InstallationBeacon {
}
