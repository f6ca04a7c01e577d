package codes.mana.celeste;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Drives the search bar: the typed text filters the host's apps, the back key closes the search,
 * and the keyboard goes away once the bar loses focus or the search is sent.
 */
public class SearchController implements TextWatcher, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, SB.OnBackKeyListener {

    /**
     * The screen whose apps are searched.
     */
    public interface Host {
        /**
         * Shows the apps whose label matches the query; an empty query shows all of them.
         */
        void onSearch(String query);

        void onBackPressed();
    }

    /**
     * Filters the apps for a query.
     */
    public interface Listener {
    }

    public SB searchBar;
    public Host host;

    /**
     * Clears the query, which shows all apps again.
     */
    public void reset() {
        // Setting the text fires afterTextChanged, which passes the empty query to the host.
        searchBar.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, with the whole text, not just the changed range.
        host.onSearch(s.toString());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        hideKeyboard(v);
        // Every editor action is consumed, whatever its id.
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Only losing focus hides the keyboard; gaining it leaves the keyboard to the system.
            hideKeyboard(v);
        }
    }

    /**
     * Back while the bar has focus closes the search, as the host's back press does.
     */
    @Override
    public boolean onBackKey() {
        host.onBackPressed();
        // Always true, so SB never passes the back release on.
        return true;
    }

    private static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)
                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
