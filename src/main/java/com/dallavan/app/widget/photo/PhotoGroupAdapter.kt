/*
 * Backs the PhotoGroup grid with File items and, while the data is below maxCount, a trailing add
 * cell. The cell count, add-cell taps and delete taps all depend on maxCount and the data size.
 * Both kinds of tap are reported through PhotoDeleteListener.
 */
package com.dallavan.app.widget.photo

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.utils.ImageLoaderUtil
import java.io.File

class PhotoGroupAdapter(context: Context,private var isDelete: Boolean = true,private val listener: PhotoDeleteListener) :
    BaseAdapter<File, PhotoGroupAdapter.PhotoViewHolder>(context) {
    var maxCount: Int = 0
        set(value) {
            field = value
            // Refreshes the grid so that getItemCount is recomputed against the new limit.
            notifyDataSetChanged()
        }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.listview_photo_group
    }

    override fun onGetItemViewHolder(view: View, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(view)
    }

    override fun onBindItemHolder(holder: PhotoViewHolder, dataPosition: Int, layoutPosition: Int) {
        val file = getItem(dataPosition)
        if (file != null) {
            // Visibility is set on every bind because a recycled cell may come from the add cell,
            // which hides the icon.
            holder.itemView.findViewById<ImageView>(R.id.ivDelete).visibility = if (isDelete) View.VISIBLE else View.GONE
            ImageLoaderUtil.loadFileImage(holder.itemView.findViewById(R.id.ivPhoto), file)
        } else {
            // A null item is drawn as the take-photo icon with no delete button.
            showAddPic(holder)
        }
    }

    private fun showAddPic(holder: PhotoViewHolder) {
        holder.itemView.findViewById<ImageView>(R.id.ivPhoto).setImageResource(R.mipmap.icon_take_photo)
        holder.itemView.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
    }

    internal fun showAddIcon(): Boolean {
        return (entities?.size ?: 0) < maxCount
    }

    // One extra slot for the add button while below maxCount
    override fun getItemCount(): Int {
        val add = (super.getItemCount() < maxCount)
        // With maxCount 3, two photos give 3 cells with the add cell last, and five photos are cut
        // to 3 cells.
        return if (add) super.getItemCount() + 1 else maxCount
    }

    inner class PhotoViewHolder(view: View) : BaseViewHolder(view) {
        init {
            itemView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
                removeItem(layoutPosition)
                listener.onPhotoDelete(layoutPosition)
            }
            this.itemView.setOnClickListener {
                if (showAddIcon()) {
                    // Taps reach the listener only on the last cell, and only while the add cell
                    // exists; taps on photos do nothing.
                    if (layoutPosition == itemCount - 1) {
                        listener.onSelectPhoto()
                    }
                }
            }
        }
    }

    fun setIsDelete(isDelete: Boolean){
        // Nothing is refreshed here; the flag shows on the next bind, which PhotoGroup's callers
        // trigger by clearing or notifying.
        this.isDelete = isDelete
    }

    interface PhotoDeleteListener {
        fun onPhotoDelete(position: Int)
        fun onSelectPhoto()
    }
}
