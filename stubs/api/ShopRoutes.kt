// A local stand-in for the app's server (not the real one): the lots shop. Cart, checkout (PIN),
// shipping and confirm follow each other; confirming spends the lots and adds an order.
package stubs.api

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

private fun image(path: String) = mapOf("detailsImage" to path, "detailsThumbImage" to path, "shopImage" to path)

private fun productJson(p: Product, u: User) = mapOf(
    "id" to p.id,
    "price" to p.price,
    "regularPrice" to p.regularPrice,
    "isDiscounted" to ((p.regularPrice ?: 0.0) > p.price),
    "rating" to p.rating,
    "logo" to p.image,
    "description" to p.description,
    "detailsTitle" to p.detailsTitle,
    "shopTitle" to p.shopTitle,
    "images" to listOf(image(p.image)),
    "mainImage" to image(p.image),
    "inCart" to u.cart.any { it.goodId == p.id },
    "isOrdered" to u.orders.any { p.id in it.goodIds },
    "isMoreLotsNeeded" to (p.price > u.lots),
    "needLots" to maxOf(0.0, round2(p.price - u.lots)),
    "canBeRated" to false,
    "isRated" to false,
    "isCommented" to false,
    "isDeliveryConfirmNeeded" to false,
    "options" to p.options.takeIf { it.size() > 0 },
    "sizeOption" to p.sizeOption,
    "reviews" to emptyList<Any>()
)

private fun ApiServer.product(id: Int?) = state.products.firstOrNull { it.id == id }

private fun ApiServer.cartTotal(u: User) = u.cart.sumOf { product(it.goodId)?.price ?: 0.0 }

private fun ApiServer.goods(u: User) = u.cart.mapNotNull { item ->
    product(item.goodId)?.let { mapOf("good" to productJson(it, u), "selectedOptions" to item.options) }
}

private fun ApiServer.cartJson(u: User) = mapOf(
    "goods" to goods(u),
    "goodsQuantity" to u.cart.size,
    "totalPrizeLots" to money(cartTotal(u)),
    "totalUserLots" to u.lots,
    "userBalance" to money(u.lots)
)

/** The seed's shipping form; each value is what the user sent before, or taken from the profile. */
private fun ApiServer.shippingForm(u: User): JsonObject {
    val defaults = mapOf("fullName" to "${u.firstName} ${u.lastName}", "phone" to u.phone, "city" to u.city, "country" to u.countryCode)
    return state.shippingForm.deepCopy().apply {
        entrySet().forEach { group ->
            group.value.asJsonObject.entrySet().forEach { (name, field) ->
                field.asJsonObject.addProperty("value", u.shipping[name] ?: defaults[name] ?: "")
            }
        }
    }
}

