/*
 * Subclasses FileProvider with no added code, giving a separately named provider class.
 */
package com.belrovik.onetouch.common.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
