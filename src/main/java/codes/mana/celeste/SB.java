package codes.mana.celeste;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search bar of the home screen. A back key pressed while it has focus goes to its back-key
 * listener before the keyboard can take it.
 */
public class SB extends AppCompatEditText {

    public interface OnBackKeyListener {
        /**
         * @return true when the back key was handled
         */
        boolean onBackKey();
    }

    public OnBackKeyListener onBackKeyListener;

    public SB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.onBackKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release goes to the listener; the press falls through to the normal
        // handling. The listener must be set before the bar can receive keys.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackKeyListener.onBackKey()) {
            // A handled back key stops here, before the keyboard sees it.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
