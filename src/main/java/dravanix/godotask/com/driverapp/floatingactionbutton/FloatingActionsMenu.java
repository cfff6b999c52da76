/*
 * Vertical layout that hides its children behind a toggle button it adds itself. onFinishInflate
 * appends the toggle after the inflated children and hides all the others. setExpanded keeps the
 * expanded flag, the visibility of the buttons and the listener calls in step.
 */
package dravanix.godotask.com.driverapp.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons under a toggle of its own: the toggle expands the menu (shows
 * the buttons) and folds it again; collapse() folds it too. The listener hears both.
 */
public class FloatingActionsMenu extends LinearLayout {
    private OnFloatingActionsMenuUpdateListener listener;
    private FloatingActionButton toggle;
    private boolean expanded;

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created after inflation so it is added last, below the buttons from the layout; null
        // attributes give it default styling.
        toggle = new FloatingActionButton(getContext(), null);
        toggle.setText("Menu");
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setExpanded(!expanded);
            }
        });
        addView(toggle);
        // Starts folded without notifying the listener, since it goes straight to showButtons.
        showButtons(false);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public void collapse() {
        // Folding an already folded menu sends no onMenuCollapsed.
        if (expanded) {
            setExpanded(false);
        }
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        showButtons(expand);
        if (listener != null) {
            if (expand) {
                listener.onMenuExpanded();
            } else {
                listener.onMenuCollapsed();
            }
        }
    }

    private void showButtons(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            // Skips the toggle so it stays visible to reopen the menu; GONE also frees the hidden
            // buttons' space in the layout.
            if (getChildAt(i) != toggle) {
                getChildAt(i).setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
