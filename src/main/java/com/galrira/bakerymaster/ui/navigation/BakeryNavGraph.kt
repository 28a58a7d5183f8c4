/*
 * Builds the app's Compose navigation graph: it picks a start screen from the stored session and
 * wires each screen's callbacks to navigation calls. The user's role, lowercased, decides the
 * landing hub: admin and superadmin go to the admin dashboard, production goes to the production
 * home, and every other role goes to the shop home. Hubs push detail screens with navigate, and
 * detail screens return with popBackStack. Every logout callback clears the session first and then
 * resets the back stack to Login.
 */
package com.galrira.bakerymaster.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.ui.screens.admin.AdminDashboardScreen
import com.galrira.bakerymaster.ui.screens.admin.AdminDeletedBillsScreen
import com.galrira.bakerymaster.ui.screens.admin.BranchStockMatrixScreen
import com.galrira.bakerymaster.ui.screens.admin.CentralRetailSalesScreen
import com.galrira.bakerymaster.ui.screens.admin.ConsolidatedBakingMatrixScreen
import com.galrira.bakerymaster.ui.screens.admin.ItemsPriceManagerScreen
import com.galrira.bakerymaster.ui.screens.admin.StaffManagementScreen
import com.galrira.bakerymaster.ui.screens.admin.UnitsDirectoryScreen
import com.galrira.bakerymaster.ui.screens.auth.LoginScreen
import com.galrira.bakerymaster.ui.screens.common.StaffAttendanceScreen
import com.galrira.bakerymaster.ui.screens.kitchen.KitchenOrdersScreen
import com.galrira.bakerymaster.ui.screens.kitchen.KitchenRawMaterialsScreen
import com.galrira.bakerymaster.ui.screens.kitchen.ProductionHistoryScreen
import com.galrira.bakerymaster.ui.screens.kitchen.ProductionHomeScreen
import com.galrira.bakerymaster.ui.screens.shop.ShopB2BOrderScreen
import com.galrira.bakerymaster.ui.screens.shop.ShopHomeScreen
import com.galrira.bakerymaster.ui.screens.shop.ShopInventoryScreen
import com.galrira.bakerymaster.ui.screens.shop.ShopKitchenOrdersStatusScreen
import com.galrira.bakerymaster.ui.screens.shop.ShopLedgerScreen
import com.galrira.bakerymaster.ui.screens.shop.ShopPOSScreen

/**
 * The navController parameter defaults to one remembered for this composition, so callers can pass
 * their own controller instead. Every lambda below captures the same controller and the
 * sessionManager created just after this.
 */
