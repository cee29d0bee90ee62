/*
 * Shows a list of Config rows in a RecyclerView as header rows or selectable item rows. Each row's
 * view type is its layout resource id, so onCreateViewHolder inflates that id directly and chooses
 * the holder from it. On every bind, premium rows get enabled refreshed from the stored purchase
 * flag. A click then reaches itemClickListener, or for a disabled row shows a premium notice,
 * which needs setContext to have been called first.
 */
package ch.belvavio.pilot.config

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.pilot.R
import ch.belvavio.pilot.utility.PreferencesManager
import ch.belvavio.pilot.widget.CircledImageView
import ch.belvavio.pilot.widget.RepeatSafeToast

class ConfigAdapter : RecyclerView.Adapter<ConfigAdapter.ConfigHolder>() {

    /**
     * The list itself is copied, but the Config objects in it are shared with the caller, so
     * enabled changes made while binding show there too.
     */
    private val dataset = ArrayList<Config>()

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getDataSet() = dataset
    /**
     * Unlike setConfigOptions, this does not notify the RecyclerView, so the change is drawn only
     * after the caller notifies.
     */
    fun setDataSet(data: ArrayList<Config>) {
        dataset.clear()
        dataset.addAll(data)
    }

    private lateinit var  mContext:Context
    fun setConfigOptions(options:ArrayList<Config>){
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }




    var itemClickListener : ItemClickListener<Config>? = null

    fun setContext(context: Context){
        mContext=context
    }

    override fun getItemCount(): Int = dataset.size

    /**
     * Only TYPE_ITEM maps to the item layout; every other type, TYPE_HEADER included, is drawn as
     * a header.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataset[position].type) {
            TYPE_ITEM -> R.layout.layout_item_config
            else -> R.layout.header_layout
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == R.layout.header_layout) TitleViewHolder(itemView)
        else ConfigViewHolder(itemView).apply {
            this.itemLayout.setOnClickListener {
                val config: Config = dataset[adapterPosition]

                if(config.type == TYPE_ITEM) {
                    // enabled holds whatever the last bind left, so for premium rows it follows
                    // the stored purchase flag.
                    if (config.enabled) {
                        itemClickListener?.onItemClick(adapterPosition, dataset[adapterPosition])
                    } else {
                        val context =
                            itemView.context.applicationContext
                        RepeatSafeToast.show(
                            context,
                            mContext.getString(R.string.premium_feature)
                        )
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        holder.bind(dataset[position])
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {

        val itemLayout: View = itemView.findViewById(R.id.item_layout)
        private val iconView: CircledImageView = itemView.findViewById(R.id.color)

        private val titleView: AppCompatTextView = itemView.findViewById(R.id.label)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitle)
        private val context: Context = itemView.context.applicationContext

        /**
         * Read each time a row is bound, so a purchase reaches rows on reused holders.
         */
        private val hasBought: Boolean get() = (PreferencesManager.getValue(
            context,
            context.getString(R.string.key_premium), "0"
        ) == "1")

        override fun bind(config: Config) {
            // See if premium is bought
            if (config.isPremium) config.enabled = hasBought

            // A bgColor of 0 hides the circle; otherwise the image is cleared when imageId is
            // NO_ID, so a reused holder drops its old icon.
            if (config.bgColor == 0) iconView.visibility = View.GONE
            else {
                iconView.visibility = View.VISIBLE
                iconView.setCircleColor(itemView.context.getColor(config.bgColor))
                if (config.imageId != NO_ID) iconView.setImageResource(config.imageId)
                else iconView.setImageDrawable(null)
            }

            titleView.setTextColor(if (config.enabled) Color.WHITE else context.getColor(R.color.unavailable_grey))

            titleView.text = config.title_res?.let { context.getText(it) } ?: ""

            // Only the plain subtitle string is shown; subtitle_res is not read here.
            config.subtitle?.let {
                subtitleView.text = it
                subtitleView.visibility = View.VISIBLE
                subtitleView.setTextColor(if (config.enabled) Color.WHITE else context.getColor(R.color.unavailable_grey))
            } ?: run {
                subtitleView.visibility = View.GONE
            }
        }
    }

    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {

        private val titleView: AppCompatTextView = itemView.findViewById(R.id.txtHeader)

        override fun bind(config: Config) {
            titleView.text = config.title_res?.let {itemView.context.applicationContext.getText(it)} ?: ""
        }
    }

}
