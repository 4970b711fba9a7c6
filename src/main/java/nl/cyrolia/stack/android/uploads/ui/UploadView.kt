/*
 * Renders the uploads screen in Compose: a pull-to-refresh box holding a three-tab row and one
 * list of upload entries for the chosen tab. UploadView collects the view model's uploads view
 * state and picks one of its three lists by the saved tab index. It passes that list to
 * UploadsList, which shows the entries in reverse of the order received. UploadItem draws each
 * entry's name, creation time and a progress bar whose colour and fill depend on its status. Two
 * previews build sample entries from five chunks so the list can be seen without a view model.
 */
package nl.cyrolia.stack.android.uploads.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.workmanagertest.upload.splitter.Chunk
import java.text.SimpleDateFormat
import java.util.Date
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.backup.common.domain.UploadChunkProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadFileStatus
import nl.cyrolia.stack.android.backup.common.domain.UploadKind
import nl.cyrolia.stack.android.ui.theme.StackTheme
import nl.cyrolia.stack.android.ui.theme.successGreen

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun UploadView(
    viewModel: UploadStatusViewModel
) {
    // rememberSaveable keeps the tab index through recomposition and saved instance state, so the
    // chosen tab survives a rotation; it starts at 0, the first tab.
    val selectedTab = rememberSaveable { mutableStateOf(0) }
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen does not consume updates in the background.
    val uploadsViewState by viewModel.uploadsViewState.collectAsStateWithLifecycle()
    // The spinner follows isRefreshing from the view state, not local state, so it stays visible
    // until the view model reports that the refresh is over.
    val pullRefreshState = rememberPullRefreshState(uploadsViewState.isRefreshing, { viewModel.refresh() })

    Box(Modifier.pullRefresh(pullRefreshState)) {
        Column {
            UploadTabRow(selectedTab.value) { i -> selectedTab.value = i }
            // These indices must match the title order in UploadTabRow: 0 is manual uploads, 1
            // instant upload and 2 instant backup; any other value shows no list.
            when (selectedTab.value) {
                0 -> UploadsList(uploadsViewState.manualUploads)
                1 -> UploadsList(uploadsViewState.instantUploadUploads)
                2 -> UploadsList(uploadsViewState.instantBackupUploads)
            }
        }
        // Declared after the Column in the same Box so it is drawn on top of the list, pinned to
        // the top centre.
        PullRefreshIndicator(uploadsViewState.isRefreshing, pullRefreshState, Modifier.align(Alignment.TopCenter))
    }
}

@Composable
fun UploadTabRow(state: Int, onTabClicked: (Int) -> Unit) {
    StackTheme {
        // The position of each title here is the tab index that UploadView maps to a list.
        val tabs = listOf(
            stringResource(R.string.uploads_uploadView_upload),
            stringResource(R.string.uploads_uploadView_instantUpload),
            stringResource(R.string.uploads_uploadView_instantBackup)
        )

        Column {
            TabRow(
                selectedTabIndex = state,
                backgroundColor = MaterialTheme.colors.primaryVariant,
                contentColor = Color.White
            ) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = state == index,
                        onClick = { onTabClicked(index) },
                        text = { Text(text = title) }
                    )
                }
            }
        }
    }
}

@Composable
fun UploadItem(state: UploadFileProgress) {
    StackTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
        ) {
            Row {
                Text(
                    text = state.name,
                    color = MaterialTheme.colors.primary
                )
            }
            Row {
                // created is read as epoch milliseconds; the pattern is formatted in the device's
                // default locale and time zone, and a new formatter is built on each
                // recomposition.
                val date = SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date(state.created))
                Text(
                    text = date,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    color = MaterialTheme.colors.primary,
                    fontWeight = FontWeight.ExtraLight
                )
            }
            // FAILED is checked before isFinished, so a failed upload always gets the full red bar
            // and message instead of the green finished bar.
            if (state.status == UploadFileStatus.FAILED) {
                Row {
                    LinearProgressIndicator(progress = 1f, modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colors.error)
                }
                Row {
                    // Shows the upload's own details when present, else the generic failed text.
                    Text(text = state.details ?: stringResource(id = R.string.uploads_uploadView_Failed), color = MaterialTheme.colors.error)
                }
            } else if (state.isFinished) {
                LinearProgressIndicator(progress = 1f, modifier = Modifier.fillMaxWidth(), color = successGreen)
            } else {
                // Fill is the share of chunks completed; for example 2 completed of 5 total gives
                // 2f / 5 = 0.4, a bar 40% full.
                LinearProgressIndicator(
                    progress = state.uploadProgressStatus.completedChunks.toFloat() / state.uploadProgressStatus.totalChunks,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colors.primaryVariant
                )
            }
        }
    }
}

