package br.com.mibevel.searchpresenter

import br.com.mibevel.provider.model.Facet
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductRating
import br.com.mibevel.provider.model.ProductRatingResume
import br.com.mibevel.provider.model.SearchResult

/**
 * Holds the result listeners for search requests. Each one pairs an error path that receives a
 * MibevelError with a success path that receives the typed result.
 */
class SearchCallback {

    interface SearchReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: SearchResult)

    }

    interface FacetFilterReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<Facet>)

    }

    interface RatingReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<ProductRating>)

    }

    interface RatingResumeReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: ProductRatingResume)

    }

    interface NotifyMeReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess()

    }

    interface ProductReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: Product)

    }
}