@Composable
fun BakeryNavGraph(
    navController: NavHostController = rememberNavController()
) {
    val context = LocalContext.current
    // A new SessionManager is built from the current Android context each time this function runs.
    // The startup check and every logout lambda in the graph use this one instance.
    val sessionManager = SessionManager(context)
    
    // The start route is chosen only when NavHost is first set up. A saved session skips Login and
    // opens the matching role hub straight away.
    val startDestination = if (sessionManager.isLoggedIn()) {
        // Safe calls make a missing user or role evaluate to null, which falls to the else branch.
        // Matching is case-insensitive: "SuperAdmin" becomes "superadmin" and opens
        // AdminDashboard, "Production" opens ProductionHome, and "cashier" or null opens ShopHome.
        when (sessionManager.getUser()?.role?.lowercase()) {
            "superadmin" -> Screen.AdminDashboard.route
            "admin" -> Screen.AdminDashboard.route
            "production" -> Screen.ProductionHome.route
            else -> Screen.ShopHome.route
        }
    } else {
        // Without a stored login the graph opens on Login, and Login's success callback then moves
        // the user to a hub.
        Screen.Login.route
    }

    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        // Login
        composable(route = Screen.Login.route) {
            // The role-to-route mapping here repeats the startup mapping above, so both places
            // must change together if a role is added or renamed.
            LoginScreen(
                onLoginSuccess = { user ->
                    val targetRoute = when (user.role.lowercase()) {
                        "superadmin" -> Screen.AdminDashboard.route
                        "admin" -> Screen.AdminDashboard.route
                        "production" -> Screen.ProductionHome.route
                        else -> Screen.ShopHome.route
                    }
                    navController.navigate(targetRoute) {
                        // Removing Login itself (inclusive) means pressing back on the hub leaves
                        // the app instead of returning to the login form.
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                }
            )
        }

        // Shop Sales Module
        composable(route = Screen.ShopHome.route) {
            // ShopHome is the landing hub for any role that is not admin, superadmin or
            // production. Its sales-report entry opens the same CentralRetailSales screen that the
            // admin dashboard uses.
            ShopHomeScreen(
                onNavigateToPos = { navController.navigate(Screen.ShopPOS.route) },
                onNavigateToB2BOrdering = { navController.navigate(Screen.ShopB2BOrder.route) },
                onNavigateToKitchenOrders = { navController.navigate(Screen.ShopKitchenOrdersStatus.route) },
                onNavigateToInventory = { navController.navigate(Screen.ShopInventory.route) },
                onNavigateToSalesReport = { navController.navigate(Screen.CentralRetailSales.route) },
                onNavigateToLedger = { navController.navigate(Screen.ShopLedger.route) },
                onNavigateToAttendance = { navController.navigate(Screen.StaffAttendance.route) },
                onLogoutClick = {
                    sessionManager.clearSession()
                    navController.navigate(Screen.Login.route) {
                        // The session is cleared before navigating. popUpTo(0) with inclusive then
                        // pops the whole existing stack, so back from Login cannot reopen a screen
                        // of the ended session.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }

        // POS can push B2B ordering directly. Each navigate call adds a new back-stack entry, so
        // back from B2B returns to POS.
        composable(route = Screen.ShopPOS.route) {
            ShopPOSScreen(
                onNavigateToB2BOrder = { navController.navigate(Screen.ShopB2BOrder.route) },
                onBackClick = { navController.popBackStack() },
                onLogoutClick = {
                    sessionManager.clearSession()
                    navController.navigate(Screen.Login.route) {
                        // This uses the same logout sequence as the hubs: clear the session, then
                        // empty the stack under Login.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }

        // Three screens push ShopB2BOrder: ShopHome, ShopPOS and ShopKitchenOrdersStatus. Its
        // popBackStack therefore returns to whichever of them opened it.
        composable(route = Screen.ShopB2BOrder.route) {
            ShopB2BOrderScreen(
                onBackClick = { navController.popBackStack() }
            )
        }

        // From the order-status list the user can go straight to placing a new B2B order, which
        // stacks above the status screen.
        composable(route = Screen.ShopKitchenOrdersStatus.route) {
            ShopKitchenOrdersStatusScreen(
                onBackClick = { navController.popBackStack() },
                onNavigateToB2BOrdering = { navController.navigate(Screen.ShopB2BOrder.route) }
            )
        }

        // This detail screen only pops back to the screen that opened it.
        composable(route = Screen.ShopInventory.route) {
            ShopInventoryScreen(
                onBackClick = { navController.popBackStack() }
            )
        }

        // ShopLedger is shared by three hubs: ShopHome's ledger, ProductionHome's wastage ledger
        // and AdminDashboard's client dues. Back returns to whichever hub pushed it.
        composable(route = Screen.ShopLedger.route) {
            ShopLedgerScreen(
                onBackClick = { navController.popBackStack() }
            )
        }

        // Kitchen Production Module
        composable(route = Screen.ProductionHome.route) {
            // ProductionHome is the landing hub for the production role and reuses ShopLedger and
            // StaffAttendance from the other modules.
            ProductionHomeScreen(
                onNavigateToOrders = { navController.navigate(Screen.KitchenOrders.route) },
                onNavigateToBakingMatrix = { navController.navigate(Screen.ConsolidatedBakingMatrix.route) },
                onNavigateToHistory = { navController.navigate(Screen.ProductionHistory.route) },
                onNavigateToRawMats = { navController.navigate(Screen.KitchenRawMaterials.route) },
                onNavigateToWastageLedger = { navController.navigate(Screen.ShopLedger.route) },
                onNavigateToAttendance = { navController.navigate(Screen.StaffAttendance.route) },
                onLogoutClick = {
                    sessionManager.clearSession()
                    navController.navigate(Screen.Login.route) {
                        // This is the same logout sequence as the other hubs, so back after logout
                        // never reaches kitchen screens.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }

        // KitchenOrders is opened from both ProductionHome and AdminDashboard. Besides back, it
        // offers its own logout, which clears the whole stack rather than popping one entry.
        composable(route = Screen.KitchenOrders.route) {
            KitchenOrdersScreen(
                onLogoutClick = {
                    sessionManager.clearSession()
                    navController.navigate(Screen.Login.route) {
                        // This resets the stack to Login exactly as the hub logouts do.
                        popUpTo(0) { inclusive = true }
                    }
                },
                onBackClick = { navController.popBackStack() }
            )
        }

        // ProductionHistory is reached from ProductionHome and from UnitsDirectory's
        // kitchen-production link.
        composable(route = Screen.ProductionHistory.route) {
            ProductionHistoryScreen(
                onBackClick = { navController.popBackStack() }
            )
        }

        // Raw materials is opened only from ProductionHome in this graph.
        composable(route = Screen.KitchenRawMaterials.route) {
            KitchenRawMaterialsScreen(
                onBackClick = { navController.popBackStack() }
            )
        }

        // Admin Privileges Module
        composable(route = Screen.AdminDashboard.route) {
            // AdminDashboard is the landing hub for both admin and superadmin roles. Most of its
            // entries open screens that the shop and kitchen hubs share.
            AdminDashboardScreen(
                onNavigateToSalesTracking = { navController.navigate(Screen.CentralRetailSales.route) },
                onNavigateToClientDues = { navController.navigate(Screen.ShopLedger.route) },
                onNavigateToStockMatrix = { navController.navigate(Screen.BranchStockMatrix.route) },
                onNavigateToUnitsDirectory = { navController.navigate(Screen.UnitsDirectory.route) },
                onNavigateToPriceManager = { navController.navigate(Screen.ItemsPriceManager.route) },
                onNavigateToKitchenOrders = { navController.navigate(Screen.KitchenOrders.route) },
                onNavigateToBakingMatrix = { navController.navigate(Screen.ConsolidatedBakingMatrix.route) },
                onNavigateToStaffManagement = { navController.navigate(Screen.StaffManagement.route) },
                onNavigateToAttendance = { navController.navigate(Screen.StaffAttendance.route) },
                onLogoutClick = {
                    sessionManager.clearSession()
                    navController.navigate(Screen.Login.route) {
                        // This is the same logout sequence: clear the session, then pop the full
                        // stack under Login.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }

        // CentralRetailSales can be pushed by ShopHome, AdminDashboard or UnitsDirectory, and
        // deleted bills stack above it.
        composable(route = Screen.CentralRetailSales.route) {
            CentralRetailSalesScreen(
                onBackClick = { navController.popBackStack() },
                onNavigateToDeletedBills = { navController.navigate(Screen.AdminDeletedBills.route) }
            )
        }

        // Unlike the other screens, AdminDeletedBills receives the controller itself, so its back
        // or further navigation is handled inside that screen rather than through callbacks here.
        composable(route = Screen.AdminDeletedBills.route) {
            AdminDeletedBillsScreen(navController = navController)
        }

        // This detail screen opened from the admin dashboard only pops back.
        composable(route = Screen.BranchStockMatrix.route) {
            BranchStockMatrixScreen(
                onBackClick = { navController.popBackStack() }
            )
        }

        // UnitsDirectory links onward to sales and production history. Those screens stack above
        // it, so back from them returns here.
        composable(route = Screen.UnitsDirectory.route) {
            UnitsDirectoryScreen(
                onBackClick = { navController.popBackStack() },
                onNavigateToBranchSales = { navController.navigate(Screen.CentralRetailSales.route) },
                onNavigateToKitchenProduction = { navController.navigate(Screen.ProductionHistory.route) }
            )
        }

        // This detail screen opened from the admin dashboard only pops back.
        composable(route = Screen.ItemsPriceManager.route) {
            ItemsPriceManagerScreen(
                onBackClick = { navController.popBackStack() }
            )
        }

        // The baking matrix is shared by ProductionHome and AdminDashboard. Back returns to
        // whichever one opened it.
        composable(route = Screen.ConsolidatedBakingMatrix.route) {
            ConsolidatedBakingMatrixScreen(
                onBackClick = { navController.popBackStack() }
            )
        }

        // StaffManagement can push attendance on top of itself, so back from attendance returns
        // here.
        composable(route = Screen.StaffManagement.route) {
            StaffManagementScreen(
                onBackClick = { navController.popBackStack() },
                onNavigateToAttendance = { navController.navigate(Screen.StaffAttendance.route) }
            )
        }

        // StaffAttendance is the common screen reached from all three hubs and from
        // StaffManagement. popBackStack returns to whichever of those four opened it.
        composable(route = Screen.StaffAttendance.route) {
            StaffAttendanceScreen(
                onBackClick = { navController.popBackStack() }
            )
        }
    }
}
