// A local stand-in for the app's server (not the real one): the web pages the app opens on
// webview_url (master statistics, terms and other documents) and placeholder images.
package stubs.api

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

fun page(title: String, body: String) =
    "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width\">" +
        "<title>$title</title></head><body><h1>$title</h1>$body</body></html>"

private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

/** Pages on webview_url that the app opens (utils/AppConstant.kt: TERMS_URL, URL_GENERAL_APP). */
private val documents = mapOf(
    "/company/copytrade-terms-webview" to "Copy trading terms",
    "/downloads/mobile-app-promo" to "Trading app"
)

private fun ApiServer.masterPage(m: MasterInfo, subscription: String?): Html {
    val gains = listOf("2W", "1M", "3M", "6M", "ALL").joinToString("") { "<tr><td>$it</td><td>${money(m.gains[it] ?: 0.0)}%</td></tr>" }
    val deals = m.deals.sortedByDescending { it.openTime }.joinToString("") {
        "<tr><td>#${it.order}</td><td>${it.symbol}</td><td>${it.type}</td><td>${it.volume}</td>" +
            "<td>${if (it.isOpen) "open" else "closed"}</td><td>${money(it.profit)}</td></tr>"
    }
    val commission = if (m.commissionType == "fixed_per_lot") "$${m.commissionFixedPerLot} per lot" else "${m.commissionRevshare}% of profit"
    val copying = state.users.flatMap { it.subscriptions }.firstOrNull { it.accountId.toString() == subscription }
        ?.let { "<p>Your copier account: ${it.accountId}, equity ${money(it.equity)} USD</p>" } ?: ""
    return Html(page(escape(m.nickname), """
        <p>${escape(m.country)} · experience ${m.experience} · risk score ${m.riskScore} · ${if (m.active) "open to copiers" else "not open to copiers"}</p>
        <p>${escape(m.strategy)}</p>
        <p>Copiers: ${m.countCopiers} (${if (m.copiersDelta >= 0) "+" else ""}${m.copiersDelta}) · commission $commission · minimum investment ${money(m.minInvestment)} USD</p>
        $copying
        <h2>Gain</h2><table>$gains</table>
        <p>Profit ${money(m.profit)} · loss ${money(m.loss)} (last two weeks: ${money(m.profit2w)} / ${money(m.loss2w)})</p>
        <h2>Deals</h2><table><tr><th>Order</th><th>Symbol</th><th>Type</th><th>Volume</th><th>State</th><th>Profit</th></tr>$deals</table>"""))
}

fun ApiServer.pageRoutes() {
    get("/masters/{id}", Auth.NONE) { r ->
        val m = state.masters.firstOrNull { it.masterId.toString() == r.params["id"] } ?: throw ApiError(404, mapOf("message" to "Not found"))
        masterPage(m, r.ex.requestURI.query?.substringAfter("subscription=", "")?.substringBefore("&"))
    }

    documents.forEach { (path, title) ->
        get(path, Auth.NONE) { r ->
            val broker = r.ex.requestURI.query?.substringAfter("broker=", "")?.substringBefore("&").orEmpty()
            Html(page(title, "<p>$title of the copy trading service${if (broker.isNotEmpty()) " for ${escape(broker)}" else ""}.</p>"))
        }
    }

    get("/webview/withdrawal/paysystems", Auth.NONE) {
        Html(page("Withdrawal methods", "<ul>" + state.withdrawMethods.joinToString("") { "<li>${escape(it.name)}</li>" } + "</ul>"))
    }

    // Logos, flags, avatars and shop pictures: a small square in a colour made from the name.
    get("/static/{kind}/{name}", Auth.NONE) { r ->
        val image = BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(r.params["name"].hashCode() and 0xB0B0B0); fillRect(0, 0, 24, 24); dispose() }
        Binary("image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }
}
