// FileProvider named in the manifest for sharing files under Downloads/NIIT with viewer apps.
package com.niit.parentapp.provider;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; only the class name registered in the manifest differs.
 */
public class GenericFileProvider extends FileProvider {
}
