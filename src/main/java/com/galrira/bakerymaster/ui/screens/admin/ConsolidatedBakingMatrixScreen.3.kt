package com.galrira.bakerymaster.ui.screens.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galrira.bakerymaster.data.model.BakingMatrixResponse
import com.galrira.bakerymaster.data.remote.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// State read and write helpers for the screen's filters, data and status flags,
// plus the coroutine that loads the baking matrix and the dialog dismissal callbacks.

private fun getSelectedDateFilter(state: MutableState<Int>): Int = state.value
private fun setSelectedDateFilter(state: MutableState<Int>, value: Int) { state.value = value }

private fun getCustomDate(state: MutableState<String>): String = state.value
private fun setCustomDate(state: MutableState<String>, value: String) { state.value = value }

private fun getSelectedDateStr(state: MutableState<String>): String = state.value
private fun setSelectedDateStr(state: MutableState<String>, value: String) { state.value = value }

private fun getSelectedViewFilter(state: MutableState<String>): String = state.value
private fun setSelectedViewFilter(state: MutableState<String>, value: String) { state.value = value }

private fun getMatrixResponse(state: MutableState<BakingMatrixResponse?>): BakingMatrixResponse? = state.value
private fun setMatrixResponse(state: MutableState<BakingMatrixResponse?>, response: BakingMatrixResponse?) { state.value = response }

private fun getIsLoading(state: MutableState<Boolean>): Boolean = state.value
private fun setIsLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getErrorMessage(state: MutableState<String?>): String? = state.value
private fun setErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }

private fun getIsSyncing(state: MutableState<Boolean>): Boolean = state.value
private fun setIsSyncing(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getIsSyncCompleted(state: MutableState<Boolean>): Boolean = state.value
private fun setIsSyncCompleted(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getShowPrintOptionDialog(state: MutableState<Boolean>): Boolean = state.value
private fun setShowPrintOptionDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Starts a baking matrix load for the selected date and view filter. With showSyncPopup the sync
 * popup flags drive the UI. Otherwise only isLoading does.
 */
private fun loadMatrix(
    scope: CoroutineScope,
    isSyncing: MutableState<Boolean>,
    isSyncCompleted: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    context: Context,
    selectedDateStr: MutableState<String>,
    selectedViewFilter: MutableState<String>,
    matrixResponse: MutableState<BakingMatrixResponse?>,
    showSyncPopup: Boolean = false
) {
    if (showSyncPopup) {
        setIsSyncing(isSyncing, true)
        setIsSyncCompleted(isSyncCompleted, false)
    } else {
        setIsLoading(isLoading, true)
    }
    // Cleared before the request so an earlier failure's message does not show over a new attempt.
    setErrorMessage(errorMessage, null)
    scope.launch {
        try {
            val apiService = RetrofitClient(context).getApiService()
            val response = apiService.getBakingMatrix(
                getSelectedDateStr(selectedDateStr),
                getSelectedViewFilter(selectedViewFilter)
            )
            // Both the HTTP status and the body's success flag must pass. A null body counts as
            // failure. A successful body with null data still replaces the previous response with
            // null.
            if (response.isSuccessful && response.body()?.success == true) {
                setMatrixResponse(matrixResponse, response.body()?.data)
                if (showSyncPopup) {
                    setIsSyncCompleted(isSyncCompleted, true)
                    // Keep the completed state visible briefly before hiding the sync popup
                    delay(1000)
                    setIsSyncing(isSyncing, false)
                    setIsSyncCompleted(isSyncCompleted, false)
                }
            } else {
                // Falls back to a fixed text when the body or its message is null.
                setErrorMessage(errorMessage, response.body()?.message ?: "Failed to load merged data sheet.")
                // Closes the sync popup on failure. isSyncCompleted stays false, so no completed
                // state is shown.
                setIsSyncing(isSyncing, false)
            }
        } catch (e: Exception) {
            setErrorMessage(errorMessage, "Network error: ${e.localizedMessage}")
            setIsSyncing(isSyncing, false)
        } finally {
            // Runs on every outcome. In sync mode isLoading was never set, so this only rewrites
            // false.
            setIsLoading(isLoading, false)
        }
    }
}

/**
 * Resets both flags so the next sync opens in its in-progress state.
 */
private fun dismissSyncDialog(
    isSyncing: MutableState<Boolean>,
    isSyncCompleted: MutableState<Boolean>
) {
    setIsSyncing(isSyncing, false)
    setIsSyncCompleted(isSyncCompleted, false)
}

private fun dismissPrintOptionDialog(showPrintOptionDialog: MutableState<Boolean>) {
    setShowPrintOptionDialog(showPrintOptionDialog, false)
}
