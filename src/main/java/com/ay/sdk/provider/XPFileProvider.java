/*
 * Subclass of AndroidX FileProvider that adds no behavior and is usable under its own class name.
 */
package com.ay.sdk.provider;

import androidx.core.content.FileProvider;

public class XPFileProvider extends FileProvider {
}
