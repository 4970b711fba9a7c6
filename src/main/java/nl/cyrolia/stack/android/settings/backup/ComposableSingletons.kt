package nl.cyrolia.stack.android.settings.backup

import androidx.compose.runtime.Composable
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.settings.viewmodel.BackupStatusViewState

/**
 * Each preview lambda is stored once in a val, so every use shares one instance instead of
 * building a new lambda on each composition.
 */
internal object ComposableSingletons {
    /**
     * Groups the previews used by StartInstantBackupView; the button and row click handlers are
     * empty.
     */
    object StartInstantBackupViewKt {
        /**
         * Lambda 1. Shows a [BackupStatusView] for a backup in progress.
         */
        internal val lambda_1: @Composable () -> Unit = {
            BackupStatusView(
                BackupStatusViewState(
                    0.15f,
                    "10% klaar - nog ongeveer 10 minuten.... Bestand 10 van de 100"
                )
            ) {}
        }

        /**
         * Lambda 2. Shows the instant backup buttons:
         *
         * @Composable StartInstantBackupView(
         *     onBackupClicked = { }, buttonText: String = "BACKUP ALL CURRENT PHOTOS"
         * )
         * @Composable StartInstantBackupView(
         *     onBackupClicked = { }, buttonText: String = "BACKUP ALL CURRENT VIDEOS"
         * )
         */
        internal val lambda_2: @Composable () -> Unit = {
            StartInstantBackupView(onBackupClicked = { }, buttonText = "BACKUP ALL CURRENT PHOTOS")
            StartInstantBackupView(onBackupClicked = { }, buttonText = "BACKUP ALL CURRENT VIDEOS")
        }

        /**
         * Lambda 3. Shows the Wi-Fi configuration row:
         *
         * @Composable ConfigurationRow(
         *     label = R.string.backup_use_wifi,
         *     description = R.string.backup_use_wifi_description,
         *     checked = true,
         * )
         */
        internal val lambda_3: @Composable () -> Unit = {
            ConfigurationRow(
                label = R.string.backup_use_wifi,
                description = R.string.backup_use_wifi_description,
                checked = true,
                onCheckChanged = { }
            )
        }
    }
}
