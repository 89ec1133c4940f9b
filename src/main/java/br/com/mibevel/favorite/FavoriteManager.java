/*
 * Keeps the favorite product ids in memory, in a persistent Cache and on the server, and posts
 * changes on EventBus as FavoriteEvent. add and remove change the local list first and then call
 * FavoriteService, undoing the local change if the server rejects it or the call fails. load
 * replaces the local list with the server's. Writes go through save, which sorts the list so has
 * and internalRemove can binary-search it. getFavorites looks in the weak in-memory reference,
 * then the Cache, then falls back to an empty list.
 */
package br.com.mibevel.favorite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.mibevel.favoritepresenter.FavoriteCallback;
import br.com.mibevel.favoritepresenter.FavoriteService;
import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.Cache.CacheType;
import br.com.mibevel.service.singleton.Cache.Favorites;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * <b> Gerenciador de favoritos </b>
 */
public abstract class FavoriteManager {

	/**
	 * In-memory copy of the list. Being weak, it can be cleared at any time, and getFavorites then
	 * reads it again from the Cache.
	 */
	private static WeakReference<Favorites> favorites = new WeakReference<>(null);
	/**
	 * Set while the public load is running so that repeated calls, such as those from
	 * getFavorites, skip starting another download. Either callback clears it.
	 */
	private static boolean downloading = false;

	public static boolean needUpdate(@NonNull Context context) {
		return new Cache().needUpdate(CacheType.FAVORITES);
	}

	/**
	 * A local change always posts with online false. A server list posts with online true only if
	 * it differs from the cached list in size or in any element at the same sorted position. For
	 * example, cached [3,5] against server [3,7] posts, and [3,5] against [3,5] does not. The
	 * comparison runs before saveFavorites, while the Cache still holds the old list.
	 */
	private static void save(@NonNull Context context, @NonNull Favorites favorites, boolean local, @NonNull FavoriteEvent.Type type, @Nullable
	Favorite favorite) {
		if (favorites.getFavorites() == null) {
			favorites.setFavorites(new ArrayList<Favorite>());
		}

		// Sorting here keeps the order the binary searches rely on, including after internalAdd
		// appends to the end.
		Collections.sort(favorites.getFavorites());

		if (!local) {
			Favorites oldFavs = new Cache().getFavorites();

			if (oldFavs == null || oldFavs.getFavorites() == null || oldFavs.getFavorites().size() != favorites.getFavorites().size()) {
				EventBus.getDefault().post(new FavoriteEvent(true, type, favorite));
			} else {
				for (int i = 0; i < oldFavs.getFavorites().size(); i++) {
					if (oldFavs.getFavorites().get(i).compareTo(favorites.getFavorites().get(i)) != 0) {
						EventBus.getDefault().post(new FavoriteEvent(true, type, favorite));
						break;
					}
				}
			}
		} else {
			EventBus.getDefault().post(new FavoriteEvent(false, type, favorite));
		}

		new br.com.mibevel.service.singleton.Cache().saveFavorites(favorites, local);
		FavoriteManager.favorites = new WeakReference<>(favorites);
	}

	public static void load(final @NonNull Context context) {
		if (downloading) {
			return;
		}

		downloading = true;

		load(context, new Waiter() {
			@Override
			public void onSuccess(Favorites favorites) {
				downloading = false;
			}

			@Override
			public void onFailure(MibevelError e) {
				downloading = false;
			}
		});
	}

	private static void load(final @NonNull Context context, final @Nullable Waiter waiter) {
		FavoriteService.getInstance(context).getFavoritesId(new FavoriteCallback.FavoritesReturn() {
			@Override
			public void returnSuccess(@NotNull List<? extends Favorite> result) {
				Favorites favorites = new Favorites(result);
				// Saved as a non-local UPDATE with no single favorite, then handed to the waiter
				// through getFavorites.
				save(context, favorites, false, FavoriteEvent.Type.UPDATE, null);

				if (waiter != null) {
					waiter.onSuccess(getFavorites(context));
				}
			}

			@Override
			public void returnError(@NotNull MibevelError error) {
				if (waiter != null) {
					waiter.onFailure(error);
				}
			}
		});
	}

	private static void internalAdd(final @NonNull Context context, final @NonNull Product product) {
		Favorites favs = getFavorites(context);
		favs.getFavorites().add(new Favorite(product.getRealId()));
		save(context, favs, true, FavoriteEvent.Type.ADD, new Favorite(product.getRealId()));
	}

