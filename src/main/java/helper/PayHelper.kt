package helper

object PayHelper {
    /** Whether a payment channel shows a progress dialog while it gets the store ready. */
    object Loading {
        var isLoadingEnabled = false
            private set

        fun setLoadingEnabled(enabled: Boolean) {
            isLoadingEnabled = enabled
        }
    }
}
