/*
 * Subclasses AndroidX FileProvider with no overrides, adding only a zero-valued constant.
 */
package com.ixlara.md.core.helpers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
    public static final int DEFAULT_VALUE = 0;
}
