/*
 * Lists languages in a RecyclerView, one row per language name, and reports row clicks to a
 * listener. Rows come from the adapter's own languages list, not the ListAdapter's submitted list.
 * setLanguages appends to that list and clearLanguages empties it, each notifying the matching
 * range. setOnItemClickListener must be called before holders are created, because each holder
 * keeps the listener it received then.
 */
package de.valvidex.sdk.Activities.agentlanguage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.valvidex.sdk.LayoutIds
import de.valvidex.sdk.ViewIds
import java.util.ArrayList

class LanguageAdapter
	:ListAdapter<LanguageViewModel.Language, LanguageAdapter.LanguageViewHolder>(LanguageDiffCallback())
{
    private var itemClickListener: ((LanguageViewModel.Language) -> Unit)? = null
    private var languages: MutableList<LanguageViewModel.Language> = ArrayList()

    // Items match by code, while contents compare by data-class equality of both code and name.
    class LanguageDiffCallback : DiffUtil.ItemCallback<LanguageViewModel.Language>() {
        override fun areItemsTheSame(oldItem: LanguageViewModel.Language, newItem: LanguageViewModel.Language): Boolean =
            oldItem.code == newItem.code

        override fun areContentsTheSame(oldItem: LanguageViewModel.Language, newItem: LanguageViewModel.Language): Boolean =
            oldItem == newItem
    }

	class LanguageViewHolder(
		itemView: View,
		private var clickListener: ((LanguageViewModel.Language) -> Unit)?
	) : RecyclerView.ViewHolder(itemView)
	{
		fun bind(item: LanguageViewModel.Language) {
			with(itemView) {
				findViewById<TextView>(ViewIds.languageName).text = item.name
                setOnClickListener {
                    clickListener?.invoke(item)
                }
            }
        }
    }

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder
	{
		val view = LayoutInflater.from(parent.context)
			.inflate(LayoutIds.languageItem, parent, false)

		// Passes the listener as it is now. A holder created before setOnItemClickListener keeps
		// null and ignores clicks.
		return LanguageViewHolder(view, itemClickListener)
	}

	override fun getItemCount(): Int = languages.size

	override fun onBindViewHolder(holder: LanguageViewHolder, position: Int)
	{
		val language = languages[position]
		holder.bind(language)
	}


	// Appends rather than replaces. Calling it twice with the same three languages gives six rows,
	// and the second call inserts positions 3 to 5.
	fun setLanguages(newLanguages: List<LanguageViewModel.Language>) {
		val start = languages.size
		languages.addAll(newLanguages)
		notifyItemRangeInserted(start, newLanguages.size)
	}

	fun clearLanguages()
	{
		// The count is read before clearing, because after clear itemCount is 0 and no rows would
		// be reported removed.
		val size = itemCount
		languages.clear()
		notifyItemRangeRemoved(0, size)
	}

    fun setOnItemClickListener(listener: (LanguageViewModel.Language) -> Unit) {
        itemClickListener = listener
    }
}
