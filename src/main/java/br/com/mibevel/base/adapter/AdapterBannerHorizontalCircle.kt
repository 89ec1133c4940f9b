/*
 * Builds every cell in code: a vertical column of fixed width with a round 72 dp image above a
 * name of at most two lines. Assigning banners replaces the whole list and redraws all rows, and a
 * null list shows nothing. Images are loaded through Picasso, sized to fit the image view.
 */
package br.com.mibevel.base.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.widget.MibevelBannerElement
import br.com.mibevel.provider.model.BannerList

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Banners as a horizontal row of round images with their names. A tap hands the banner's
 * redirect to the listener.
 */
class AdapterBannerHorizontalCircle(private val listener: MibevelBannerElement.Listener) :
        RecyclerView.Adapter<AdapterBannerHorizontalCircle.Holder>() {

    var banners: List<BannerList.Banner>? = null
        set(value) {
            field = value
            // Any assignment redraws every row, even when the same list is assigned again.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val metrics = parent.resources.displayMetrics
        val imageSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72f, metrics).toInt()
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics).toInt()

        val item = LinearLayout(parent.context)
        item.orientation = LinearLayout.VERTICAL
        item.gravity = Gravity.CENTER_HORIZONTAL
        // The cell width is the image plus a margin on each side, 72 + 2 × 8 = 88 dp in pixels, so
        // the padded image fits exactly.
        item.layoutParams = RecyclerView.LayoutParams(imageSize + 2 * margin, ViewGroup.LayoutParams.WRAP_CONTENT)
        item.setPadding(margin, margin, margin, margin)

        val image = CircleImageView(parent.context)
        item.addView(image, LinearLayout.LayoutParams(imageSize, imageSize))

        val name = TextView(parent.context)
        name.gravity = Gravity.CENTER_HORIZONTAL
        name.maxLines = 2
        name.ellipsize = TextUtils.TruncateAt.END
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        item.addView(name, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        return Holder(item, image, name)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // If the list is null at bind time, the row is left unchanged.
        val banner = banners?.get(position) ?: return

        holder.name.text = banner.name
        holder.name.visibility = if (banner.name.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Rows are recycled. With no image, the earlier Picasso request for this view is cancelled
        // and the old picture cleared, so a late load cannot put another banner's image into this
        // row.
        if (!banner.image.isNullOrEmpty()) {
            Picasso.with(holder.itemView.context).load(banner.image).fit().centerCrop().into(holder.image)
        } else {
            Picasso.with(holder.itemView.context).cancelRequest(holder.image)
            holder.image.setImageDrawable(null)
        }

        // The listener is set again on every bind, so a recycled row reports the redirect of the
        // banner it now shows.
        holder.itemView.setOnClickListener { listener.onBannerClick(banner.redirect) }
    }

    override fun getItemCount(): Int = banners?.size ?: 0

    class Holder(itemView: View, val image: CircleImageView, val name: TextView) : RecyclerView.ViewHolder(itemView)
}
