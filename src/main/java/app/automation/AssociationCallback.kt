package app.automation

import android.companion.CompanionDeviceManager
import android.content.IntentSender

/**
 * Opens the system device chooser for a companion association. The chooser's result comes back
 * to CapabilityChannelHandler.onActivityResult under request 4205, which answers pendingAssociation.
 */
class AssociationCallback(val client: BleGattClient) : CompanionDeviceManager.Callback() {

    override fun onAssociationPending(intentSender: IntentSender) {
        launch(intentSender)
    }

    @Deprecated("Called before API 33 instead of onAssociationPending")
    override fun onDeviceFound(intentSender: IntentSender) {
        launch(intentSender)
    }

    override fun onFailure(error: CharSequence?) {
        client.pendingAssociation?.success(false)
        client.pendingAssociation = null
    }

    private fun launch(intentSender: IntentSender) {
        try {
            client.activity.startIntentSenderForResult(intentSender, PAIRING_REQUEST_CODE, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            onFailure(e.message)
        }
    }

    companion object {
        const val PAIRING_REQUEST_CODE = 4205
    }
}
