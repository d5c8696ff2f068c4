/*
 * Outcomes of the update dialog, reported through onUserSelect.
 */
package com.tormelin.ereader.appupdate.gooele

enum class CDAppUpdateUserSelectType {
    CONFIRM,
    FAILED,
    CANCEL
}
