/*
 * A string callback that discards its argument, usable wherever a do-nothing handler is required.
 */
package com.welvenor.plugin.helpers

internal val AppsFlyerStartEmptyCallback = { _: String -> }
