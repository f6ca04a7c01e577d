/*
 * Computes a DiffUtil diff between two list snapshots on the thread that calls run(), then posts
 * the result to the owner's main-thread executor. The generation number ties each diff to one
 * submission. Only if it still equals the owner's maxScheduledGeneration is the new list
 * installed, the changes sent to updateCallback and onCurrentListChanged called with the
 * completion callback. A result from an older submission is dropped.
 */
package codes.mana.celeste;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class DiffRunnable implements Runnable
{
	public final Runnable completionCallback;
	public final int generation;
	public final List<?> oldList;
	public final List<?> newList;
	public final ListDiffer owner;

	public DiffRunnable(ListDiffer owner, List<?> oldList, List<?> newList, int generation,
			Runnable completionCallback)
	{
		this.owner = owner;
		this.oldList = oldList;
		this.newList = newList;
		this.generation = generation;
		this.completionCallback = completionCallback;
	}

	@Override public void run()
	{
		final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback()
		{
			@Override public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
			{
				final Object oldItem = oldList.get(oldItemPosition);
				final Object newItem = newList.get(newItemPosition);
				if (oldItem != null && newItem != null)
				{
					DiffUtil.ItemCallback<?> launcherItemComparator = owner.config.getDiffCallback();
					Objects.requireNonNull(launcherItemComparator);
					// Contents match only for the very same instance
					return (LauncherItem) oldItem == (LauncherItem) newItem;
				}
				// areItemsTheSame never pairs a null with a non-null item, so exactly one null
				// here raises AssertionError, while two nulls count as the same contents.
				if (oldItem != null || newItem != null)
				{
					throw new AssertionError();
				}
				return true;
			}

			@Override public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
			{
				final Object oldItem = oldList.get(oldItemPosition);
				final Object newItem = newList.get(newItemPosition);
				if (oldItem != null && newItem != null)
				{
					DiffUtil.ItemCallback<?> launcherItemComparator = owner.config.getDiffCallback();
					Objects.requireNonNull(launcherItemComparator);
					// Identity uses LauncherItem.equals; two nulls match, and a null never matches
					// a non-null.
					return ((LauncherItem) oldItem).equals((LauncherItem) newItem);
				}
				return oldItem == null && newItem == null;
			}

			@Override public Object getChangePayload(int oldItemPosition, int newItemPosition)
			{
				final Object oldItem = oldList.get(oldItemPosition);
				final Object newItem = newList.get(newItemPosition);
				if (oldItem != null && newItem != null)
				{
					DiffUtil.ItemCallback<?> launcherItemComparator = owner.config.getDiffCallback();
					Objects.requireNonNull(launcherItemComparator);
					// A null payload makes a changed item rebind in full; null pairs never arrive
					// here because they already compare as the same contents.
					return null;
				}
				throw new AssertionError();
			}

			@Override public int getNewListSize()
			{
				return newList.size();
			}

			@Override public int getOldListSize()
			{
				return oldList.size();
			}
		});
		owner.mainThreadExecutor.execute(new Runnable()
		{
			@Override public void run()
			{
				// A newer submission raises maxScheduledGeneration, so this result is discarded
				// when a later diff is pending.
				if (owner.maxScheduledGeneration == generation)
				{
					// latest
					List previousList = owner.readOnlyList;
					owner.list = newList;
					owner.readOnlyList = Collections.unmodifiableList(newList);
					// Updates are dispatched after both list fields point at newList, so adapter
					// callbacks read the new contents.
					result.dispatchUpdatesTo(owner.updateCallback);
					owner.onCurrentListChanged(previousList, completionCallback);
				}
			}
		});
	}
}
