package com.welvenor.plugin.utils

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A JSON object text as a map of strings; numbers and booleans come as their text.
 */
fun welveNor_jsonStringToMap(json: String): Map<String, String> =
    Gson().fromJson(json, object : TypeToken<Map<String, String>>() {}.type) ?: emptyMap()

/**
 * A JSON array text as a list of strings.
 */
fun String.toList(): List<String> = Gson().fromJson(this, Array<String>::class.java)?.toList() ?: emptyList()

/**
 * Runs block; an exception is logged under tag and goes no further.
 */
fun tryCatchWithLog(tag: String = "TryCatch", block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Log.d(tag, "tryCatchWithLog error: $e")
    }
}
