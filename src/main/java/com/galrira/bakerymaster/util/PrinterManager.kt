package com.galrira.bakerymaster.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.print.PrintAttributes
import android.print.PrintManager
import android.provider.Settings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.OutputStream
import java.util.UUID
import kotlin.text.Charsets

object PrinterManager {

    private const val PREFS_NAME = "bakery_printer_prefs"
    private const val KEY_PRINTER_NAME = "selected_printer_name"
    private const val KEY_PRINTER_MAC = "selected_printer_mac"
    private const val KEY_PAPER_SIZE = "selected_paper_size"
    private const val KEY_AUTO_CUT = "printer_auto_cut"

    // Standard Serial Port Profile UUID for Bluetooth Classic Thermal printers
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    // ESC/POS Commands
    private val ESC_INIT = byteArrayOf(0x1B, 0x40) // Initialize printer
    private val ESC_ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01) // Center alignment
    private val ESC_ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00) // Left alignment
    private val ESC_ALIGN_RIGHT = byteArrayOf(0x1B, 0x61, 0x02) // Right alignment
    private val ESC_BOLD_ON = byteArrayOf(0x1B, 0x45, 0x01) // Bold text ON
    private val ESC_BOLD_OFF = byteArrayOf(0x1B, 0x45, 0x00) // Bold text OFF
    private val ESC_FEED_LINES = byteArrayOf(0x1B, 0x64, 0x03) // Feed 3 lines before cut
    private val ESC_AUTO_CUT = byteArrayOf(0x1D, 0x56, 0x41, 0x10) // Full cut paper

    /**
     * Retrieves shared preferences for saved printer settings
     */
    private fun getPrefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun savePrinter(context: Context, name: String, macAddress: String, paperSize: String = "80mm", autoCut: Boolean = true) {
        getPrefs(context).edit()
            .putString(KEY_PRINTER_NAME, name)
            .putString(KEY_PRINTER_MAC, macAddress)
            .putString(KEY_PAPER_SIZE, paperSize)
            .putBoolean(KEY_AUTO_CUT, autoCut)
            .apply()
    }

    fun getSavedPrinterName(context: Context): String? {
        return getPrefs(context).getString(KEY_PRINTER_NAME, null)
    }

    fun getSavedPrinterMac(context: Context): String? {
        return getPrefs(context).getString(KEY_PRINTER_MAC, null)
    }

    /** A Bluetooth printer is saved: slips go to it as thermal text, else through Android's print service. */
    fun hasSavedPrinter(context: Context): Boolean = !getSavedPrinterMac(context).isNullOrBlank()

    fun getSavedPaperSize(context: Context): String {
        // The elvis operator covers a null stored under the key.
        return getPrefs(context).getString(KEY_PAPER_SIZE, "80mm") ?: "80mm"
    }

    fun isAutoCutEnabled(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_AUTO_CUT, true)
    }

    fun setAutoCutEnabled(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_AUTO_CUT, enabled).apply()
    }

    fun clearPrinter(context: Context) {
        // Clear removes every key, including auto-cut, which then reads as its default of true.
        getPrefs(context).edit().clear().apply()
    }

    /**
     * Retrieves the Bluetooth Adapter
     */
    fun getBluetoothAdapter(context: Context): BluetoothAdapter? {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // Null here means the device has no Bluetooth adapter.
        return bluetoothManager?.adapter ?: BluetoothAdapter.getDefaultAdapter()
    }

    fun isBluetoothAvailable(context: Context): Boolean {
        return getBluetoothAdapter(context) != null
    }

    fun isBluetoothEnabled(context: Context): Boolean {
        return getBluetoothAdapter(context)?.isEnabled == true
    }

    /**
     * Open Bluetooth Settings menu directly
     */
    fun openBluetoothSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            // NEW_TASK is needed when the context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns paired (bonded) devices.
     */
    @SuppressLint("MissingPermission")
    fun getPairedBluetoothDevices(context: Context): List<BluetoothPrinter> {
        try {
            val adapter = getBluetoothAdapter(context) ?: return emptyList()
            if (!adapter.isEnabled) return emptyList()

            val pairedDevices: Set<BluetoothDevice>? = adapter.bondedDevices
            if (pairedDevices == null) return emptyList()

            return pairedDevices.map { device ->
                BluetoothPrinter(
                    name = device.name ?: "Bluetooth Device",
                    mac = device.address,
                    isBonded = true
                )
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            return emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    // Busy flag guarded by synchronized to block double prints/concurrent printing
    @Volatile
    private var isBusyPrinting = false

    /**
     * This is read without the lock, so the value may change right after it returns.
     */
    fun isCurrentlyPrinting(): Boolean = isBusyPrinting

    /**
     * Sends a receipt string to the Bluetooth printer using ESC/POS commands.
     * Refuses the request if a print is already in progress to avoid overlapping prints.
     */
    @SuppressLint("MissingPermission")
    fun printBluetoothReceipt(
        context: Context,
        receiptText: String,
        targetMac: String? = null
    ): PrinterResult {
        // Lock access to prevent double-clicks/duplicate invocations
        synchronized(this) {
            // The check and the set happen under one lock, so only one caller gets past here at a
            // time. Every later exit must clear the flag, or all prints are refused until restart.
            if (isBusyPrinting) {
                return PrinterResult(false, "Printing already in progress. Please wait...")
            }
            isBusyPrinting = true
        }

        val macAddress = targetMac ?: getSavedPrinterMac(context)
        if (macAddress.isNullOrBlank()) {
            isBusyPrinting = false
            return PrinterResult(false, "No Bluetooth thermal printer selected. Please choose a printer.")
        }

        val adapter = getBluetoothAdapter(context)
        if (adapter == null) {
            isBusyPrinting = false
            return PrinterResult(false, "Bluetooth is not supported on this device.")
        }

        if (!adapter.isEnabled) {
            isBusyPrinting = false
            return PrinterResult(false, "Bluetooth is turned OFF. Please enable Bluetooth.")
        }

        var socket: BluetoothSocket? = null
        var outputStream: OutputStream? = null

        try {
            val bluetoothDevice = adapter.getRemoteDevice(macAddress)

            // Create the RFCOMM socket, falling back to channel 1 via reflection
            socket = try {
                bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID)
            } catch (e: Exception) {
                val m = bluetoothDevice.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                // The fallback asks for RFCOMM channel 1 directly, without an SDP lookup. If
                // reflection fails, the exception reaches the outer catch as "Could not reach
                // printer".
                m.invoke(bluetoothDevice, 1) as BluetoothSocket
            }

            try {
                // Discovery slows the RFCOMM connection. A failure to cancel it is ignored.
                adapter.cancelDiscovery()
            } catch (e: Exception) { }

            // connect() blocks until the link is up or throws. Together with the sleep below, the
            // calling thread is held for the whole print.
            socket.connect()
            outputStream = socket.outputStream

            // 1. Send Printer Initialization Command
            outputStream.write(ESC_INIT)

            // Ensure safe text encoding
            val safeReceiptText = receiptText
                .replace("₹", "Rs. ")
                .replace("’", "'")
                .replace("“", "\"")
                .replace("”", "\"")

            // 2. Send Receipt Text Lines
            val lines = safeReceiptText.split("\n")
            for (line in lines) {
                // Converting to US-ASCII turns any unmappable character into '?', which is why the
                // common symbols are replaced first. Split removes the newline, so it is added
                // back. A trailing newline in the receipt prints one extra blank line.
                val lineBytes = (line + "\n").toByteArray(Charsets.US_ASCII)
                outputStream.write(lineBytes)
            }

            // 3. Feed extra spaces at bottom
            val feedBytes = "\n\n\n".toByteArray(Charsets.US_ASCII)
            outputStream.write(feedBytes)

            // 4. Feed lines, then send Paper Cut Command if enabled
            outputStream.write(ESC_FEED_LINES)
            val shouldCut = isAutoCutEnabled(context)
            if (shouldCut) {
                try {
                    // A failed cut is only logged, so the result can still report success.
                    outputStream.write(ESC_AUTO_CUT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 5. Flush completely to guarantee commands reach the hardware buffer
            outputStream.flush()

            // 6. Wait a safe 600ms to ensure it spools out prior the socket teardown
            Thread.sleep(600)

            // The device name can be null, so the MAC address is used instead.
            return PrinterResult(true, "Receipt printed successfully to ${bluetoothDevice.name ?: macAddress}")

        } catch (se: SecurityException) {
            se.printStackTrace()
            return PrinterResult(false, "Bluetooth permission denied: ${se.localizedMessage}")
        } catch (e: Exception) {
            e.printStackTrace()
            return PrinterResult(false, "Could not reach printer: ${e.localizedMessage}")
        } finally {
            // Clean up resources and release the busy lock
            try { outputStream?.close() } catch (e: Exception) { }
            try { socket?.close() } catch (e: Exception) { }
            // This releases the flag for every exit from the try block. The early returns above
            // run before the try, so each clears the flag itself.
            isBusyPrinting = false
        }
    }

    // WebViews whose page is still loading for a print job. Nothing else holds them, so without
    // this one could be collected before onPageFinished and its job would never start.
    val loadingPrintViews = mutableSetOf<WebView>()

    /**
     * Wraps a WebView-hosted HTML invoice and prints it natively via standard Android PrintManager.
     */
    fun printHtmlReceipt(context: Context, jobName: String, htmlContent: String, paperSize: String = getSavedPaperSize(context)) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager ?: return

        // A WebView has to be created on the main thread.
        val webView = WebView(context)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                loadingPrintViews -= webView
                // The adapter is created only after the HTML has loaded, so the document is not
                // empty.
                val printAdapter = webView.createPrintDocumentAdapter(jobName)
                // Sizes are in mils (thousandths of an inch). 2280 is about 58 mm, 3150 is about
                // 80 mm, and 8000 is about 203 mm of length. The match ignores case, and any other
                // value falls back to A4.
                val mediaSize = when (paperSize.lowercase()) {
                    "58mm" -> PrintAttributes.MediaSize("Thermal_58mm", "Thermal 58mm Roll", 2280, 8000)
                    "80mm" -> PrintAttributes.MediaSize("Thermal_80mm", "Thermal 80mm Roll", 3150, 8000)
                    else -> PrintAttributes.MediaSize.ISO_A4
                }

                val printAttributes = PrintAttributes.Builder()
                    .setMediaSize(mediaSize)
                    .setResolution(PrintAttributes.Resolution("res1", "300dpi", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build()

                printManager.print(jobName, printAdapter, printAttributes)
            }
        }

        loadingPrintViews += webView
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
    }
}
