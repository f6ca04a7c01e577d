package codes.mana.celeste;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds the list an adapter shows. A new list is diffed against the current one by a
 * {@link DiffRunnable} on the worker thread, and the result is applied on the main thread.
 */
public class ListDiffer<T>
{
	public final ListUpdateCallback updateCallback;
	public final AsyncDifferConfig<T> config;
	/**
	 * Posts to the main thread, where the diff result has to reach the adapter.
	 */
	public final Executor mainThreadExecutor = Andromeda.mainHandler::post;
	public List<T> list;
	// Never null, so the adapter can always read its size
	public List<T> readOnlyList = Collections.emptyList();
	public int maxScheduledGeneration;

	public ListDiffer(RecyclerView.Adapter adapter, DiffUtil.ItemCallback<T> diffCallback)
	{
		this.updateCallback = new AdapterListUpdateCallback(adapter);
		// Diffs run on the worker handler's single thread, one after another in the order posted.
		this.config = new AsyncDifferConfig.Builder<>(diffCallback)
				.setBackgroundThreadExecutor(Andromeda.workerHandler::post)
				.build();
	}

	/**
	 * Called once the new list is in place; runs the commit callback, if any.
	 */
	public void onCurrentListChanged(List<T> previousList, Runnable commitCallback)
	{
		// Callers that need no notice pass null.
		if (commitCallback != null)
		{
			commitCallback.run();
		}
	}
}
