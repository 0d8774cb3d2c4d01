/*
 * Describes a shop product as a value in which every field has a default, so a Products instance
 * can be built with no arguments at all.
 */
package com.lanrevex.copytrade.model.shop

/**
 * Because inCart and url are var and part of the generated equals and hashCode, changing either
 * one changes how the object compares and hashes.
 */
data class Products(
    val price: Double? = null,
    val id: Int? = null,
    var inCart: Boolean = false,
    val rating: Int? = null,
    val logo: String? = null,
    var url: String? = null,
    val canBeRated: Boolean? = null,
    val description: String? = null,
    val detailsTitle: String? = null,
    val images: List<Image>? = null,
    val isCommented: Boolean? = null,
    val isDeliveryConfirmNeeded: Boolean? = null,
    val isDiscounted: Boolean? = null,
    val isMoreLotsNeeded: Boolean? = null,
    val isOrdered: Boolean? = null,
    val isRated: Boolean? = null,
    val mainImage: MainImage? = null,
    val needLots: Double? = null,
    val options: List<Option>? = null,
    val orderId: Any? = null,
    val regularPrice: Double? = null,
    val reviews: List<Any>? = null,
    val shopTitle: String? = null,
    val sizeOption: SizeOption? = null,
    val userRating: Any? = null
)
