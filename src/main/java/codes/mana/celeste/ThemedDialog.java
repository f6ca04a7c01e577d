package codes.mana.celeste;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog drawn with the given theme.
 */
public class ThemedDialog extends Dialog {

	public ThemedDialog(Context context, int theme) {
		// theme is a style resource id, used in place of the context's default dialog theme.
		super(context, theme);
	}
}
