package com.sailthru.mobile.sdk

/**
 * The error of a failed HTTP response.
 */
class HttpError(val statusCode: Int, message: String) : Error(message)
