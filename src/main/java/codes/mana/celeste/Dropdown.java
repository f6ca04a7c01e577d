package codes.mana.celeste;

import android.widget.AutoCompleteTextView;

/**
 * Shows the drop-down list of a text field. A show can be suppressed once, e.g. when the touch
 * that ends has just dismissed the list.
 */
public class Dropdown {
    /** When set, the next {@link #showDropdown} clears it instead of showing the list. */
    public boolean suppressShow;
    /** The field whose list was shown last. */
    public AutoCompleteTextView shownView;

    /**
     * Whether the list shown last is still on screen.
     */
    public boolean isDropdownShowing() {
        // shownView stays set after the list closes, so the popup itself is asked.
        return shownView != null && shownView.isPopupShowing();
    }

    /**
     * Shows the field's list, unless a show is suppressed: then only the suppression is cleared.
     */
    public static void showDropdown(Dropdown owner, AutoCompleteTextView view) {
        // One suppressed call uses up the suppression, and the next show works again.
        if (owner.suppressShow) {
            owner.suppressShow = false;
            return;
        }
        // Remembered so that isDropdownShowing asks this field.
        owner.shownView = view;
        view.requestFocus();
        view.showDropDown();
    }
}