@Composable
fun UploadsList(uploadItems: List<UploadFileProgress>) {
    LazyColumn {
        // reversed returns a new list, so the last item received appears at the top while the
        // caller's list is left unchanged.
        val sortedUploads = uploadItems.reversed()
        // No key is given, so rows are tracked by position, and an insert shifts which row each
        // entry is bound to.
        items(sortedUploads) { uploadFileProgress ->
            UploadItem(state = uploadFileProgress)
        }
    }
}

@Preview
@Composable
fun UploadViewPreview() {
    // Two FINISHED and three CREATED chunks of 100 each, matching totalSize 500 below.
    val chunks = listOf(
        UploadChunkProgress(UploadFileStatus.FINISHED, Chunk(1, "TEST.jpg", 100, null)),
        UploadChunkProgress(UploadFileStatus.FINISHED, Chunk(2, "TEST.jpg", 100, null)),
        UploadChunkProgress(UploadFileStatus.CREATED, Chunk(3, "TEST.jpg", 100, null)),
        UploadChunkProgress(UploadFileStatus.CREATED, Chunk(4, "TEST.jpg", 100, null)),
        UploadChunkProgress(UploadFileStatus.CREATED, Chunk(5, "TEST.jpg", 100, null))
    )

    val uploads = mutableListOf<UploadFileProgress>()
    // Fifty entries that differ only in the name suffix give the list enough rows to scroll.
    for (i in 0 until 50) {
        uploads.add(
            UploadFileProgress(
                id = "123",
                chunks = chunks,
                totalSize = 500,
                name = "TEST.jpg $i",
                status = UploadFileStatus.SUCCESS,
                null,
                null,
                uri = "test",
                created = 1677470401813L,
                _fileCreationTimestamp = 1677595048L,
                _uploadKind = UploadKind.INSTANT_BACKUP
            )
        )
    }

    // Previews only the list, so no view model or refresh state is needed.
    UploadsList(uploadItems = uploads)
}

@Preview
@Composable
fun PreviewUploadsList() {
    val chunks = listOf(
        UploadChunkProgress(UploadFileStatus.FINISHED, Chunk(1, "TEST.jpg", 100, null)),
        UploadChunkProgress(UploadFileStatus.FINISHED, Chunk(2, "TEST.jpg", 100, null)),
        UploadChunkProgress(UploadFileStatus.CREATED, Chunk(3, "TEST.jpg", 100, null)),
        UploadChunkProgress(UploadFileStatus.CREATED, Chunk(4, "TEST.jpg", 100, null)),
        UploadChunkProgress(UploadFileStatus.CREATED, Chunk(5, "TEST.jpg", 100, null))
    )
    // Two identical IN_PROGRESS entries exercise the partial progress bar branch of UploadItem.
    UploadsList(
        listOf(
            UploadFileProgress(
                id = "123",
                chunks = chunks,
                totalSize = 500,
                name = "TEST.jpg",
                status = UploadFileStatus.IN_PROGRESS,
                null,
                null,
                uri = "test",
                created = 1677470401813L,
                _fileCreationTimestamp = 1677595048L,
                _uploadKind = UploadKind.INSTANT_BACKUP
            ),
            UploadFileProgress(
                id = "123",
                chunks = chunks,
                totalSize = 500,
                name = "TEST.jpg",
                status = UploadFileStatus.IN_PROGRESS,
                null,
                null,
                uri = "test",
                created = 1677470401813L,
                _fileCreationTimestamp = 1677595048L,
                _uploadKind = UploadKind.INSTANT_BACKUP
            )
        )
    )
}
