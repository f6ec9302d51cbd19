package args

import app.core.ErrorCode

import invocation.PlatformCall

import response.CallResult

/**
 * Reads a call argument. A missing or null argument is reported on result as NoRequiredParam, and
 * null is returned so that the caller can return at once.
 */
fun <T> requireArgument(call: PlatformCall, result: CallResult, key: String): T? {
    val value = call.argument<T>(key)
    // An absent key and a null value are reported alike, with the key in the message.
    if (value == null) {
        result.error(ErrorCode.NoRequiredParam.code, "no required param \"$key\"", null)
    }
    return value
}
