/*
 * Hashes device build fields and the Android ID into a hex identifier, and exposes the same value
 * under a second name for JS callers.
 */
package uts.sdk.modules.zwsUniqueid

import java.math.BigInteger
import java.security.MessageDigest
import java.util.Base64

fun get_unique():String{
    //拼接设备各种信息后计算MD5，以十六进制字符串返回；
    // ANDROID_ID tells apart devices of one model and build; the app is found without a Context.
    val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as android.app.Application
    val str = android.os.Build.BOARD + android.os.Build.BRAND + android.os.Build.DEVICE + android.os.Build.DISPLAY + android.os.Build.FINGERPRINT + android.provider.Settings.Secure.getString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID) + "author:王小明";
    
    val md5 = MessageDigest.getInstance("MD5")
    // Kotlin's toByteArray uses UTF-8, so the hash doesn't depend on the platform's default
    // charset.
    val md5Bytes = str.toByteArray()
    val digest = md5.digest(md5Bytes)
    val str2 = Base64.getEncoder().encodeToString(digest)
    // Signum 1 keeps the value non-negative; leading zero bytes vanish, so the hex may have fewer
    // than 32 digits.
    val bi = BigInteger(1, digest)
    return bi.toString(16)
}

fun get_uniqueByJs():String{
    // Delegates directly, so both entry points return the same string.
    return get_unique();
}
