/*
 * Turns AppBarLayout's raw offsets into three states and passes only changes of state to the
 * subclass's abstract onOffsetChanged.
 */
package listener;

import android.support.design.widget.AppBarLayout;

/** Tells when an AppBarLayout becomes fully expanded, fully collapsed or in between. */
public abstract class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

    public enum OffsetState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so the first reported change can only be EXPANDED or COLLAPSED.
     */
    private OffsetState current = OffsetState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        OffsetState state;
        if (verticalOffset == 0) {
            state = OffsetState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = OffsetState.COLLAPSED;
        } else {
            state = OffsetState.IDLE;
        }
        // Offsets in the state already reported are dropped, so the subclass gets one call per
        // change.
        if (state != current) {
            current = state;
            onOffsetChanged(appBarLayout, state);
        }
    }

    public abstract void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state);
}
