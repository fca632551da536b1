/*
 * Compares captions by id when both ids are of the same Local or Remote kind, and otherwise by
 * language, where an empty label on either side matches any label.
 */
@file:JvmName("ClosedCaptionKt")

package tv.powr.videoplayer.closedCaption

fun ClosedCaption.isEqual(closedCaption: ClosedCaption?): Boolean {
    return when {
        closedCaption == null -> false
        // Two None ids are not handled here; they fall through to the language and label check
        // below.
        this.id is ClosedCaption.Id.Local && closedCaption.id is ClosedCaption.Id.Local ->
            (this.id == closedCaption.id)
        this.id is ClosedCaption.Id.Remote && closedCaption.id is ClosedCaption.Id.Remote ->
            (this.id == closedCaption.id)
        else -> (this.label == closedCaption.label || this.label.isEmpty() || closedCaption.label.isEmpty())
                && this.language == closedCaption.language
        //ids of different kinds: compares language and label instead
    }
}
