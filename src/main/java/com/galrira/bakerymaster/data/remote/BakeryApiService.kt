/*
 * Declares the HTTP contract the data layer uses to reach the bakery backend, with one suspend
 * method per endpoint and paths resolved against the base URL of the Retrofit instance that builds
 * it. GET methods pass their filters as query parameters, and POST methods send a typed request
 * object as the body. Every reply comes back as a Retrofit Response wrapping ApiResponse, so an
 * HTTP error status reaches the caller as a value to inspect, while connection failures still
 * throw. Many write methods share one path and differ only in body type, so the serialized body
 * alone tells the server which operation is meant.
 */
package com.galrira.bakerymaster.data.remote

import com.galrira.bakerymaster.data.model.AddCreditRequest
import com.galrira.bakerymaster.data.model.AddExpenseRequest
import com.galrira.bakerymaster.data.model.AddRawMaterialRequest
import com.galrira.bakerymaster.data.model.AdminDashboardData
import com.galrira.bakerymaster.data.model.AdminRetailSalesResponse
import com.galrira.bakerymaster.data.model.ApiResponse
import com.galrira.bakerymaster.data.model.BakingMatrixResponse
import com.galrira.bakerymaster.data.model.BulkAdjustPricesRequest
import com.galrira.bakerymaster.data.model.BulkChangeCategoryRequest
import com.galrira.bakerymaster.data.model.BulkChangeProductionRequest
import com.galrira.bakerymaster.data.model.BulkCreateItemsRequest
import com.galrira.bakerymaster.data.model.BulkDeleteItemsRequest
import com.galrira.bakerymaster.data.model.BulkDeleteOrdersRequest
import com.galrira.bakerymaster.data.model.BulkSetGstRequest
import com.galrira.bakerymaster.data.model.BulkUploadResponse
import com.galrira.bakerymaster.data.model.CancelOrderRequest
import com.galrira.bakerymaster.data.model.CreateB2bOrderRequest
import com.galrira.bakerymaster.data.model.CreateCategoryRequest
import com.galrira.bakerymaster.data.model.CreateItemRequest
import com.galrira.bakerymaster.data.model.CreateStaffRequest
import com.galrira.bakerymaster.data.model.CreateUnitRequest
import com.galrira.bakerymaster.data.model.DeleteCreditRequest
import com.galrira.bakerymaster.data.model.DeleteExpenseRequest
import com.galrira.bakerymaster.data.model.DeleteItemRequest
import com.galrira.bakerymaster.data.model.DeleteOrderRequest
import com.galrira.bakerymaster.data.model.DeleteStaffRequest
import com.galrira.bakerymaster.data.model.DeleteUnitRequest
import com.galrira.bakerymaster.data.model.DeletedBillsResponse
import com.galrira.bakerymaster.data.model.ItemsCatalogResponse
import com.galrira.bakerymaster.data.model.KitchenOrdersResponse
import com.galrira.bakerymaster.data.model.LoginData
import com.galrira.bakerymaster.data.model.LoginRequest
import com.galrira.bakerymaster.data.model.ManageCancellationRequest
import com.galrira.bakerymaster.data.model.ManageDeletedBillRequest
import com.galrira.bakerymaster.data.model.MarkAttendanceRequest
import com.galrira.bakerymaster.data.model.MarkBulkAttendanceRequest
import com.galrira.bakerymaster.data.model.MarkReadRequest
import com.galrira.bakerymaster.data.model.NotificationResponse
import com.galrira.bakerymaster.data.model.PosCheckoutRequest
import com.galrira.bakerymaster.data.model.PosCheckoutResponse
import com.galrira.bakerymaster.data.model.RawMaterialsResponse
import com.galrira.bakerymaster.data.model.RegisterDeviceTokenRequest
import com.galrira.bakerymaster.data.model.SetOpeningBalanceRequest
import com.galrira.bakerymaster.data.model.ShopCatalogResponse
import com.galrira.bakerymaster.data.model.ShopHomeData
import com.galrira.bakerymaster.data.model.ShopInventoryResponse
import com.galrira.bakerymaster.data.model.ShopKitchenOrdersResponse
import com.galrira.bakerymaster.data.model.ShopLedgerResponse
import com.galrira.bakerymaster.data.model.ShopProfileData
import com.galrira.bakerymaster.data.model.SoftDeleteSaleRequest
import com.galrira.bakerymaster.data.model.StaffAttendanceResponse
import com.galrira.bakerymaster.data.model.StaffDirectoryResponse
import com.galrira.bakerymaster.data.model.StaffSalaryStatementResponse
import com.galrira.bakerymaster.data.model.StockMatrixResponse
import com.galrira.bakerymaster.data.model.UnitsDirectoryResponse
import com.galrira.bakerymaster.data.model.UpdateItemRequest
import com.galrira.bakerymaster.data.model.UpdateOrderStatusRequest
import com.galrira.bakerymaster.data.model.UpdatePriceRequest
import com.galrira.bakerymaster.data.model.UpdateProfileRequest
import com.galrira.bakerymaster.data.model.UpdateRawMaterialStockRequest
import com.galrira.bakerymaster.data.model.UpdateStaffRequest
import com.galrira.bakerymaster.data.model.UpdateUnitRequest
import com.galrira.bakerymaster.data.model.UrgentCancellationsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation at runtime. The interface holds no state and imposes no
 * order between calls, so any sequencing the backend expects has to be arranged by the caller.
 */
