/*
 * Edits the saved thermal-printer settings held by PrinterManager. The paired-device list and the
 * current settings are read once into local state when the dialog opens, and the user edits that
 * state. Only Save writes it back; Clear is the exception and wipes the saved printer at once.
 */
package com.galrira.bakerymaster.ui.common

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.util.PrinterManager

/**
 * Thermal printer setup on PrinterManager's saved settings: pick a paired Bluetooth device, the paper width and
 * auto-cut, or clear the saved printer (prints then go through Android's print service).
 */
@Composable
fun PrinterSettingsDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Read once per dialog, so a printer paired meanwhile in Bluetooth settings shows only after
    // the dialog is reopened.
    val devices = remember { PrinterManager.getPairedBluetoothDevices(context) }
    // Starts at the saved MAC; a radio is on only where a paired device's MAC equals it.
    var selectedMac by remember { mutableStateOf(PrinterManager.getSavedPrinterMac(context)) }
    var paperSize by remember { mutableStateOf(PrinterManager.getSavedPaperSize(context)) }
    // The switch edits this copy; nothing is stored until Save.
    var autoCut by remember { mutableStateOf(PrinterManager.isAutoCutEnabled(context)) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Thermal Printer Setup", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Read from PrinterManager, not from the selection, so it shows what is stored
                // until Save.
                Text("Saved: ${PrinterManager.getSavedPrinterName(context) ?: "none (system print dialog)"}", fontSize = 13.sp, color = textMuted)
                if (devices.isEmpty()) {
                    Text("No paired Bluetooth printers. Pair one in Bluetooth settings.", fontSize = 13.sp)
                }
                // Tapping the row or its radio selects the same MAC.
                devices.forEach { d ->
                    Row(
                        Modifier.fillMaxWidth().clickable { selectedMac = d.mac },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = selectedMac == d.mac, onClick = { selectedMac = d.mac })
                        Text("${d.name} (${d.mac})", fontSize = 13.sp)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only two widths are offered; the chosen one is stored only when Save finds a
                    // device.
                    listOf("58mm", "80mm").forEach { size ->
                        FilterChip(selected = paperSize == size, onClick = { paperSize = size }, label = { Text(size) })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Auto-cut after print", modifier = Modifier.weight(1f))
                    Switch(checked = autoCut, onCheckedChange = { autoCut = it })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Opens the system screen; the list here does not refresh on return.
                    OutlinedButton(onClick = { PrinterManager.openBluetoothSettings(context) }) { Text("Bluetooth Settings") }
                    // Clear writes through at once and Cancel does not undo it; the selection is
                    // emptied, so a Save afterwards stores no device.
                    OutlinedButton(onClick = {
                        PrinterManager.clearPrinter(context)
                        selectedMac = null
                        Toast.makeText(context, "Printer cleared", Toast.LENGTH_SHORT).show()
                    }) { Text("Clear") }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val device = devices.firstOrNull { it.mac == selectedMac }
                if (device != null) {
                    // A device is found only when the selected MAC is still among the paired
                    // devices; then name, MAC, paper width and auto-cut are saved together.
                    PrinterManager.savePrinter(context, device.name, device.mac, paperSize, autoCut)
                    Toast.makeText(context, "Printer saved: ${device.name}", Toast.LENGTH_SHORT).show()
                } else {
                    // With no matching device only auto-cut is stored, so a changed paper width is
                    // dropped.
                    PrinterManager.setAutoCutEnabled(context, autoCut)
                }
                onDismiss()
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
