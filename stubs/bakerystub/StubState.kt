// Part of the backend stand-in (see StubServer.kt): the in-memory data, loaded from stubs/seed.json.
// Field names map to the app's snake_case JSON keys through the server's Gson naming policy.
package bakerystub

class Business(var id: Int = 1, var name: String = "", var renewalDate: String = "1970-01-01", var adminPhone: String = "")

/** A login: a shop, a production kitchen, an admin or the superadmin. */
class Account(
    var id: Int = 0,
    var username: String = "",
    var password: String = "",
    var name: String = "",
    var role: String = "shop",
    var productionType: String? = null,
    var phone: String? = null,
    var address: String? = null,
    var gstin: String? = null,
    var gstEnabled: Int = 1,
    var status: String = "active",
    /** For shops: the bakery kitchen and the sweets kitchen it orders from. */
    var mappedProductionId: Int? = null,
    var mappedSweetProductionId: Int? = null,
)

class Category(var id: Int = 0, var name: String = "", var itemType: String = "bakery")

class Item(
    var id: Int = 0,
    var categoryId: Int = 0,
    var name: String = "",
    var itemType: String = "bakery",
    var unit: String = "pcs",
    var defaultPrice: Double = 0.0,
    var gstPercent: Double = 5.0,
    var minStockAlert: Double = 5.0,
    var productionUnitId: Int? = null,
    var sortOrder: Int = 0,
)

class Staff(
    var id: Int = 0,
    var name: String = "",
    var phone: String = "",
    var designation: String = "Staff",
    var unitType: String = "shop",
    var unitId: Int = 0,
    var salaryType: String = "monthly",
    var monthlySalary: Double = 0.0,
    var dailyWage: Double = 0.0,
    var joiningDate: String = "",
    var status: String = "active",
)

class RawMaterial(
    var id: Int = 0,
    var kitchenId: Int = 0,
    var name: String = "",
    var category: String = "ingredients",
    var unit: String = "kg",
    var currentStock: Double = 0.0,
    var minimumAlertStock: Double = 5.0,
    var updatedAt: String? = null,
)

class SaleLine(
    var id: Int = 0,
    var itemId: Int = 0,
    var itemName: String = "",
    var unit: String = "pcs",
    var quantity: Double = 0.0,
    var unitPrice: Double = 0.0,
    var gstPercent: Double = 0.0,
    var totalPrice: Double = 0.0,
)

/** A customer bill; deleted ones stay with who, when and why until purged. */
class Sale(
    var id: Int = 0,
    var shopId: Int = 0,
    var billNumber: String = "",
    var saleDate: String = "",
    var createdAt: String = "",
    var customerName: String? = null,
    var customerPhone: String? = null,
    var paymentMethod: String = "cash",
    var subtotal: Double = 0.0,
    var discountAmount: Double = 0.0,
    var taxAmount: Double = 0.0,
    var grandTotal: Double = 0.0,
    var items: MutableList<SaleLine> = mutableListOf(),
    var deleted: Boolean = false,
    var deletedAt: String? = null,
    var deletedBy: Int? = null,
    var deleteReason: String? = null,
)

class OrderLine(
    var id: Int = 0,
    var itemId: Int = 0,
    var itemName: String = "",
    var unit: String = "pcs",
    var unitPrice: Double = 0.0,
    var gstPercent: Double = 5.0,
    var quantity: Double = 0.0,
    var fulfilledQuantity: Double? = null,
    var productionNotes: String = "",
    var varianceQuantity: Double = 0.0,
    var addedByKitchen: Int = 0,
    var sortOrder: Int = 0,
)

/** A shop's supply order to a kitchen. status: pending, preparing, dispatched, completed, cancelled. */
class Order(
    var id: Int = 0,
    var orderNumber: String = "",
    var shopId: Int = 0,
    var productionId: Int = 0,
    var orderType: String = "bakery",
    var status: String = "pending",
    var orderDate: String = "",
    var createdAt: String = "",
    var notes: String = "",
    var totalAmount: Double = 0.0,
    var orderedBy: Int = 0,
    var dispatchedBy: Int? = null,
    var cancelReason: String? = null,
    var cancelRequestedAt: String? = null,
    var cancelledAt: String? = null,
    var items: MutableList<OrderLine> = mutableListOf(),
)

/** An outflow of a shop or kitchen; expenseType "store", "production" or "staff_advance". */
class Expense(
    var id: Int = 0,
    var shopId: Int = 0,
    var staffId: Int? = null,
    var expenseType: String = "store",
    var title: String = "",
    var category: String = "misc",
    var amount: Double = 0.0,
    var notes: String = "",
    var expenseDate: String = "",
    var createdAt: String = "",
)

class Credit(
    var id: Int = 0,
    var shopId: Int = 0,
    var creditType: String = "cash",
    var title: String = "",
    var amount: Double = 0.0,
    var notes: String = "",
    var creditDate: String = "",
    var createdAt: String = "",
)

class OpeningBalance(var shopId: Int = 0, var balanceDate: String = "", var amount: Double = 0.0)

class Notification(
    var id: Int = 0,
    var businessId: Int = 1,
    var userId: Int = 0,
    var title: String = "",
    var message: String = "",
    var type: String = "",
    var orderId: Int? = null,
    var isRead: Boolean = false,
    var createdAt: String = "",
)

class Attendance(var staffId: Int = 0, var attendanceDate: String = "", var status: String = "present", var notes: String = "")

class StubState(
    var business: Business = Business(),
    var accounts: MutableList<Account> = mutableListOf(),
    var categories: MutableList<Category> = mutableListOf(),
    var items: MutableList<Item> = mutableListOf(),
    /** Counter stock: shop id -> item id -> quantity. */
    var stock: MutableMap<Int, MutableMap<Int, Double>> = mutableMapOf(),
    var staff: MutableList<Staff> = mutableListOf(),
    var rawMaterials: MutableList<RawMaterial> = mutableListOf(),
    var sales: MutableList<Sale> = mutableListOf(),
    var orders: MutableList<Order> = mutableListOf(),
    var expenses: MutableList<Expense> = mutableListOf(),
    var credits: MutableList<Credit> = mutableListOf(),
    var openingBalances: MutableList<OpeningBalance> = mutableListOf(),
    var notifications: MutableList<Notification> = mutableListOf(),
    var attendance: MutableList<Attendance> = mutableListOf(),
    var tokens: MutableMap<String, Int> = mutableMapOf(),
    var lastId: Int = 1000,
    var billSeq: Int = 0,
    var orderSeq: Int = 0,
)
