/*
 * Exposes named image resources. Each one is resolved through requiredImage, so a missing resource
 * throws instead of yielding null. Most properties are getters that look the image up again on
 * every read. bluetoothPermissions and locationPermissions are stored values resolved once, while
 * the object initializes. If either of those two is missing, the first access to any member of
 * Images fails.
 */
package bike.x.shared.resources

import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.asImage

object Images {

    /**
     * Converts the name with asImage. On null it logs the message at debug level and then throws a
     * plain Exception, so callers never receive a null Image.
     */
    private fun requiredImage(name: String): Image {
        val image = name.asImage()
        if (image == null) {
            val message = "Can't load \"$name\" as required Image!"
            debug(message)
            throw Exception(message)
        }
        return image
    }

    /**
     * The string is what gets looked up, not the property name. For example, bikeBlob1 loads
     * "bike_blob1".
     */
    val back: Image
        get() = requiredImage("back")
    val bikeBlob1: Image
        get() = requiredImage("bike_blob1")
    val bikeBlob2: Image
        get() = requiredImage("bike_blob2")
    val bikeBlob3: Image
        get() = requiredImage("bike_blob3")
    val bikeBlob4: Image
        get() = requiredImage("bike_blob4")
    val bikeParts1: Image
        get() = requiredImage("bike_parts1")
    val bikeParts2a: Image
        get() = requiredImage("bike_parts2a")
    val bikeParts2b: Image
        get() = requiredImage("bike_parts2b")
    val bikeParts3: Image
        get() = requiredImage("bike_parts3")
    val bikeParts4: Image
        get() = requiredImage("bike_parts4")
    val bike: Image
        get() = requiredImage("bike")
    val bluetooth: Image
        get() = requiredImage("bluetooth")
    /**
     * Stored, not a getter: it is resolved during object initialization, so a missing resource
     * breaks every other image as well.
     */
    val bluetoothPermissions: Image = requiredImage("bluetooth_permissions")
    val chat: Image
        get() = requiredImage("chat")
    val check: Image
        get() = requiredImage("check")
    val close: Image
        get() = requiredImage("close")
    val disclosure: Image
        get() = requiredImage("disclosure")
    val dismiss: Image
        get() = requiredImage("dismiss")
    val eye: Image
        get() = requiredImage("eye")
    val finish: Image
        get() = requiredImage("finish")
    val finishJourney: Image
        get() = requiredImage("finish_journey")
    val info: Image
        get() = requiredImage("info")
    val location: Image
        get() = requiredImage("location")
    /**
     * Same eager resolution as bluetoothPermissions: it is looked up once, when Images is first
     * touched.
     */
    val locationPermissions: Image = requiredImage("location_permissions")
    val lock: Image
        get() = requiredImage("lock")
    val locked: Image
        get() = requiredImage("locked")
    val logo: Image
        get() = requiredImage("logo")
    val magnifier: Image
        get() = requiredImage("magnifier")
    val marker: Image
        get() = requiredImage("marker")
    val minus: Image
        get() = requiredImage("minus")
    val more: Image
        get() = requiredImage("more")
    val pauseJourney: Image
        get() = requiredImage("pause_journey")
    val plus: Image
        get() = requiredImage("plus")
    val profile: Image
        get() = requiredImage("profile")
    val resumeJourney: Image
        get() = requiredImage("resume_journey")
    val select: Image
        get() = requiredImage("select")
    val tag: Image
        get() = requiredImage("tag")
    val unlocked: Image
        get() = requiredImage("unlocked")
    val up: Image
        get() = requiredImage("up")
    /**
     * Like the other getters, this repeats the lookup and can throw on each read.
     */
    val wrench: Image
        get() = requiredImage("wrench")
}
