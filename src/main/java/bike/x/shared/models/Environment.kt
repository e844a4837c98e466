/*
 * Lists the backend environments and the payment base address for each.
 */
package bike.x.shared.models

/**
 * The backend the app talks to.
 */
enum class Environment(val value: String) {
  PRODUCTION("Production");

  /**
   * Because invoke is an operator, Environment("Production") reads like a constructor call but
   * returns a nullable Environment.
   */
  companion object {
    /**
     * Exact match on the name; unknown names give null.
     */
    operator fun invoke(value: String) = values().firstOrNull {
      it.value == value
    }
  }
}

/**
 * Base of the payment setup page; the user id and client are appended to it.
 */
val Environment.paymentURL: String
  get() = when (this) {
    // The when has no else branch, so a new constant won't compile until it is given an address.
    Environment.PRODUCTION -> "https://payment.x.bike"
  }
