/*
 * A device callback whose invoke ignores the device it is given.
 */
package app.notification

object IgnoreDeviceCallback : (Device) -> Unit {
	override fun invoke(device: Device) {
		// no operation
	}
}