interface BakeryApiService {
    /**
     * No method in this interface declares a header parameter. If later endpoints need whatever
     * LoginData returns, it has to be attached outside this interface, for example by the HTTP
     * client.
     */
    @POST("auth/login.php")
    suspend fun login(@Body body: LoginRequest): Response<ApiResponse<LoginData>>

    @GET("staff/salary_statement.php")
    suspend fun getSalaryStatement(
        @Query("staff_id") staffId: Int,
        @Query("month") month: String? = null
    ): Response<ApiResponse<StaffSalaryStatementResponse>>

    /**
     * Takes no filters, so the request is the bare path.
     */
    @GET("admin/dashboard.php")
    suspend fun getAdminDashboard(): Response<ApiResponse<AdminDashboardData>>

    /**
     * Each filter is left out when null. For example, getBakingMatrix(kitchenId = 3) requests
     * admin/baking_matrix.php?kitchen_id=3, and a call with no arguments requests the path alone.
     */
    @GET("admin/baking_matrix.php")
    suspend fun getBakingMatrix(
        @Query("date") date: String? = null,
        @Query("view") view: String? = null,
        @Query("kitchen_id") kitchenId: Int? = null
    ): Response<ApiResponse<BakingMatrixResponse>>

    /**
     * Parameterless GET; the whole matrix comes back typed as StockMatrixResponse.
     */
    @GET("admin/stock_matrix.php")
    suspend fun getStockMatrix(): Response<ApiResponse<StockMatrixResponse>>

    /**
     * Reads the units list from the same path that the next three methods POST to.
     */
    @GET("admin/units.php")
    suspend fun getUnitsDirectory(): Response<ApiResponse<UnitsDirectoryResponse>>

