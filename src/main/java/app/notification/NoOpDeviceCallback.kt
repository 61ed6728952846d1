/*
 * A device callback that performs no operation for any device passed in.
 */
package app.notification

object NoOpDeviceCallback : (Device) -> Unit {
	override fun invoke(device: Device) {
		// no operation
	}
}
