/*
 * Callback that accepts a string and does nothing with it.
 */
package com.welvenor.plugin.helpers

internal object WelveNor_OpenSchemesNoOpAction : (String) -> Unit {
    override fun invoke(param: String) {}
}
