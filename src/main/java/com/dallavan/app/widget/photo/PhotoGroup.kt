/*
 * Shows picked photo files in a three-column grid and tells a PhotoListener when the add cell is
 * tapped or a photo is removed. Layout attributes fix the photo type and the maximum count at
 * construction. The count is pushed into PhotoGroupAdapter, which decides how many cells appear
 * and whether there is an add cell. Callers load paths with setPhotos or addPhotos and read them
 * back with getSelectPhoto.
 */
package com.dallavan.app.widget.photo

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallavan.app.R
import java.io.File

class PhotoGroup : ConstraintLayout, PhotoGroupAdapter.PhotoDeleteListener {

    companion object {
        const val PHOTO_TYPE_CAMERA = 1
        const val PHOTO_TYPE_GALLERY = 2
    }

    private val photoType: Int
    var listener: PhotoListener? = null
    private var isDelete = true
    /**
     * Created on first access, which happens in the constructor when maxCount is assigned;
     * isDelete is true at that point.
     */
    private val photoAdapter: PhotoGroupAdapter by lazy { PhotoGroupAdapter(this.context, isDelete, this) }
    /**
     * The setter keeps the adapter's limit in step, so the grid recounts its cells on every
     * change.
     */
    var maxCount = 0
        set(value) {
            field = value
            photoAdapter.maxCount = value
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_photo_group, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoGroup)
        // type defaults to PHOTO_TYPE_CAMERA and max defaults to 1 when the attribute is absent.
        photoType = typedArray.getInt(R.styleable.PhotoGroup_type, PHOTO_TYPE_CAMERA)
        maxCount = typedArray.getInt(R.styleable.PhotoGroup_max, 1)
        typedArray.recycle()
        findViewById<RecyclerView>(R.id.rvPhoto).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.rvPhoto).addItemDecoration(PhotoGroupDecoration(context))
        findViewById<RecyclerView>(R.id.rvPhoto).adapter = photoAdapter
        photoAdapter.maxCount = maxCount
    }

    override fun onSelectPhoto() {
        // Passes this group and its configured type, so the listener can tell which group asked
        // and which source was set.
        this.listener?.onGetPhoto(this, photoType)
    }

    override fun onPhotoDelete(position: Int) {
        // The position is dropped, so the listener only learns that a photo went away and must
        // reread getSelectPhoto.
        this.listener?.onRemovePhoto()
    }

    fun setPhotos(photoFilePaths: List<String>?, isDelete:Boolean = true) {
        photoAdapter.setIsDelete(isDelete)
        photoAdapter.clear()
        // A null list gives an empty grid, which still shows the add cell whenever maxCount is
        // above zero.
        val files = photoFilePaths?.map { File(it) } ?: ArrayList()
        photoAdapter.entities = files
    }

    fun addPhotos(photoFilePaths: List<String>?) {
        // Adding turns delete icons back on, even after setPhotos was called with false.
        photoAdapter.setIsDelete(true)
        photoFilePaths?.map { File(it) }?.let {
            photoAdapter.entities.addAll(it)
            photoAdapter.notifyDataSetChanged()
        }
    }

    fun getSelectPhoto(): List<String> {
        return photoAdapter.entities.map { it.absolutePath }
    }

    fun hasSelectAll(): Boolean {
        // True only on an exact match: with maxCount 3 and three photos it is true, and with two
        // it is false.
        return photoAdapter.entities.size == maxCount
    }

    interface PhotoListener {
        fun onGetPhoto(photoGroup: PhotoGroup, photoType: Int)
        fun onRemovePhoto()
    }

    class PhotoGroupDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val dividerWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            context.resources.displayMetrics
        ).toInt()

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // Leading items get no top spacing
            if ((parent.layoutManager?.getPosition(view) ?: throw NullPointerException()) < 3) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, dividerWidth, 0, 0)
            }
        }
    }
}
