/*
 * Outcome of a download request: success, or an error that needs login or is general.
 */
package tv.powr.downloads.domail

sealed class DownloadResult {

    object Success : DownloadResult()

    sealed class Error : DownloadResult() {
        object RequiresLogin : Error()

        object General : Error()
    }
}
