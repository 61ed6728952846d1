/*
 * A device callback that accepts any device and does nothing with it.
 */
package app.notification

object EmptyDeviceCallback : (Device) -> Unit {
	override fun invoke(device: Device) {
		// no operation
	}
}
