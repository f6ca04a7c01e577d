/*
 * Callback that receives a view with its left, top, right and bottom edges.
 */
package codes.mana.celeste;

import android.view.View;

public interface ViewLayoutListener
{
    void layout(View view, int left, int top, int right, int bottom);
}
