/*
 * Holds one region node, its integer code, name and optional children.
 */
package com.dallavan.app.utils

data class AddressBean(
    val code: Int,
    val name: String,
    val next: List<AddressBean>?
)
