/*
 * Stores whether the user agreed to the protocol in MMKV's default instance; reading gives false
 * when unset or when MMKV is unavailable.
 */
package com.dallavan.app.utils

import com.tencent.mmkv.MMKV

object LocalRepo {

    private const val KEY_AGREE_PROTOCOL = "key_agree_protocol"

    fun saveIsAgreeProtocol(isAgree: Boolean) {
        val kv = MMKV.defaultMMKV()
        kv?.encode(KEY_AGREE_PROTOCOL, isAgree)
    }

    fun isAgreeProtocol(): Boolean {
        val kv = MMKV.defaultMMKV()
        return kv?.decodeBool(KEY_AGREE_PROTOCOL, false) ?: false
    }
}
