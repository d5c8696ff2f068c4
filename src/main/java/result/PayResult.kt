package result

/** The state of a pay screen's load: loading, the data, or the failure. */
sealed class PayResult<out T> {
    object Loading : PayResult<Nothing>()

    data class Success<out T>(val data: T?) : PayResult<T>()

    data class Error(val error: Throwable?) : PayResult<Nothing>()
}
