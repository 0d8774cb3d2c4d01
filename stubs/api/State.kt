// A local stand-in for the app's server (not the real one): the in-memory state it answers from,
// seeded from stubs/api/seed.json. Amounts are in the wallet/account currency (major units).
package stubs.api

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.util.UUID

class Platform(var name: String = "", var label: String = "", var shortLabel: String = "")

class Wallet(var currency: String = "USD", var sign: String = "$", var balance: Double = 0.0)

class AccountBonus(var depositId: Long = 0, var amount: Double = 0.0, var completePercentage: Int = 0)

class Account(
    var accountNumber: Int = 0,
    var platform: Platform = Platform(),
    var currency: String = "USD",
    var balance: Double = 0.0,
    var label: String = "Real",
    var bonuses: MutableList<AccountBonus> = mutableListOf()
)

/** closePrice 0 means the deal is open; it closes at marketPrice with its current profit. */
class Deal(
    var order: Int = 0,
    var symbol: String = "",
    var type: String = "BUY",
    var volume: Double = 0.0,
    var openTime: Long = 0,
    var closeTime: Long = 0,
    var openPrice: Double = 0.0,
    var closePrice: Double = 0.0,
    var marketPrice: Double = 0.0,
    var profit: Double = 0.0,
    var pips: Double = 0.0,
    var commission: Double = 0.0,
    var tp: String? = null,
    var sl: String? = null
) {
    val isOpen get() = closePrice == 0.0
}

class MasterInfo(
    var masterId: Int = 0,
    var nickname: String = "",
    var country: String = "",
    var flagUrl: String = "",
    var avatarUrl: String = "",
    var experience: Int = 1,
    var riskScore: Int = 1,
    var active: Boolean = true,
    var countCopiers: Int = 0,
    var copiersDelta: Int = 0,
    var commissionType: String = "revshare",
    var commissionFixedPerLot: Int = 0,
    var commissionRevshare: Int = 0,
    var isTrialPeriodEnabled: Boolean = false,
    var minInvestment: Double = 25.0,
    var gains: MutableMap<String, Double> = mutableMapOf(),
    var profit2w: Double = 0.0,
    var loss2w: Double = 0.0,
    var profit: Double = 0.0,
    var loss: Double = 0.0,
    var strategy: String = "",
    var deals: MutableList<Deal> = mutableListOf()
)

/**
 * A copier's subscription to a master, held in its own copier account (accountId).
 * balance = cash + realised profit of closed deals - commission; equity adds the open deals and the bonus credit.
 */
class Subscription(
    var masterId: Int = 0,
    var accountId: Int = 0,
    var cash: Double = 0.0,
    var bonus: Double = 0.0,
    var commission: Double = 0.0,
    var volumeRatio: Int = 100,
    var depositPercentage: Int = 100,
    var state: String = "active",
    var keepBalance: Double = 0.0,
    var tradeNotifications: Boolean = true,
    var trial: Boolean = false,
    var stopped: Boolean = false,
    var deals: MutableList<Deal> = mutableListOf()
) {
    val closedProfit get() = deals.filter { !it.isOpen }.sumOf { it.profit }
    val floatProfit get() = deals.filter { it.isOpen }.sumOf { it.profit }
    val balance get() = cash + closedProfit - commission
    val equity get() = balance + floatProfit + bonus
}

/** A deposit, withdrawal or copy-trade money movement, as the payment history lists it. */
class PaymentRequest(
    var id: Int = 0,
    var type: String = "deposit",
    var accountNumber: Int = 0,
    var status: String = "pending",
    var paysystemCode: String? = null,
    var paysystemName: String? = null,
    var slug: String? = null,
    var logo: String? = null,
    var amount: Double = 0.0,
    var currency: String = "USD",
    var creditedAmount: Double? = null,
    var creditedCurrency: String? = null,
    var created: Long = 0,
    var processed: Long? = null,
    var transferType: Int? = null,
    var fromBank: String? = null,
    var toBank: String? = null,
    var bankAccountNumber: String? = null,
    var gatewayKey: String? = null,
    var hasProof: Boolean = false
)

class PaymentTemplate(
    var id: Long = 0,
    var paysystemCode: String = "",
    var slug: String = "",
    var bankName: String? = null,
    var bankId: Long = 0,
    var account: String = "",
    var lastUpdated: String = "",
    var data: MutableMap<String, String> = mutableMapOf()
)

class Transfer(
    var id: Long = 0,
    var fromAccount: Int = 0,
    var amount: Double = 0.0,
    var currency: String = "USD",
    var credited: Double = 0.0,
    var status: String = "complete",
    var created: Long = 0,
    var processed: Long = 0
)

class CartItem(var goodId: Int = 0, var options: MutableMap<String, String> = mutableMapOf())

class ShopOrder(
    var id: Int = 0,
    var date: String = "",
    var status: String = "",
    var goods: MutableList<String> = mutableListOf(),
    var goodIds: MutableList<Int> = mutableListOf(),
    var trackingCodes: MutableList<String> = mutableListOf()
)

class Referrals(var activeClientsCount: Int = 0, var clientsCount: Int = 0, var clientsProfit: Double = 0.0, var totalProfit: Double = 0.0)

