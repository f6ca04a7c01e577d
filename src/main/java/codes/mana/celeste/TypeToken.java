package codes.mana.celeste;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

/**
 * Item callback of the list differ: items are the same when equal (same identity key), and their
 * contents only when they are the very same instance.
 */
public class TypeToken<T> extends DiffUtil.ItemCallback<T> {
    @Override
    public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
        // Identity, not equals: a new instance of an equal item counts as changed, so its row is
        // bound again.
        return oldItem == newItem;
    }
}
