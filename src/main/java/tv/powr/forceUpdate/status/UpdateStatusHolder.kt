/*
 * Holds an in-memory flag that makes UpdateManager skip its update check.
 */
package tv.powr.forceUpdate.status

class UpdateStatusHolder {

    var hasShown: Boolean = false
}
