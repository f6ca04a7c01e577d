/*
 * Click handler that switches a SheetBehavior between states 2 and 1 and leaves the sheet alone in
 * any other state.
 */
package codes.mana.celeste;

import android.view.View;

public class SheetToggleListener implements View.OnClickListener {
    public final SheetBehavior sheet;

    public SheetToggleListener(SheetBehavior sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        SheetBehavior sb = sheet;
        if (sb.state == 2) {
            sb.setState(1);
        } else if (sb.state == 1) {
            sb.setState(2);
        }
    }
}
