/*
 * Describes partner apps as singletons, each giving a display name, package id, URL scheme and
 * store link, all read through abstract properties.
 */
package bike.x.shared.models

sealed class Submerchant {
  object AzweiO : Submerchant() {
    override val name: String =  "AzweiO"
    override val packageId: String = "eu.highq.mytraq.azweio"
    override val scheme: String = "mytraqazweio"
    /**
     * This link uses the itms-apps scheme, which opens the App Store app directly, whereas
     * Glimble's link is an https web page.
     */
    override val appStoreLink: String = "itms-apps://itunes.apple.com/app/apple-store/id1538415595"
  }

  object Glimble : Submerchant() {
    override val name: String =  "Glimble"
    override val packageId: String = "com.arriva.glimble"
    override val scheme: String = "glimble"
    override val appStoreLink: String = "https://apps.apple.com/nl/app/glimble/id1565154890"
  }

  abstract val name: String
  abstract val packageId: String
  abstract val scheme: String
  abstract val appStoreLink: String
}
