/*
 * Spinner adapter listing every Gender value in declaration order, so a row's position equals that
 * gender's ordinal. The collapsed spinner view gets selectedName but is set invisible, while
 * dropdown rows show dropName and are visible. Both paths share getViewHolder, which inflates a
 * row once and afterwards reuses the ViewHolder kept in the view's tag.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import co.cytero.videoapp.R

class GendersArrayAdapter(context: Context) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val genders = Gender.values()

    inner class ViewHolder {
        lateinit var mView: View
        lateinit var mText: TextView
    }

    override fun getCount() = genders.size

    override fun getItem(position: Int): Any = genders[position]

    /**
     * Every row reports id 0, so ids cannot tell genders apart; callers must rely on position.
     */
    override fun getItemId(position: Int) = 0L

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder = getViewHolder(convertView, parent)

        val gender = getItem(position) as Gender
        viewHolder.mText.text = gender.selectedName
        viewHolder.mView.visibility = View.INVISIBLE
        return viewHolder.mView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder = getViewHolder(convertView, parent)

        val gender = getItem(position) as Gender
        viewHolder.mText.text = gender.dropName
        // Visibility is set explicitly because the holder's view may be a recycled row whose
        // visibility was changed earlier.
        viewHolder.mView.visibility = View.VISIBLE

        return viewHolder.mView
    }

    private fun getViewHolder(convertView: View?, parent: ViewGroup) =
            if (convertView == null) {
                val view = inflater.inflate(R.layout.item_spinner, parent, false)

                ViewHolder().apply {
                    mView = view
                    mText = view.findViewById(R.id.text)
                    view.tag = this
                }
            } else {
                // Any recycled view must have been created by this method, since its tag is cast
                // to ViewHolder and a foreign view would fail the cast.
                convertView.tag as ViewHolder
            }
}
