package app.automation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import java.io.ByteArrayOutputStream

/** `getLaunchableAppIcon`: the app's launcher icon as a 96 px PNG in Base64. */
class PackageIoTask(
    private val context: CapabilityBridge,
    private val packageName: String,
) {
    fun execute(): Map<String, Any?> {
        val manager = context.appContext.packageManager
        val icon = try {
            manager.getApplicationIcon(packageName)
        } catch (e: Exception) {
            throw app.monitor.ServiceException("TOOL_EXECUTION_FAILED", "找不到这个应用")
        }
        val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, 96, 96)
        icon.draw(Canvas(bitmap))
        val png = ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.toByteArray()
        }
        bitmap.recycle()
        return mapOf(
            "packageName" to packageName,
            "iconBase64" to Base64.encodeToString(png, Base64.NO_WRAP),
            "mimeType" to "image/png",
        )
    }
}
