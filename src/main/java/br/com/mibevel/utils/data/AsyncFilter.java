/*
 * Runs a filter and optional sort over a list on AsyncTask's background thread and hands the new
 * list to a Listener on the main thread. Origin, filter and order must be set before execute(),
 * because doInBackground reads them once it starts.
 */
package br.com.mibevel.utils.data;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AsyncFilter <T> extends AsyncTask<Void, Void, List<T>>{
	private AsyncFilter.Listener<T> listener;
	private Comparator<T> order;
	private AsyncFilter.Filter<T> filter;
	private List<T> origin;

	public AsyncFilter(AsyncFilter.Listener<T> listener) {
		this.listener = listener;
	}

	public void setOrigin(List<T> origin) {
		this.origin = origin;
	}

	public void setFilter(AsyncFilter.Filter<T> filter) {
		this.filter = filter;
	}

	public void setOrder(Comparator<T> order) {
		this.order = order;
	}

	public interface Listener<T> {
		void onFilterFinished(List<T> returns);
	}

	public interface Filter<T>{
		boolean accept(T t);
	}

	@Override
	protected List<T> doInBackground(Void... voids) {
		List<T> returns = new ArrayList<>();

		// A null origin still yields an empty list, and the listener is still called with it.
		if(origin==null) return returns;

		if(filter != null){
			for(T t: origin){
				if(filter.accept(t))
					returns.add(t);
			}
		}

		// Sorting acts on the new list, so origin's order is left unchanged.
		if(order != null)
			Collections.sort(returns, order);

		return returns;
	}

	@Override
	protected void onPostExecute(List<T> returns) {
		// onPostExecute runs on the main thread, so the listener may touch views.
		if(listener != null) listener.onFilterFinished(returns);
	}
}
