/*
 * Declares the single-method callback through which plugin results return as a string.
 */
package com.welvenor.plugin

interface UniAppHandler {
    fun callback(param: String)
}
