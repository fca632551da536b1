/*
 * Helpers that bind values into Android views: reading an EditText's text, showing a relative
 * creation time (or hiding the view when there is no date), and rendering HTML strings.
 */
package co.cytero.videoapp.ui.util;

import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.cytero.videoapp.util.FormatUtil;

import java.util.Date;

public class ViewUtil {

    public static String getText(final EditText ed) {
        return ed.getText().toString();
    }

    public static void bindTimeAgo(final Date creationDate, final TextView timeAgoView, final Resources res) {
        if (creationDate != null) {
            timeAgoView.setText(FormatUtil.formatTimestampAsTimeAgo(res, creationDate.getTime()));
            timeAgoView.setVisibility(View.VISIBLE);
        } else {
            timeAgoView.setVisibility(View.GONE);
        }
    }

    public static void showHtmlText(final TextView ed, final String html) {
        // A null string clears the view instead of being passed to the HTML parser.
        if (html == null) {
            ed.setText(null);
            return;
        }
        ed.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

}
