/*
 * Builds a three-level region tree of provinces, cities and counties from a bundled JSON asset
 * into the shared provinceList. init reads the asset into one string on an io-scheduler thread and
 * parses it with Gson into AddressJsonBean. initAddressList then nests the flat code-to-name maps
 * into AddressBean nodes, grouping them by integer division of the codes. The result is only
 * logged, so provinceList is filled after init returns and may still be empty or partly built if
 * read right after the call.
 */
package com.dallavan.app.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.dallavan.app.net.bean.AddressJsonBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object AddressUtils {

    /**
     * initAddressList clears this list before rebuilding it, so calling init again replaces its
     * contents instead of adding duplicates.
     */
    var provinceList: MutableList<AddressBean> = ArrayList()

    fun init(context: Context) {
        // The asset is opened on the calling thread, because just() receives an already evaluated
        // argument; only the reading and parsing run on the io scheduler.
        Observable.just(context.resources.assets.open("AddressData"))
            .map(object : Function<InputStream, Boolean> {
                override fun apply(inputStream: InputStream): Boolean {
                    val result = getFromRaw(inputStream)
                    // true means the text was read, even if Gson gave null and nothing was built;
                    // false means getFromRaw failed.
                    return if (result != null) {
                        val addressResult = Gson().fromJson(result, AddressJsonBean::class.java)
                        if (null != addressResult) {
                            initAddressList(addressResult)
                        }
                        return true
                    } else {
                        false
                    }
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Boolean> {
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Boolean) {
                    Log.i("AddressUtils", "result -> $t")
                }
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * A city belongs to a province when key / 10000 matches, and a county belongs to a city when
     * key / 100 matches. For example, province 110000 gives 11, city 110100 also gives 11, and
     * county 110101 gives 1101, which equals 110100 / 100. Each province pass filters the whole
     * city map, and each city pass filters the whole county map.
     */
    private fun initAddressList(addressResult: AddressJsonBean) {
        provinceList.clear()
        var firstLevel = 0
        var secondLevel = 0
        val cityBeans = ArrayList<AddressBean>()
        // If province_list is null, provinceList stays empty after the clear above.
        addressResult.province_list?.also { provinces ->
            val provinceEntryIterator = provinces.entries.iterator()
            while (provinceEntryIterator.hasNext()) {
                val province = provinceEntryIterator.next()
                val provinceCities = ArrayList<AddressBean>()
                firstLevel = (province.key) / 10000
                addressResult.city_list?.also { cityList ->
                    firstLevel = province.key / 10000
                    // cities share the first two digits of the province code
                    val cityEntryIterator = cityList.filterKeys { key ->
                        firstLevel == key / 10000
                    }.iterator()
                    // Every city of this province is collected in cityBeans before being moved into
                    // the province's own list.
                    while (cityEntryIterator.hasNext()) {
                        val city = cityEntryIterator.next()
                        secondLevel = city.key / 100
                        val thirdList = ArrayList<AddressBean>()
                        // If county_list is null, every city gets an empty child list; county
                        // nodes always have null children.
                        addressResult.county_list?.also { countyList ->
                            // counties share the first four digits of the city code
                            val countyEntryIterator = countyList.filterKeys { key ->
                                secondLevel == (key / 100)
                            }.iterator()
                            while (countyEntryIterator.hasNext()) {
                                val county = countyEntryIterator.next()
                                thirdList.add(AddressBean(county.key, county.value, null))
                            }
                        }
                        cityBeans.add(AddressBean(city.key, city.value, thirdList))
                    }
                }
                // The list is copied before cityBeans is cleared, because clearing would otherwise
                // empty the province's children as well.
                if (cityBeans.isNotEmpty()) {
                    provinceCities.addAll(cityBeans.toList())
                    cityBeans.clear()
                }
                // A province with no matching cities is still added, with an empty list; provinces
                // appear in the iteration order of the parsed map.
                provinceList.add(AddressBean(province.key, province.value, provinceCities))
            }
        }
    }

    /**
     * Lines are joined without separators, so line breaks are dropped. Any read exception returns
     * null, and the stream is closed in finally on both paths. An empty asset gives an empty
     * string, not null, and Gson then returns null for it.
     */
    private fun getFromRaw(inputStream: InputStream?): String? {
        try {
            val inputReader = InputStreamReader(inputStream)
            val bufReader = BufferedReader(inputReader)
            var line: String?
            var result = ""
            line = bufReader.readLine()
            while (line != null) {
                result += line
                line = bufReader.readLine()
            }
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }

        return null
    }
}
