/*
 * Receives a request's result; code is -1 when Tasks got no response.
 */
package app.notification

interface TaskCallback {
    fun onSuccess(code: Int, response: Any)
    fun onError(code: Int, error: Error)
}
