/*
 * A FrameLayout that inflates a fixed empty-state layout of image, title and subtitle, and toggles
 * between it and a data view that the screen hands in. setState is the one place that sets
 * visibility. setDataView and setEmptySubtitle call it again with the current state because the
 * visibility they affect depends on their values.
 */
package studio.solsanor.android.core.widgets.statefulview;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import studio.solsanor.android.core.lunabeecore.R;

/**
 * Shows either a data view (given by the screen) or an empty state: a picture, a title and a subtitle.
 */
public class SpotStatefulView extends FrameLayout {

    public enum State {
        EMPTY,
        DATA
    }

    private final ImageView image;
    private final TextView title;
    private final TextView subtitle;
    private View dataView;
    /**
     * DATA by default, matching the constructor's first setState.
     */
    private State state = State.DATA;

    public SpotStatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.spot_stateful_view, this, true);
        image = findViewById(R.id.image);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        // The layout's progress bar is only ever hidden by this class.
        findViewById(R.id.progressbar).setVisibility(GONE);
        setState(State.DATA);
    }

    /**
     * A null data view is allowed; setState then leaves the data side alone.
     */
    public void setDataView(View dataView) {
        this.dataView = dataView;
        setState(state);
    }

    public void setEmptyTitle(String text) {
        title.setText(text);
    }

    public void setEmptySubtitle(String text) {
        subtitle.setText(text);
        // Re-applied because the subtitle shows only when its text is non-empty; the title and
        // image need no such check.
        setState(state);
    }

    public void setEmptyDrawable(@DrawableRes int drawable) {
        image.setImageResource(drawable);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        boolean empty = state == State.EMPTY;
        image.setVisibility(empty ? VISIBLE : GONE);
        title.setVisibility(empty ? VISIBLE : GONE);
        // Example: EMPTY with an empty subtitle shows only the image and the title.
        subtitle.setVisibility(empty && subtitle.getText().length() > 0 ? VISIBLE : GONE);
        if (dataView != null) {
            dataView.setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