fun ApiServer.shopRoutes() {
    get("mobile/trade-and-win/shop") { r -> state.products.map { productJson(it, r.me) } }

    get("mobile/trade-and-win/cart") { r -> cartJson(r.me) }

    post("mobile/trade-and-win/add-to-cart") { r ->
        val u = r.me
        val p = product(r.int("goodId")) ?: fieldError("_", "Unknown product")
        if (u.cart.any { it.goodId == p.id }) fieldError("_", "${p.shopTitle} is already in your cart")
        val chosen = r.body.getAsJsonObject("selectedOptions") ?: JsonObject()
        val options = mutableMapOf<String, String>()
        p.sizeOption?.let { size ->
            val value = chosen.get("size")?.asString
            if (size.getAsJsonArray("values").none { it.asString == value }) fieldError("size", "Choose a size")
            options["size"] = value!!
        }
        p.options.map { it.asJsonObject }.filter { it.get("id").asString == "print_text" }.forEach { print ->
            val value = chosen.get("print_text")?.asString
            if (print.getAsJsonArray("values").none { it.asString == value }) fieldError("print_text", "Choose a print")
            options["print_text"] = value!!
        }
        u.cart.add(CartItem(p.id, options))
        u.cartCheckedOut = false
        cartJson(u)
    }

    post("mobile/trade-and-win/remove-from-cart") { r ->
        val u = r.me
        if (!u.cart.removeIf { it.goodId == r.int("goodId") }) fieldError("_", "This product is not in your cart")
        u.cartCheckedOut = false
        ok
    }

    post("mobile/trade-and-win/checkout") { r ->
        val u = r.me
        if (u.cart.isEmpty()) fieldError("_", "Your cart is empty")
        if (r.bool("agreeTerms") != true) fieldError("_", "Accept the terms first")
        if (r.str("pinCode") != u.pin) fieldError("pinCode", "Wrong PIN")
        val total = cartTotal(u)
        if (total > u.lots) fieldError("_", "You need ${money(total - u.lots)} more lots")
        u.cartCheckedOut = true
        ok
    }

    get("mobile/trade-and-win/shipping-info") { r -> shippingForm(r.me) }

    post("mobile/trade-and-win/shipping") { r ->
        val u = r.me
        if (!u.cartCheckedOut) fieldError("_", "Check out your cart first")
        val address = r.body.getAsJsonObject("addressParts") ?: JsonObject()
        val values = mutableMapOf<String, String>()
        state.shippingForm.entrySet().forEach { group ->
            val sent = if (group.key == "address") address else r.body
            group.value.asJsonObject.entrySet().forEach { (name, f) ->
                val field = f.asJsonObject
                val value = sent.get(name)?.takeUnless { it.isJsonNull }?.asString?.trim() ?: ""
                val message = field.get("runtimeValidationError")?.asString ?: "This field is required"
                if (field.get("required")?.asBoolean == true && value.isEmpty()) fieldError(name, message)
                field.get("regexp")?.asString?.let { if (value.isNotEmpty() && !Regex(it).matches(value)) fieldError(name, message) }
                values[name] = value
            }
        }
        u.shipping.putAll(values)
        u.shippingSent = true
        ok
    }

    get("mobile/trade-and-win/confirm-info") { r ->
        val u = r.me
        if (!u.cartCheckedOut || !u.shippingSent) fieldError("_", "Check out and give a shipping address first")
        val addressFields = state.shippingForm.getAsJsonObject("address")?.keySet() ?: emptySet()
        mapOf(
            "shippingInfo" to mapOf(
                "fullName" to u.shipping["fullName"],
                "phoneNumber" to u.shipping["phone"],
                "fullAddress" to addressFields.mapNotNull { u.shipping[it]?.takeIf { v -> v.isNotEmpty() } }.joinToString(", ")
            ),
            "goodsInCart" to goods(u)
        )
    }

    post("mobile/trade-and-win/confirm") { r ->
        val u = r.me
        if (!u.cartCheckedOut || !u.shippingSent) fieldError("_", "Check out and give a shipping address first")
        val total = cartTotal(u)
        if (total > u.lots) fieldError("_", "You need ${money(total - u.lots)} more lots")
        u.lots = round2(u.lots - total)
        u.orders.add(ShopOrder(
            id = state.newId(),
            date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Date()),
            status = "Processing",
            goods = u.cart.map { item ->
                val title = product(item.goodId)?.shopTitle ?: "#${item.goodId}"
                if (item.options.isEmpty()) title else "$title (${item.options.values.joinToString(", ")})"
            }.toMutableList(),
            goodIds = u.cart.map { it.goodId }.toMutableList()
        ))
        u.cart.clear()
        u.cartCheckedOut = false
        u.shippingSent = false
        ok
    }

    get("mobile/trade-and-win/history") { r ->
        mapOf("orders" to r.me.orders.sortedByDescending { it.id }.map {
            mapOf(
                "canConfirmDelivery" to false, "date" to it.date, "goodIdsToRate" to emptyList<Any>(), "goods" to it.goods,
                "id" to it.id, "isRated" to false, "isRatesNeeded" to false, "status" to it.status, "statusDate" to it.date,
                "trackingCodes" to it.trackingCodes.map { code -> mapOf("code" to code) }
            )
        })
    }
}
