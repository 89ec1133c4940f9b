/*
 * Subclasses FileProvider without changes, so the provider has its own class name.
 */
package br.com.mibevel.utils.base

import android.support.v4.content.FileProvider

class MibevelFileProvider : FileProvider()
