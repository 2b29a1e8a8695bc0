package org.hibernate.validator.internal.util;

import org.hibernate.validator.internal.util.logging.LoggerFactory;

/**
 * Provides access to Bean Validation version information.
 *
 */
public final class Version {
	static {
		// Runs once on class initialization, so calling the empty touch() still logs the version.
		LoggerFactory.make().version( Version.getVersionString() );
	}

	private Version() {
	}

	/**
	 * Trigger logging of the Bean Validation version string
	 */
	public static void touch() {
	}

	public static String getVersionString() {
		return "5.1.1.Final";
	}
}
