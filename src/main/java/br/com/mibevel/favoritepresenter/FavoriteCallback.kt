package br.com.mibevel.favoritepresenter

import br.com.mibevel.provider.model.Favorite
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SearchResult

/**
 * Holds the result listeners for favorites requests. Each one pairs an error path that receives a
 * MibevelError with a success path that receives the typed result.
 */
class FavoriteCallback {

    interface FavoritesReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<Favorite>)

    }

    interface SearchReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: SearchResult)

    }

    interface FavoriteReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: ReturnMessage)

    }

}
