/*
 * Binds each Bonus record onto a list_view_bonus row, loading the avatar as a circle with a
 * default user image as the placeholder and filling the text fields straight from the record.
 */
package com.dallavan.app.activity.bonus

import android.content.Context
import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseEmptyAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.Bonus
import com.dallavan.app.utils.ImageLoaderUtil
import kotlinx.android.synthetic.main.list_view_bonus.view.*

class BonusAdapter(context: Context) : BaseEmptyAdapter<Bonus, BaseViewHolder>(context) {

    override fun onGetItemViewRes(viewType: Int) = R.layout.list_view_bonus

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        val item = getItem(dataPosition)
        // Views are filled only when getItem returns a record for this position.
        if (item != null) {
            holder.itemView.run {
                ImageLoaderUtil.loadCircleImg(ivUser, R.mipmap.ic_default_user, item.headImageUrl)
                tvUserName.text = item.nickname
                // The values go into the templates as they are, without number formatting, so a
                // commission of 12.5 shows as +12.5.
                tvBonus.text = "+${item.recUserCommissionMoney}"
                tvType.text = item.succeedPkgName
                tvAmount.text = "¥${item.orderPrice}"
                tvTime.text = item.createTime
            }
        }
    }

}