    /**
     * createAdminUnit, updateAdminUnit and deleteAdminUnit all POST to admin/units.php, so only
     * the request class decides the action. The untyped Map reply has to be read by key name.
     */
    @POST("admin/units.php")
    suspend fun createAdminUnit(@Body body: CreateUnitRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("admin/units.php")
    suspend fun updateAdminUnit(@Body body: UpdateUnitRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("admin/units.php")
    suspend fun deleteAdminUnit(@Body body: DeleteUnitRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * The Kotlin name singleDate maps to the query key date. A single date, a start/end range, a
     * month and a shop can all be passed together. Each non-null one is appended, and how
     * overlapping filters combine is decided on the server.
     */
    @GET("admin/retail_sales.php")
    suspend fun getCentralRetailSales(
        @Query("date") singleDate: String? = null,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null,
        @Query("month") month: String? = null,
        @Query("shop_id") shopId: Int? = null
    ): Response<ApiResponse<AdminRetailSalesResponse>>

    /**
     * GET on this path lists pending cancellations; manageCancellation below POSTs to the same
     * path.
     */
    @GET("admin/manage_cancellation.php")
    suspend fun getUrgentCancellations(): Response<ApiResponse<UrgentCancellationsResponse>>

    @POST("admin/manage_cancellation.php")
    suspend fun manageCancellation(@Body body: ManageCancellationRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * production_unit_id is a String here but an Int in getShopItems, so callers pass it already
     * formatted. A null value fetches the catalog without that filter.
     */
    @GET("admin/items.php")
    suspend fun getItemsCatalog(
        @Query("production_unit_id") prodUnitId: String? = null
    ): Response<ApiResponse<ItemsCatalogResponse>>

    /**
     * createItem, updateItem and deleteItem share admin/items.php with the category and bulk
     * methods below. The body type is the only thing separating these nine operations.
     */
    @POST("admin/items.php")
    suspend fun createItem(@Body body: CreateItemRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("admin/items.php")
    suspend fun updateItem(@Body body: UpdateItemRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("admin/items.php")
    suspend fun deleteItem(@Body body: DeleteItemRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Unlike the other item writes, this one uses its own path and a typed BulkUploadResponse
     * instead of a generic Map.
     */
    @POST("admin/bulk_upload.php")
    suspend fun bulkCreateItems(@Body body: BulkCreateItemsRequest): Response<ApiResponse<BulkUploadResponse>>

    /**
     * Category creation goes through the items path, not a separate category endpoint.
     */
    @POST("admin/items.php")
    suspend fun createCategory(@Body body: CreateCategoryRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * This bulk change and the four that follow each carry their own request class, but all of
     * them post to the same items path.
     */
    @POST("admin/items.php")
    suspend fun bulkChangeCategory(@Body body: BulkChangeCategoryRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("admin/items.php")
    suspend fun bulkChangeProduction(@Body body: BulkChangeProductionRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("admin/items.php")
    suspend fun bulkSetGst(@Body body: BulkSetGstRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("admin/items.php")
    suspend fun bulkDeleteItems(@Body body: BulkDeleteItemsRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("admin/items.php")
    suspend fun bulkAdjustPrices(@Body body: BulkAdjustPricesRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Single-item price changes use a dedicated path, while bulkAdjustPrices goes through
     * admin/items.php.
     */
    @POST("admin/update_price.php")
    suspend fun updateItemPrice(@Body body: UpdatePriceRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * action has a non-null default, so every call sends action=list even when the caller passes
     * nothing.
     */
    @GET("admin/deleted_bills.php")
    suspend fun getDeletedBills(
        @Query("action") action: String = "list"
    ): Response<ApiResponse<DeletedBillsResponse>>

    /**
     * Actions on deleted bills POST to the same path that getDeletedBills reads with action in the
     * query.
     */
    @POST("admin/deleted_bills.php")
    suspend fun manageDeletedBill(@Body body: ManageDeletedBillRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Because the default is the non-null value 0, unread=0 is always on the URL. Any other Int is
     * sent exactly as given.
     */
    @GET("notifications/get_notifications.php")
    suspend fun getNotifications(
        @Query("unread") unreadOnly: Int = 0
    ): Response<ApiResponse<NotificationResponse>>

    /**
     * The device token travels in the request body. Its reply is an untyped Map like the other
     * simple writes.
     */
    @POST("notifications/register_device.php")
    suspend fun registerDeviceToken(@Body body: RegisterDeviceTokenRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Marks notifications read using whatever MarkReadRequest carries; the reply is an untyped
     * Map.
     */
    @POST("notifications/mark_read.php")
    suspend fun markNotificationRead(@Body body: MarkReadRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Reads the profile; updateShopProfile writes to the same path with POST.
     */
    @GET("shop/profile.php")
    suspend fun getShopProfile(): Response<ApiResponse<ShopProfileData>>

    @POST("shop/profile.php")
    suspend fun updateShopProfile(@Body body: UpdateProfileRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Both filters are nullable Ints. Either can be omitted independently, so a call can filter by
     * shop, by production unit, both or neither.
     */
    @GET("shop/get_items.php")
    suspend fun getShopItems(
        @Query("shop_id") shopId: Int? = null,
        @Query("production_unit_id") productionUnitId: Int? = null
    ): Response<ApiResponse<ShopCatalogResponse>>

    /**
     * Parameterless GET returning ShopHomeData.
     */
    @GET("shop/home.php")
    suspend fun getShopHome(): Response<ApiResponse<ShopHomeData>>

    /**
     * Offers a single date plus two separate range pairs, from_date/to_date and
     * start_date/end_date, as distinct keys. Every non-null argument is appended, so setting both
     * pairs sends all four keys.
     */
    @GET("shop/expenses.php")
    suspend fun getShopLedger(
        @Query("date") date: String? = null,
        @Query("shop_id") shopId: Int? = null,
        @Query("from_date") fromDate: String? = null,
        @Query("to_date") toDate: String? = null,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null
    ): Response<ApiResponse<ShopLedgerResponse>>

    /**
     * addExpense, addCredit, deleteExpense, deleteCredit and setOpeningBalance all POST to
     * shop/expenses.php. Only the body class selects the ledger operation.
     */
    @POST("shop/expenses.php")
    suspend fun addExpense(@Body body: AddExpenseRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("shop/expenses.php")
    suspend fun addCredit(@Body body: AddCreditRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("shop/expenses.php")
    suspend fun deleteExpense(@Body body: DeleteExpenseRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("shop/expenses.php")
    suspend fun deleteCredit(@Body body: DeleteCreditRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("shop/expenses.php")
    suspend fun setOpeningBalance(@Body body: SetOpeningBalanceRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * status defaults to the non-null "all", so it is always sent. The date, range, month and
     * kitchen_id filters are appended only when given.
     */
    @GET("production/get_orders.php")
    suspend fun getKitchenOrders(
        @Query("status") status: String = "all",
        @Query("date") singleDate: String? = null,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null,
        @Query("month") month: String? = null,
        @Query("kitchen_id") kitchenId: Int? = null
    ): Response<ApiResponse<KitchenOrdersResponse>>

    /**
     * Status changes for kitchen orders go to a production path, separate from the shop-side order
     * endpoints.
     */
    @POST("production/update_status.php")
    suspend fun updateOrderStatus(@Body body: UpdateOrderStatusRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * B2B orders are created from the shop side. The reply is an untyped Map.
     */
    @POST("shop/create_b2b_order.php")
    suspend fun createB2bOrder(@Body body: CreateB2bOrderRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * The date and unit_id filters are each optional and omitted when null.
     */
    @GET("staff/attendance.php")
    suspend fun getStaffAttendance(
        @Query("date") date: String? = null,
        @Query("unit_id") unitId: Int? = null
    ): Response<ApiResponse<StaffAttendanceResponse>>

    /**
     * Single and bulk attendance marking share one path and differ only in request type.
     */
    @POST("staff/attendance.php")
    suspend fun markAttendance(@Body body: MarkAttendanceRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("staff/attendance.php")
    suspend fun markBulkAttendance(@Body body: MarkBulkAttendanceRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * All three filters are optional. unit_id and unit_type are separate keys, so either can be
     * sent without the other.
     */
    @GET("staff/manage.php")
    suspend fun getStaffList(
        @Query("unit_id") unitId: Int? = null,
        @Query("unit_type") unitType: String? = null,
        @Query("month") month: String? = null
    ): Response<ApiResponse<StaffDirectoryResponse>>

    /**
     * createStaff, updateStaff and deleteStaff share staff/manage.php with the GET above; the body
     * type picks the action.
     */
    @POST("staff/manage.php")
    suspend fun createStaff(@Body body: CreateStaffRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("staff/manage.php")
    suspend fun updateStaff(@Body body: UpdateStaffRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("staff/manage.php")
    suspend fun deleteStaff(@Body body: DeleteStaffRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * A null kitchen_id requests the list with no kitchen filter.
     */
    @GET("production/raw_materials.php")
    suspend fun getKitchenRawMaterials(
        @Query("kitchen_id") kitchenId: Int? = null
    ): Response<ApiResponse<RawMaterialsResponse>>

    /**
     * Adding a material and updating its stock POST to the same path, distinguished by request
     * type.
     */
    @POST("production/raw_materials.php")
    suspend fun addRawMaterial(@Body body: AddRawMaterialRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("production/raw_materials.php")
    suspend fun updateRawMaterialStock(@Body body: UpdateRawMaterialStockRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Takes no filters. Any shop scoping of the result happens on the server, not in this request.
     */
    @GET("shop/inventory.php")
    suspend fun getShopInventory(): Response<ApiResponse<ShopInventoryResponse>>

    /**
     * Checkout returns a typed PosCheckoutResponse, unlike most writes here, which return an
     * untyped Map.
     */
    @POST("shop/pos_checkout.php")
    suspend fun posCheckout(@Body body: PosCheckoutRequest): Response<ApiResponse<PosCheckoutResponse>>

    /**
     * status defaults to "all" and is always sent. shop/orders.php is also the POST target of
     * deleteShopOrder and bulkDeleteShopOrders.
     */
    @GET("shop/orders.php")
    suspend fun getShopKitchenOrders(
        @Query("status") status: String = "all"
    ): Response<ApiResponse<ShopKitchenOrdersResponse>>

    /**
     * Cancellation uses its own shop path, distinct from the admin cancellation endpoint.
     */
    @POST("shop/cancel_order.php")
    suspend fun cancelOrder(@Body body: CancelOrderRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Single and bulk deletion both POST to shop/orders.php; only the body class tells them apart.
     */
    @POST("shop/orders.php")
    suspend fun deleteShopOrder(@Body body: DeleteOrderRequest): Response<ApiResponse<Map<String, Any>>>

    /**
     * Sends a SoftDeleteSaleRequest to its own path, apart from the order deletions.
     */
    @POST("shop/delete_sale.php")
    suspend fun deleteSale(@Body body: SoftDeleteSaleRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("shop/orders.php")
    suspend fun bulkDeleteShopOrders(@Body body: BulkDeleteOrdersRequest): Response<ApiResponse<Map<String, Any>>>
}