class User(
    var id: Int = 0,
    var email: String = "",
    var password: String = "",
    var pin: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var countryCode: String? = null,
    var phone: String? = null,
    var address: String? = null,
    var city: String? = null,
    var birthday: Long? = null,
    var isTraded: Boolean? = true,
    var state: String = "registration_finished",
    var language: String? = "en",
    var emailVerified: Boolean = true,
    var emailCode: String? = null,
    var restoreCode: String? = null,
    var validateDevice: Boolean = false,
    var knownDevices: MutableList<String> = mutableListOf(),
    var deviceCode: String = "",
    var verification: String = "none",
    /** The last submitted verification files: slot name -> the chosen document's id. */
    var documents: Map<String, String> = emptyMap(),
    var isPartner: Boolean = false,
    var isInviter: Boolean = false,
    var broker: String = "comoros",
    var isCopytradingAvailable: Boolean = true,
    /** Who invited the user (a referral link's refid), given at sign-up. */
    var referrerId: String? = null,
    var social: MutableMap<String, String> = mutableMapOf(),
    var wallet: Wallet = Wallet(),
    var lots: Double = 0.0,
    /** The credit bonus ($) offered on the next subscription; taking it uses it up. */
    var copyBonus: Int = 0,
    var accounts: MutableList<Account> = mutableListOf(),
    var subscriptions: MutableList<Subscription> = mutableListOf(),
    var requests: MutableList<PaymentRequest> = mutableListOf(),
    var templates: MutableList<PaymentTemplate> = mutableListOf(),
    var transfers: MutableList<Transfer> = mutableListOf(),
    var orders: MutableList<ShopOrder> = mutableListOf(),
    var cart: MutableList<CartItem> = mutableListOf(),
    var shipping: MutableMap<String, String> = mutableMapOf(),
    var referrals: Referrals = Referrals(),
    @Transient var cartCheckedOut: Boolean = false,
    @Transient var shippingSent: Boolean = false,
    @Transient var avatar: ByteArray? = null,
    @Transient var avatarType: String = "image/jpeg",
    @Transient var pushTokens: MutableSet<String> = mutableSetOf()
) {
    fun activeSubscription(masterId: Int) = subscriptions.firstOrNull { it.masterId == masterId && !it.stopped }
}

class WithdrawMethod(
    var name: String = "",
    var slug: String = "",
    var code: String = "",
    var logoUrl: String = "",
    var currencies: JsonArray = JsonArray(),
    var settings: JsonArray = JsonArray()
)

class Product(
    var id: Int = 0,
    var price: Double = 0.0,
    var regularPrice: Double? = null,
    var rating: Int? = null,
    var shopTitle: String = "",
    var detailsTitle: String = "",
    var description: String = "",
    var image: String = "",
    var sizeOption: JsonObject? = null,
    var options: JsonArray = JsonArray()
)

/** A sign-in that waits for the device code (keyed by the x-auth-request-id header). */
class PendingAuth(val userId: Int, val device: String, var codeSentAt: Long)

class State(
    var users: MutableList<User> = mutableListOf(),
    var masters: MutableList<MasterInfo> = mutableListOf(),
    var marketClosed: Boolean = false,
    /** The copy bonus ($) a new account starts with. */
    var newAccountCopyBonus: Int = 0,
    var feedbackOptions: JsonArray = JsonArray(),
    var countries: JsonArray = JsonArray(),
    var paymentSystems: JsonArray = JsonArray(),
    var bankDetails: JsonObject = JsonObject(),
    var cryptoCurrencies: JsonObject = JsonObject(),
    var checkoutInstruction: JsonObject? = null,
    var withdrawMethods: MutableList<WithdrawMethod> = mutableListOf(),
    var transferRates: MutableMap<String, Double> = mutableMapOf(),
    var products: MutableList<Product> = mutableListOf(),
    var shippingForm: JsonObject = JsonObject(),
    var documentSettings: JsonObject = JsonObject(),
    var nextId: Int = 1000,
    @Transient var tokens: MutableMap<String, Int> = mutableMapOf(),
    @Transient var pendingAuth: MutableMap<String, PendingAuth> = mutableMapOf(),
    @Transient var mailClicks: MutableList<String> = mutableListOf(),
    /** The click ids of the installs reported to the CPA endpoint. */
    @Transient var cpaInstalls: MutableList<String> = mutableListOf()
) {
    fun newId() = ++nextId

    fun user(id: Int) = users.first { it.id == id }

    fun userByEmail(email: String?) = users.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }

    fun master(id: Int?) = masters.firstOrNull { it.masterId == id }

    fun issueToken(user: User): String = UUID.randomUUID().toString().also { tokens[it] = user.id }

    /** Every payment system, with the local-bank part of a combined one, which has its own code and slug. */
    fun allPaymentSystems(): List<JsonObject> = paymentSystems.map { it.asJsonObject }
        .flatMap { listOfNotNull(it, it.getAsJsonObject("comboBankOptions")?.getAsJsonObject("localBankPayment")) }

    fun paymentSystem(code: String?): JsonObject? = allPaymentSystems().firstOrNull { it.get("code")?.asString == code }

    companion object {
        // Every class here has defaults for all its fields, so Gson builds it through the no-arg
        // constructor and the transient runtime fields start empty.
        fun load(seed: File): State = Gson().fromJson(seed.readText(), State::class.java)
    }
}
