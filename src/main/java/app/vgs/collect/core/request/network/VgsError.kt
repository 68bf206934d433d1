package app.vgs.collect.core.request.network

import androidx.annotation.StringRes
import com.ralmedex.co.ke.sendyy.R

/**
 * A local error that stops a submit; the message may take one argument (a field or file name).
 */
enum class VgsError(val code: Int, @StringRes val messageResId: Int) {
    INPUT_DATA_NOT_VALID(1001, R.string.vgs_error_input_data_not_valid),
    FILE_SIZE_OVER_LIMIT(1105, R.string.vgs_error_file_size_over_limit),
    URL_NOT_VALID(1480, R.string.vgs_error_url_not_valid),
    NO_INTERNET_PERMISSIONS(1482, R.string.vgs_error_no_internet_permissions)
}