	private static void internalRemove(final @NonNull Context context, final @NonNull Product product) {
		Favorites favs = getFavorites(context);
		// A product that is not in the list gives a negative index, and the method returns without
		// saving or posting an event.
		int index = Collections.binarySearch(favs.getFavorites(), new Favorite(product.getRealId()));
		if (index < 0)
			return;

		favs.getFavorites().remove(index);
		save(context, favs, true, FavoriteEvent.Type.REMOVE, new Favorite(product.getRealId()));
	}

	private static Favorites getFavorites(@NonNull Context context) {
		// A stale Cache starts load, which does nothing while a download is already running.
		if (needUpdate(context)) {
			load(context);
		}

		Favorites favs = favorites.get();
		if (favs == null) {
			favs = new Cache().getFavorites();

			if (favs == null) {
				favs = new Favorites(new ArrayList<Favorite>());
			}

			favorites = new WeakReference<>(favs);
		}

		return favs;
	}

	/**
	 * Relies on the list being sorted as save leaves it; a binary search on an unsorted list gives
	 * no reliable answer.
	 */
	public static boolean has(@NonNull Context context, @NonNull Product product) {
		Favorites favs = getFavorites(context);
		return Collections.binarySearch(favs.getFavorites(), new Favorite(product.getRealId())) >= 0;
	}

	@Deprecated
	public static boolean has(@NonNull Context context, @NonNull String favoriteId) {
		Favorites favs = getFavorites(context);
		return Collections.binarySearch(favs.getFavorites(), new Favorite(favoriteId)) >= 0;
	}

	public static void add(final @NonNull Context context, final @NonNull Product product, final @Nullable Waiter waiter) {
		// Adiciona primeiro aos favoritos locais; se der erro, a gente tira de novo
		internalAdd(context, product);

		// A rejected result removes the favorite again, and the waiter gets an error with the
		// server message, or null when there is none. A failed call also reloads the list from the
		// server before the local undo.
		FavoriteService.getInstance(context).addFavorite(new Favorite(product.getRealId()), new FavoriteCallback.FavoriteReturn() {
			@Override
			public void returnSuccess(@NotNull ReturnMessage result) {
				if (result == null || !result.getSuccess()) {
					internalRemove(context, product);

					MibevelError error = null;

					if (result != null && result.getMessage() != null) {
						error = new MibevelError();
						error.setMessage(result.getMessage());
					}

					if (waiter != null) {
						waiter.onFailure(error);
					}
				} else if (waiter != null) {
					waiter.onSuccess(getFavorites(context));
				}
			}

			@Override
			public void returnError(@NotNull MibevelError error) {
				load(context);
				internalRemove(context, product);

				if (waiter != null) {
					waiter.onFailure(error);
				}
			}
		});
	}

	public static void remove(final @NonNull Context context, final @NonNull Product product, final @Nullable Waiter waiter) {
		// Remove primeiro dos favoritos locais; se der erro, a gente coloca de novo
		internalRemove(context, product);

		// Works like add in reverse: a rejected or failed removal puts the product back locally.
		FavoriteService.getInstance(context).removeFavorite(product.getRealId(), new FavoriteCallback.FavoriteReturn() {
			@Override
			public void returnSuccess(@NotNull ReturnMessage result) {
				if (result == null || !result.getSuccess()) {
					internalAdd(context, product);

					MibevelError error = null;

					if (result != null && result.getMessage() != null) {
						error = new MibevelError();
						error.setMessage(result.getMessage());
					}

					if (waiter != null) {
						waiter.onFailure(error);
					}
				} else if (waiter != null) {
					waiter.onSuccess(getFavorites(context));
				}
			}

			@Override
			public void returnError(@NotNull MibevelError error) {
				load(context);
				internalAdd(context, product);

				if (waiter != null) {
					waiter.onFailure(error);
				}
			}
		});
    }

    /**
     * Callback for add and remove. onSuccess receives the current list, and onFailure may receive
     * null.
     */
    public interface Waiter {
	    void onSuccess(final Favorites favorites);
	    void onFailure(final MibevelError error);
    }

	/**
	 * Payload that save posts on EventBus. online is true only for lists received from the server,
	 * and favorite is null for UPDATE.
	 */
	public static class FavoriteEvent {
		public enum Type {UPDATE, ADD, REMOVE}

		private boolean online;
		private Type type;
		private Favorite favorite;

		public FavoriteEvent(final boolean online, final Type type, final Favorite favorite) {
			this.online = online;
			this.type = type;
			this.favorite = favorite;
		}

		public boolean isOnline() {
			return online;
		}

		public Type getType() {
			return type;
		}

		public Favorite getFavorite() {
			return favorite;
		}
	}
}
