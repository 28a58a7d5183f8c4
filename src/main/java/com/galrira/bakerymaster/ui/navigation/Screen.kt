/*
 * Defines the fixed set of navigation destinations as singleton objects, each carrying the route
 * string used to reach that screen. The entries fall into shop, production and admin groups, plus
 * login.
 */
package com.galrira.bakerymaster.ui.navigation

/**
 * Sealed, so a when over Screen can be exhaustive. Every route is a plain literal with no argument
 * placeholders.
 */
sealed class Screen(val route: String) {
    object ShopHome : Screen("shop_home")
    object ShopPOS : Screen("shop_pos")
    object ShopInventory : Screen("shop_inventory")
    object ShopLedger : Screen("shop_ledger")
    object ShopB2BOrder : Screen("shop_b2b_order")
    object ShopKitchenOrdersStatus : Screen("shop_kitchen_orders_status")

    object ProductionHome : Screen("production_home")
    object KitchenOrders : Screen("kitchen_orders")
    object KitchenRawMaterials : Screen("kitchen_raw_materials")
    object ConsolidatedBakingMatrix : Screen("consolidated_baking_matrix")
    object ProductionHistory : Screen("production_history")

    object AdminDashboard : Screen("admin_dashboard")
    object ItemsPriceManager : Screen("items_price_manager")
    object BranchStockMatrix : Screen("branch_stock_matrix")
    object CentralRetailSales : Screen("central_retail_sales")
    object UnitsDirectory : Screen("units_directory")
    object StaffManagement : Screen("staff_management")
    object StaffAttendance : Screen("staff_attendance")
    object AdminDeletedBills : Screen("admin_deleted_bills")

    /**
     * Login stands apart from the role-based groups above.
     */
    object Login : Screen("login")
}
