/*
 * Bundles a mutable numeric code and search key into one event object.
 */
package com.zenbeza.colorimeter.ui.base

class FolderSearchEvent(var code: Int, var searchKey:String, clear: Boolean = false) {
}
