// Stand-in for media3's androidx.media3.ui.SubtitleView (media3 is not served here): shows the
// current cues' text in the user's caption style.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.text.Cue;

import java.util.List;

public class SubtitleView extends FrameLayout {
    /** Caption size before the user's font scale. */
    private static final float DEFAULT_TEXT_SIZE_SP = 20f;

    private final TextView textView;

    public SubtitleView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** The colours of the user's caption settings. */
    public void setUserDefaultStyle() {
        CaptioningManager.CaptionStyle style = captioningManager().getUserStyle();
        textView.setTextColor(style.foregroundColor);
        textView.setBackgroundColor(style.backgroundColor);
    }

    /** The text size scaled by the user's caption font scale. */
    public void setUserDefaultTextSize() {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP * captioningManager().getFontScale());
    }

    /** Shows the cues' text, one cue a line; an empty list clears it. */
    public void setCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(cue.text);
        }
        textView.setText(text);
    }

    private CaptioningManager captioningManager() {
        return (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
    }
}
