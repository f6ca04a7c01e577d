/*
 * Listens for touches on a dropdown text field and, on each finger lift, asks Dropdown to show the
 * list for its owner. When the list is already open it first clears the owner's suppressShow flag.
 */
package codes.mana.celeste;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class DropdownTouchListener implements View.OnTouchListener {
    public final Dropdown owner;
    public final AutoCompleteTextView dropdownView;

    public DropdownTouchListener(Dropdown owner, AutoCompleteTextView dropdownView) {
        this.owner = owner;
        this.dropdownView = dropdownView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (owner.isDropdownShowing())
                owner.suppressShow = false;

            Dropdown.showDropdown(owner, dropdownView);
        }
        // Returning false leaves the touch unconsumed, so the text field still handles it.
        return false;
    }
}
